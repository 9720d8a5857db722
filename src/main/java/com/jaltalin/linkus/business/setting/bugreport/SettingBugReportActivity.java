/*
 * Shows a menu of five problem categories for a feedback report and opens
 * SettingBugReportDetailActivity for the one tapped. Callers enter through one of two static
 * starters, and both put an "email" and a "data" extra on the intent. The click listener reads
 * those extras back when a row is tapped and passes them on unchanged, along with a category index
 * from 0 to 4.
 */
package com.jaltalin.linkus.business.setting.bugreport;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.AccountModel;

import app.login.AccountManager;

public class SettingBugReportActivity extends ToolBarActivity {

    public SettingBugReportActivity() {
        super(R.layout.activity_setting_bug_report, R.string.feedback_report);
    }

    /**
     * The extras come from the saved account. With no saved account neither extra is set, so the
     * detail screen reads null for both.
     */
    public static void startFromAccount(Context context) {
        Intent intent = new Intent(context, SettingBugReportActivity.class);
        AccountModel model = AccountManager.getInstance().getSavedAccount();
        if (model != null) {
            intent.putExtra("email", model.getLoginName());
            intent.putExtra("data", model.getPbxidentify());
        }

        context.startActivity(intent);
    }

    public static void startWithEmail(Context context, String email, String pbxIdentify) {
        Intent intent = new Intent(context, SettingBugReportActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("data", pbxIdentify);
        context.startActivity(intent);
    }

    /**
     * One listener serves all five rows and maps each view id to an index: the crash row gives 0
     * and the other row gives 4. The detail screen switches on these same numbers to pick its
     * title and options, so the two mappings must stay in step. Ids other than these five do
     * nothing.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            String email = getIntent().getStringExtra("email");
            String data = getIntent().getStringExtra("data");
            int id = v.getId();
            if (id == R.id.bug_report_crash_no_response) {
                SettingBugReportDetailActivity.startWithType(activity, 0, email, data);
            } else if (id == R.id.bug_report_voice_communication) {
                SettingBugReportDetailActivity.startWithType(activity, 1, email, data);
            } else if (id == R.id.bug_report_telephone_answering) {
                SettingBugReportDetailActivity.startWithType(activity, 2, email, data);
            } else if (id == R.id.bug_report_server_connection) {
                SettingBugReportDetailActivity.startWithType(activity, 3, email, data);
            } else if (id == R.id.bug_report_other) {
                SettingBugReportDetailActivity.startWithType(activity, 4, email, data);
            }
        }
    };

    @Override
    public void findView() {
        findViewById(R.id.bug_report_crash_no_response).setOnClickListener(noDoubleClickListener);
        findViewById(R.id.bug_report_voice_communication).setOnClickListener(noDoubleClickListener);
        findViewById(R.id.bug_report_telephone_answering).setOnClickListener(noDoubleClickListener);
        findViewById(R.id.bug_report_server_connection).setOnClickListener(noDoubleClickListener);
        findViewById(R.id.bug_report_other).setOnClickListener(noDoubleClickListener);
    }
}
