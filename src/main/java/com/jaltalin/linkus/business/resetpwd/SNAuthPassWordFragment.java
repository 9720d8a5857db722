/*
 * Shows a form of extension, email and serial-number fields that starts a reset-password request
 * through ResetPasswordPresenterImpl. findView binds the widgets, creates the presenter, prefills
 * from arguments and then attaches listeners, in that order. Each text change re-enables the send
 * button only when all three fields are non-empty, and a click first checks the email format. The
 * fragment acts as the presenter's view: progress maps to the base fragment's progress dialog and
 * navigation swaps content in the hosting BaseActivity.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;

import mvp.ResetPassWordView;

import app.blur.SimpleTextWatcher;

public class SNAuthPassWordFragment extends BaseTabFragment implements ResetPassWordView {

    private CleanAbleEditText extensionEdit;
    private CleanAbleEditText emailEdit;
    private CleanAbleEditText snEdit;
    private RoundCornerButton sendButton;
    private Space emptySpace;
    private ImageView logoView;

    private ResetPasswordPresenter presenter;

    public SNAuthPassWordFragment() {
        super(R.layout.fragment_sn_auth_pwd);
    }

    @Override
    public void hideProgress() {
        closeProgressDialog();
    }

    @Override
    public void onResetSuccess() {
    }

    /**
     * Assumes the hosting activity is a BaseActivity; the cast fails otherwise.
     */
    @Override
    public void navigateTo(BaseFragment fragment) {
        ((BaseActivity) activity).switchContent(fragment);
    }

    @Override
    public void showProgress() {
        showProgressDialog(-1);
    }


    public void bindListeners() {
        sendButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String extension = extensionEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();
                // Only the email is format-checked; an invalid one shows an alert and sends
                // nothing.
                if (!RegexUtils.isValidEmail(email)) {
                    DialogUtils.showAlert(getContext(), R.string.public_tip,
                            R.string.feedback_tip2_email, R.string.public_ok, (dialog, which) -> {
                    }, true);
                    return;
                }
                String sn = snEdit.getText().toString().trim();
                // Server addresses are sent empty with port -1, the serial number goes as
                // pbxIdentify, type is "lcs", the extension is the user name and the email is
                // passed in the resetCode slot; directReset false makes a zero result navigate to
                // the next fragment rather than call onResetSuccess.
                presenter.requestResetPassword(getContext(), "", -1, "", -1, sn, "lcs", extension, email, false);
            }
        });

        extensionEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                sendButton.setEnabled(isFormFilled());
            }
        });

        snEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                sendButton.setEnabled(isFormFilled());
            }
        });

        emailEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                sendButton.setEnabled(isFormFilled());
            }
        });

    }

    /**
     * Checks raw, untrimmed text, so a field holding only spaces counts as filled even though the
     * click handler trims it to an empty string.
     */
    private boolean isFormFilled() {
        return !TextUtils.isEmpty(emailEdit.getText()) && !TextUtils.isEmpty(snEdit.getText()) && !TextUtils.isEmpty(extensionEdit.getText());
    }

    @Override
    public void findView(View contentView) {
        extensionEdit = contentView.findViewById(R.id.et_extension);
        emailEdit = contentView.findViewById(R.id.et_email);
        snEdit = contentView.findViewById(R.id.et_sn);
        sendButton = contentView.findViewById(R.id.btn_send);
        emptySpace = contentView.findViewById(R.id.space_empty);
        logoView = contentView.findViewById(R.id.iv_logo);

        // The presenter must exist before bindListeners, whose click handler calls it.
        presenter = new ResetPasswordPresenterImpl(this);
        // initData runs before bindListeners, so text it prefills does not trigger the watchers.
        initData();
        bindListeners();
    }

    public void initData() {
        // getArguments() must be non-null here; the "data" entry is optional.
        if (getArguments().containsKey("data")) {
            AccountModel accountModel = CompatUtils.getSerializableCompat(getArguments(), "data", AccountModel.class);
            // The login name is either an email or an extension
            if (RegexUtils.isValidEmail(accountModel.getLoginName())) {
                emailEdit.setText(accountModel.getLoginName());
            } else {
                extensionEdit.setText(accountModel.getLoginName());
            }
            snEdit.setText(accountModel.getPbxidentify());
        }

        // A missing "from" flag reads as false, so the logo shows and the spacer is hidden; when
        // true the spacer replaces the logo.
        boolean isFromLogin = getArguments().getBoolean("from");
        emptySpace.setVisibility(isFromLogin ? View.VISIBLE : View.GONE);
        logoView.setVisibility(isFromLogin ? View.GONE : View.VISIBLE);
    }

}
