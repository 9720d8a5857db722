/*
 * Collects a categorised bug report (problem option, time of the problem, description and contact
 * email) and hands it to BugReportPresenter for upload. findView reads the type, email and data
 * extras first, then builds the option list for that type, wires the views and creates the
 * presenter; setupOptions and setListener depend on those fields being set. On submit the commit
 * handler validates the form, fills a CrashReport2 and shows a progress dialog. The presenter then
 * reports back through BugReportView: each onUploadSuccess is relayed through the Handler to
 * update the dialog text, and completion or error closes the dialog and deletes the file at
 * logUrl.
 */
package com.jaltalin.linkus.business.setting.bugreport;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daren.ring.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.CodeUtil;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ListViewForScrollView;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ProblemOptionModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import bugreport.BugReportPresenter;
import bugreport.BugReportView;

import crashreport.CrashReport2;

import app.login.LoginManager;

import app.directory.ExtensionManager;

import app.support.AppEnvironment;

import app.blur.SimpleTextWatcher;

import log.Logger;

public class SettingBugReportDetailActivity extends ToolBarActivity implements TimePickerDialog.OnTimeSetListener, BugReportView {

    private TextView timeView;
    private Calendar calendar;
    private EditText descEdit;
    private TextView descCountView;
    private ListViewForScrollView optionList;
    private EditText emailEdit;
    /**
     * Filled only by initOptions and shown through the adapter. The item click handler keeps at
     * most one entry checked.
     */
    ArrayList<ProblemOptionModel> options = new ArrayList<>();
    private BugReportPresenter reporter;
    private String email;
    private String data;
    private int type;
    /**
     * Stays empty until a submit passes validation; the path built there is the one deleted when
     * the dialog closes.
     */
    String logUrl = "";

    public SettingBugReportDetailActivity() {
        super(R.layout.activity_setting_bug_report_detail);
    }

    /**
     * Called on both upload error and completion, so the report file under the app directory is
     * removed whatever the outcome.
     */
    private void dismissReportDialog() {
        //提交上传进度弹窗消失
        closeProgressDialog();
        FileUtils2.deleteRecursively(logUrl);
    }

