/*
 * Shows the presence status chosen for four time periods (office hours, break time, holiday, off
 * work) and opens the edit screen for one of them on tap. Each onResume loads the current user
 * info in a background task and binds it, so edits made on the edit screen show up on return.
 * bindStatusTexts turns each stored status string into a label through two parallel arrays. It
 * also passes all four current values to the edit screen in a shared Bundle.
 */
package com.jaltalin.linkus.business.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.model.PSeriesUserInfo;

import java.util.Arrays;

import app.login.PresenceManager;

public class SettingAutoSwitchActivity extends ToolBarActivity {

    /**
     * Labels in the same order as statusValues: index i of one matches index i of the other, so
     * both arrays must keep their seven entries in step.
     */
    private static int[] statusLabelIds = {
            R.string.settings_presence_conditional_status_disabled,//禁用
            R.string.presence_available,// 可用
            R.string.presence_away,// 离开
            R.string.presence_dnd, // 请勿打扰
            R.string.presence_lunch_break,// 休息
            R.string.presence_business_trip, // 出差
            R.string.settings_presence_off_work,// 下班
    };
    /**
     * Status strings as stored in the user info; a value not listed here leaves its label
     * unchanged.
     */
    private static String[] statusValues = {"disable", "available",
            "away", "do_not_disturb",
            "launch", "business_trip",
            "off_work"};
    private LinearLayout officeHourLayout, breakTimeLayout, holidayLayout, offWorkLayout;
    private TextView officeHourStatusText, breakTimeStatusText, holidayStatusText, offWorkStatusText;
    /**
     * Empty until the first load; an empty value matches no status.
     */
    private String breakTimeSwitch = "", holidaySwitch = "", officeTimeSwitch = "", otherTimeSwitch = "";

    public SettingAutoSwitchActivity() {
        super(R.layout.activity_auto_switch, R.string.settings_presence_conditional_auto_switch);
    }

    /**
     * Each row opens the edit screen with its title, a fixed number from 5 to 8, and the bundle of
     * all four current values.
     */
    private void onOfficeHourClick(Bundle bundle, View view) {
        SettingAutoSwitchEditActivity.start(activity, R.string.settings_presence_conditional_office_hour, 5, bundle);
    }

    private void onBreakTimeClick(Bundle bundle, View view) {
        SettingAutoSwitchEditActivity.start(activity, R.string.settings_presence_conditional_break_time, 6, bundle);
    }

    private void onHolidayClick(Bundle bundle, View view) {
        SettingAutoSwitchEditActivity.start(activity, R.string.settings_presence_conditional_holiday, 7, bundle);
    }

    private void onOffWorkClick(Bundle bundle, View view) {
        SettingAutoSwitchEditActivity.start(activity, R.string.settings_presence_conditional_other_time, 8, bundle);
    }

    /**
     * Looks up each period's status index and shows the matching label; for example, "away" is
     * index 2 and shows R.string.presence_away. The click listeners are set again on each call, so
     * they carry a bundle with the latest values.
     */
    private void bindStatusTexts() {
        // 上班时间 状态映射
        int index = Arrays.asList(statusValues).indexOf(officeTimeSwitch);
        int stringId;
        if (index > -1) {
            stringId = statusLabelIds[index];
            officeHourStatusText.setText(stringId);
        }
        //休息时间  状态映射
        index = Arrays.asList(statusValues).indexOf(breakTimeSwitch);
        if (index > -1) {
            stringId = statusLabelIds[index];
            breakTimeStatusText.setText(stringId);
        }
        //假期  状态映射
        index = Arrays.asList(statusValues).indexOf(holidaySwitch);
        if (index > -1) {
            stringId = statusLabelIds[index];
            holidayStatusText.setText(stringId);
        }
        //下班时间  状态映射
        index = Arrays.asList(statusValues).indexOf(otherTimeSwitch);
        if (index > -1) {
            stringId = statusLabelIds[index];
            offWorkStatusText.setText(stringId);
        }

        Bundle bundle = new Bundle();
        bundle.putString("presence_break_time_switch", breakTimeSwitch);
        bundle.putString("presence_holiday_switch", holidaySwitch);
        bundle.putString("presence_office_time_switch", officeTimeSwitch);
        bundle.putString("presence_other_time_switch", otherTimeSwitch);
        officeHourLayout.setOnClickListener(view -> onOfficeHourClick(bundle, view));
        breakTimeLayout.setOnClickListener(view -> onBreakTimeClick(bundle, view));
        holidayLayout.setOnClickListener(view -> onHolidayClick(bundle, view));
        offWorkLayout.setOnClickListener(view -> onOffWorkClick(bundle, view));
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingAutoSwitchActivity.class);
        activity.startActivity(intent);
    }

    private void initData() {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_loading);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                if (PresenceManager.getInstance().getCurrentUserInfo() == null) {
                    PresenceManager.getInstance().refresh();
                    return -1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                closeProgressDialogDelay();
                PSeriesUserInfo info = PresenceManager.getInstance().getCurrentUserInfo();
                breakTimeSwitch = info.getPresence_break_time_switch();
                holidaySwitch = info.getPresence_holiday_switch();
                officeTimeSwitch = info.getPresence_office_time_switch();
                otherTimeSwitch = info.getPresence_other_time_switch();
                bindStatusTexts();

            }
        }.executeParallel();
    }

    @Override
    public void findView() {
        officeHourLayout = findViewById(R.id.ll_office_hour);
        breakTimeLayout = findViewById(R.id.ll_break_time);
        holidayLayout = findViewById(R.id.ll_holiday);
        offWorkLayout = findViewById(R.id.ll_off_work);

        officeHourStatusText = findViewById(R.id.tv_office_hour_status);
        breakTimeStatusText = findViewById(R.id.tv_break_time_status);
        holidayStatusText = findViewById(R.id.tv_holiday_status);
        offWorkStatusText = findViewById(R.id.tv_off_work_status);
    }

    /**
     * Reloads on every resume so the labels reflect changes made in the edit screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
       initData();
    }
}
