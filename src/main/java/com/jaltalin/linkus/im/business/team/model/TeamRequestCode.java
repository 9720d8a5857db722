/*
 * Request codes for team screens, each a distinct power of two: 4, 8, 16 and 32.
 */
package com.jaltalin.linkus.im.business.team.model;

/**
 * 请求码集合
 */
public interface TeamRequestCode {
    int REQUEST_CODE = 0X01 << 2;

    /**
     * 群成员挑选
     */
    int REQUEST_TEAM_MEMBER = 0X01 << 3;

    /**
     * 消息提醒人员界面
     */
    int REQUEST_TEAM_AIT_MEMBER = 0X01 << 4;

    /**
     * 启动视频请求码
     */
    int REQUEST_TEAM_VIDEO = 0X01 << 5;

}