    public static void startWithType(Context context, int type, String email, String data) {
        Intent intent = new Intent(context, SettingBugReportDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("email", email);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * The email field is prefilled from the first non-empty source: the email saved by an earlier
     * successful validation, then the logged-in extension's email, then the passed-in email, which
     * is used only if it also passes RegexUtils.isValidEmail.
     */
    private void setupOptions() {
        ExtensionModel extension = ExtensionManager.getInstance().getLoginExtension();
        String userEmail = PreferenceUtils.getString(activity, "bugReportEmail", "");
        if (!TextUtils.isEmpty(userEmail)) {
            emailEdit.setText(userEmail);
        } else if (extension != null && !TextUtils.isEmpty(extension.getEmail())) {
            emailEdit.setText(extension.getEmail());
        } else if (!TextUtils.isEmpty(email) && RegexUtils.isValidEmail(email)) {
            emailEdit.setText(email);
        }

        ProblemOptionAdapter adapter = new ProblemOptionAdapter(this, options);
        optionList.setAdapter(adapter);
        // Tapping a row flips that row and unchecks all others. Tapping the checked row again
        // leaves nothing checked, and the submit handler then falls back to its default option.
        optionList.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < options.size(); i++) {
                ProblemOptionModel option = options.get(i);
                if (position == i) {
                    option.setChecked(!option.isChecked());
                } else {
                    option.setChecked(false);
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Starts from the current time and replaces only the date, so the time picker opens at the
     * current hour and minute. This method also sets calendar, which onTimeSet later updates, so
     * the time can only be set after a date has been picked.
     */
    private void onDatePicked(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        boolean is24HourMode = TimeUtil.get24HourMode(activity);
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) /*精确到分钟*/, is24HourMode);
        tpd.show(getSupportFragmentManager(), "x");
        tpd.setAccentColor(getResources().getColor(R.color.blue));
        if (SystemUtils.isDarkMode(activity)) {
            tpd.setThemeDark(true);
        }
    }

    private void onReportError(String errMsg, int code) {
        Logger.info(errMsg);
        dismissReportDialog();

        showToast(getString(R.string.feedback_tip_report_fail) + ":" + code);
    }

    /**
     * Type 4 adds no options, so its submit always carries the default issue code; the submit
     * check lets that pass only for type 4. A type outside 0 to 4 also adds nothing and keeps the
     * title given by the constructor.
     */
    private void initOptions() {
        switch (type) {
            case 0:
                setActionBarTitle(R.string.feedback_app);
                options.add(new ProblemOptionModel(R.string.feedback_app_crash, "I0101", false));
                options.add(new ProblemOptionModel(R.string.feedback_app_respond, "I0102", false));
                options.add(new ProblemOptionModel(R.string.feedback_others, "I0100", false));
                break;
            case 1:
                setActionBarTitle(R.string.feedback_voice);
                options.add(new ProblemOptionModel(R.string.feedback_voice_hear_other, "I0201", false));
                options.add(new ProblemOptionModel(R.string.feedback_voice_hear_me, "I0202", false));
                options.add(new ProblemOptionModel(R.string.feedback_voice_choppy, "I0203", false));
                options.add(new ProblemOptionModel(R.string.feedback_voice_echo, "I0204", false));
                options.add(new ProblemOptionModel(R.string.feedback_voice_noise, "I0205", false));
                options.add(new ProblemOptionModel(R.string.feedback_voice_low, "I0206", false));
                options.add(new ProblemOptionModel(R.string.feedback_others, "I0200", false));
                break;
            case 2:
                setActionBarTitle(R.string.feedback_answer);
                options.add(new ProblemOptionModel(R.string.feedback_anwser_receive, "I0301", false));
                options.add(new ProblemOptionModel(R.string.feedback_others, "I0300", false));
                break;
            case 3:
                setActionBarTitle(R.string.feedback_server);
                options.add(new ProblemOptionModel(R.string.feedback_server_connect, "I0401", false));
                options.add(new ProblemOptionModel(R.string.feedback_others, "I0400", false));
                break;
            case 4:
                setActionBarTitle(R.string.feedback_others);
                break;
        }
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            email = intent.getStringExtra("email");
            // A missing data extra becomes "", so the report's pbx identify is never null. Without
            // an intent, type stays 0.
            data = intent.getStringExtra("data") == null ? "" : intent.getStringExtra("data");
        }
        initOptions();

        View cv_problem_type = findViewById(R.id.cv_problem_type);
        TextView tv_desc = findViewById(R.id.tv_desc);
        optionList = findViewById(R.id.lv_option);
        timeView = findViewById(R.id.tv_problem_time);
        // The time field starts at the moment the screen opens and is sent as text, exactly as
        // displayed.
        String problemTime = TimeUtil.getStringTimeFor12Or24(activity, new Date());
        timeView.setText(problemTime);

        descEdit = findViewById(R.id.et_problem_desc2);
        descCountView = findViewById(R.id.tv_problem_desc_num);
        descCountView.setText(String.format(Locale.getDefault(), "%d/500", 0));
        emailEdit = findViewById(R.id.et_email);

        // Type 4 has no options, so the option card and its label are hidden.
        if (type == 4) {
            cv_problem_type.setVisibility(View.GONE);
            tv_desc.setVisibility(View.GONE);
        } else {
            cv_problem_type.setVisibility(View.VISIBLE);
            tv_desc.setVisibility(View.VISIBLE);
        }
        // The presenter must exist before setListener wires the submit button that calls
        // reporter.reportBug.
        reporter = new BugReportPresenter(this);
        setupOptions();
        setListener();
    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * Upload callbacks may arrive off the main thread, so the progress text is handed to the
     * Handler, which updates the dialog on the thread that created it (the activity's main
     * thread).
     */
    @Override
    public void onUploadSuccess(String fileName) {
        Logger.debug("日志上报进度: " + fileName);
        Message message = new Message();
        message.obj = fileName;
        handler.sendMessage(message);
    }

    @Override
    public void onUploadError(String errMsg, int code) {
        onReportError(errMsg, code);
    }

    /**
     * Keeps the date already stored by onDatePicked and ignores the seconds, so the stored time is
     * to the minute.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        Date date = calendar.getTime();
        timeView.setText(TimeUtil.getStringTimeFor12Or24(activity, date));
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String p = (String) message.obj;
            String dialogMsg = getString(R.string.feedback_reporting);
            //改变弹窗进度
            updateProgressDialog(dialogMsg + "(" + p + ")");
        }
    };

    /**
     * The success message is shown before the dialog and file are cleaned up, and the screen then
     * closes.
     */
    @Override
    public void onUploadComplete() {
        showToast(R.string.feedback_thanks);
        dismissReportDialog();
        finish();
    }

    /**
     * Clears the presenter after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reporter != null) {
            reporter.clear();
        }
    }

    public void showDatePicker() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> onDatePicked(view, year, monthOfYear, dayOfMonth));
        datePickerDialog.show(getSupportFragmentManager(), "xx");
        datePickerDialog.setAccentColor(getResources().getColor(R.color.blue));
        if (SystemUtils.isDarkMode(activity)) {
            datePickerDialog.setThemeDark(true);
        }
    }

    public void setListener() {
        timeView.setOnClickListener(v -> showDatePicker());
        // The counter is recomputed from the whole text each time, for example "37/500" after 37
        // characters; it does not limit input.
        descEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                descCountView.setText(String.format(Locale.getDefault(), "%d/500", s.length()));
            }
        });

        findViewById(R.id.btn_commit_bug_report).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Logger.info("========== 提交日志 ==========");
                if (!NetworkUtils.isConnected(activity)) {//网络问题
                    showToast(R.string.nonetworktip_error);
                    Logger.info("网络问题导致提交失败");
                    return;
                }
                // default option when nothing is checked
                ProblemOptionModel optionCurrent = new ProblemOptionModel(R.string.feedback_others, "I0000", false);
                if (options.size() > 0) {
                    for (ProblemOptionModel model : options) {
                        if (model.isChecked()) {
                            optionCurrent = model;
                        }
                    }
                }

                CrashReport2 info = new CrashReport2(false);
                String email = emailEdit.getText().toString().trim();
                info.setEmail(email);
                info.setIssueCode(optionCurrent.getIssueCode());

                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Low-RAM devices get ", LOW" added, e.g. "brand,model,13, LOW" in place of
                // "brand,model,13".
                if (am.isLowRamDevice()) {
                    info.setDeviceInfo(Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ", " + "LOW");
                } else {
                    info.setDeviceInfo(Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE);
                }

                LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
                info.setAppVersion(AppUtils.getAppVersion(activity));
                if (loginResultModel != null) {
                    info.setServerVersion(loginResultModel.getVersion());
                    info.setServerOs(loginResultModel.getOs());
                }

                info.setProblemTime(timeView.getText().toString().trim());
                info.setTimestamp(System.currentTimeMillis());
                String key = AppSdk.getBugReportKey();

                // For example, option I0101 at timestamp 1700000000000 yields
                // "a-I0101-1700000000000-" followed by 10 random characters and ".zip". The same
                // name is used as the report's file name and as the last part of logUrl.
                String fileName = "a-" + info.getIssueCode() + "-" + info.getTimestamp() + "-" + CodeUtil.randomString(10) + ".zip";
                info.setFileName(fileName);

                // The signature is a digest of file name, timestamp, issue code, trimmed email and
                // the SDK key joined in that order. It is built before validation, so any change
                // to these fields must come before this line.
                info.setSign(CodeUtil.digest(fileName + info.getTimestamp() + info.getIssueCode() + email + key));
                // Checks run in order, and the first one that fails stops the submit: a category
                // other than type 4 needs an option, then an email, then a valid email format,
                // then a description.
                if (type != 4 && "I0000".equals(info.getIssueCode())) {
                    showToast(R.string.feedback_describe);
                    return;
                }

                if (TextUtils.isEmpty(email)) {//邮箱不能为空
                    showToast(R.string.feedback_tip1_email);
                    Logger.info("描述信息为空导致 提交失败");
                    return;
                }

                if (!RegexUtils.isValidEmail(email)) {
                    Logger.info("联系方式为空导致 提交失败");
                    showToast(R.string.feedback_tip2_email);
                    return;
                }

                // The email is saved once its format passes, even if the description check below
                // then fails, so setupOptions prefills it on the next visit.
                PreferenceUtils.putString(activity, "bugReportEmail", email);

                String desc = descEdit.getText().toString();
                // A description of 9 characters or fewer is rejected. Whitespace counts, because
                // the text is not trimmed.
                if (TextUtils.isEmpty(desc) || desc.length() < 10) {//描述太少
                    showToast(R.string.feedback_tip_describe_more);
                    Logger.info("描述信息不足导致 提交失败");
                    return;
                }
                info.setDescription(desc);

                // The report file is placed in the app directory under the generated name, and
                // dismissReportDialog deletes this same path.
                logUrl = AppEnvironment.getAppDir() + "/" + fileName;
                info.setFilePath(logUrl);
                info.setPbxIdentify(data);

                String dialogMsg = getString(R.string.feedback_reporting) + "(0%)";
                //显示上传进度
                showProgressDialog(dialogMsg);

                Logger.info("当前客户端版本：" + info.getClientVersion());
                // The upload goes through the presenter and reports back through onUploadSuccess,
                // onUploadError or onUploadComplete.
                reporter.reportBug(info);
            }
        });
    }
}
