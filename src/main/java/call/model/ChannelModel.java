/*
 * Carries one reported call channel, fixed by the constructor, with a state value that is the only
 * field callers can change later. The constructor takes its arguments in a different order from
 * the field declarations, so check positions when adding a call.
 */
package call.model;

import android.content.Context;

public class ChannelModel {
    private Context context;//上下文信息
    private String channelId;//通道ID
    private String extNumber;//分机号码
    private String channelName;//通道全称
    private String label;//显示信息
    private String presenceInfo;//分机的presenceInfo
    /**
     * Not passed to the constructor, so it reads 0 until setState is called.
     */
    private int state;
    private long timestamp;//上报通道的时间戳
    private int ringTimeout;//通道回铃超时时间
    private int direction;//通道收到邀请的类型
    private int callType;

    /**
     * Positions to watch: channelName comes before extNumber, callType sits between ringTimeout
     * and presenceInfo, and label is last. Values are stored without checks.
     */
    public ChannelModel(Context context, String channelId, String channelName, String extNumber, long timestamp,
                        int ringTimeout, int callType, String presenceInfo, int direction, String label) {
        this.context = context;
        this.channelId = channelId;
        this.channelName = channelName;
        this.extNumber = extNumber;
        this.timestamp = timestamp;
        this.ringTimeout = ringTimeout;
        this.callType = callType;
        this.presenceInfo = presenceInfo;
        this.direction = direction;
        this.label = label;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getCallType() {
        return callType;
    }

    public String getPresenceInfo() {
        return presenceInfo;
    }

    public Context getContext() {
        return context;
    }

    public String getLabel() {
        return label;
    }

    public String getExtNumber() {
        return extNumber;
    }

    public int getState() {
        return state;
    }

    public int getRingTimeout() {
        return ringTimeout;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDirection() {
        return direction;
    }

    public void setState(int state) {
        this.state = state;
    }

}
