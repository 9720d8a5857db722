/*
 * Starts a new conversation. The user types a recipient number and picks a sending DID through
 * DidListActivity, and that result fills didNumber, channel and type. The recipient field is
 * reformatted on every edit to "+" followed by digits, and the create button is enabled only while
 * both fields are non-empty. On create, the recipient is checked as E.164, then a background query
 * asks ConversationManager for an existing conversation. Depending on the result, MessageActivity
 * is opened either with the returned object or with the DID fields alone, and this screen
 * finishes.
 */
package com.jaltalin.linkus.message;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.daren.ring.R;
import com.jaltalin.linkus.databinding.ActivityMessageCreateBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.model.ResultModel;

import app.login.ConversationManager;

import app.blur.SimpleTextWatcher;

public class MessageCreateActivity extends ToolBarBindingActivity<ActivityMessageCreateBinding> {
    /**
     * Filled only from the result for request 100009; until a DID is picked they stay null and are
     * passed on as null.
     */
    private String didNumber, channel, type;
    /**
     * Guards against re-entry, because setText inside afterTextChanged fires the watcher again.
     */
    private boolean isFormatting = false; // 防止循环格式化


    /**
     * 设置创建 按钮的数字可用情况
     */
    private void updateSendButton() {
        // Reads the displayed text of both fields, not didNumber, so the sender field counts as
        // filled once it shows any text.
        String sendTo = getBinding().etSendTo.getText().toString().trim();
        String sendFrom = getBinding().tvSendFrom.getText().toString().trim();
        setRightTvEnable(!TextUtils.isEmpty(sendTo) && !TextUtils.isEmpty(sendFrom));
    }

    /**
     * 设置发送到的号码格式
     */
    private void setupSendToInput() {
        // 设置最大长度为15（不包含+号）
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(16);
        // A limit of 16 characters allows "+" plus 15 digits.
        getBinding().etSendTo.setFilters(new InputFilter[]{lengthFilter});

        // 添加文本监听器，自动格式化输入
        getBinding().etSendTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The nested call caused by setText below returns here, leaving the formatted text
                // in place.
                if (isFormatting) return;

                isFormatting = true;
                String text = s.toString();

                // An empty field is left empty, so clearing it does not leave a lone "+".
                if (TextUtils.isEmpty(text)) {
                    isFormatting = false;
                    return;
                }

                // 移除所有非数字字符
                String digitsOnly = text.replaceAll("[^\\d]", "").replace("+", "");
                String formattedText = "+" + digitsOnly;
                getBinding().etSendTo.setText(formattedText);
                // setText replaces the whole content, so the cursor is moved back to the end for
                // further typing.
                getBinding().etSendTo.setSelection(getBinding().etSendTo.getText().length());
                isFormatting = false;
            }
        });
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onSendFromClick(View v) {
        DidListActivity.start(this, didNumber);
    }

    public static void start(Activity activity) {
        Intent extras = new Intent();
        extras.setClass(activity, MessageCreateActivity.class);
        activity.startActivity(extras);
    }

    public static void startWithNumber(Activity activity, String number) {
        Intent extras = new Intent();
        extras.putExtra("number", number);
        extras.setClass(activity, MessageCreateActivity.class);
        activity.startActivity(extras);
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.chat_message_add);
        // Stays disabled until updateSendButton sees both fields filled.
        setRightTvEnable(false);

        // 设置发送到的号码格式
        setupSendToInput();

        // 如果有传入号码，自动填充到输入框
        if (getIntent().hasExtra("number")) {
            String number = getIntent().getStringExtra("number");
            // Non-digits are stripped before setText, and the formatting watcher then adds the
            // "+", e.g. "(555) 0199" becomes "+5550199". A null number sets empty text, which the
            // watcher leaves alone.
            getBinding().etSendTo.setText(number == null ? null : number.replaceAll("[^\\d]", ""));
        }

        setLeftTv(R.string.public_cancel, this::onCancelClick);
        setRightTv(R.string.message_create, view -> {
            String sendTo = getBinding().etSendTo.getText().toString().trim();
            String sendFrom = getBinding().tvSendFrom.getText().toString().trim();
            // Validated before any network call; sendTo already carries the "+" added by the
            // formatter.
            if (!RegexUtils.isE164Number(sendTo)) {
                showToast(R.string.message_number_invalid);
                return;
            }

            BackgroundTask<Void, Void, ResultModel> task = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // sendFrom is the displayed DID text, and channel comes from the
                    // DidListActivity result.
                    return ConversationManager.getInstance().queryConversation(sendFrom, sendTo, channel);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    closeProgressDialog();

                    // A null result and a failed result both show an error chosen by code, with a
                    // null code when there is no result at all.
                    if (resultModel == null || !resultModel.isSuccess()) {
                        int errorString = ConversationManager.getInstance().getErrorStringRes(resultModel == null ? null : resultModel.getCode());
                        showToast(errorString);
                        return;
                    }

                    // A returned object means the conversation already exists, so it is opened
                    // through startWithTarget along with the DID fields. Otherwise a new one is
                    // opened from the DID fields alone.
                    if (resultModel.getObject() != null) {
                        Object object = resultModel.getObject();
                        MessageActivity.startWithTarget(activity, object, sendFrom, sendTo, channel, type);
                    } else {
                        MessageActivity.startWithDid(activity, sendFrom, sendTo, channel, type);
                    }

                    // Finishes after launching, so going back skips this screen.
                    finish();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // The progress dialog is closed on cancel as well as on completion.
                    closeProgressDialog();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog();
                }
            };

            task.execute();
        });

        getBinding().cvSendFrom.setOnClickListener(this::onSendFromClick);
        // Registered after the formatting watcher in setupSendToInput, so the button state is
        // refreshed on each change, including the one caused by reformatting.
        getBinding().etSendTo.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        getBinding().tvSendFrom.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty result only refreshes the button state.
        if (data == null || resultCode != Activity.RESULT_OK) {
            updateSendButton();
            return;
        }

        if (requestCode == 100009) {
            // Stores the picked DID fields for the later query; setting tvSendFrom also fires its
            // own watcher.
            didNumber = data.getStringExtra("did_number");
            channel = data.getStringExtra("channel");
            type = data.getStringExtra("type");
            getBinding().tvSendFrom.setText(didNumber);

            updateSendButton();
        }
    }

    @Override
    public ViewBinding createBinding() {
        return ActivityMessageCreateBinding.inflate(getLayoutInflater());
    }
}
