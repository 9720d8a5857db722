/*
 * Hosts the password reset flow and chooses its first screen from an optional AccountModel passed
 * as the "data" extra. Login mode "lcs" with a non-empty identity opens SNAuthPassWordFragment.
 * Mode "custom" with local and public addresses and ports all filled opens IPAuthPassWordFragment.
 * Every other case opens the tab screen that offers both. The activity also hides the keyboard
 * when its content area is touched, and scrolls the form when the keyboard appears.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.KeyboardListenerUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.NoScrollFocusScrollView;
import com.jaltalin.linkus.model.AccountModel;

import log.Logger;

import java.util.Objects;

/**
 * 密码重置
 */
public class ResetPassWordActivity extends ToolBarActivity {

    private NoScrollFocusScrollView scrollView;

    public ResetPassWordActivity() {
        super(R.layout.activity_reset_pass_word, R.string.login_forgetpassword_reset_pwd);
    }

    public void setupListeners() {
        // The touch handler returns false, so the touch is not consumed and still reaches the
        // views below after the keyboard is hidden.
        findViewById(R.id.content).setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));
        KeyboardListenerUtils.addListener(activity, new KeyboardListenerUtils.KeyboardListener() {
            @Override
            public void onKeyboardHidden() {
            }

            @Override
            public void onKeyboardShown() {
                // Scrolling by the view's whole height is enough to reach the bottom, which brings
                // the lower fields and buttons above the keyboard.
                scrollView.smoothScrollBy(0, scrollView.getHeight());
            }
        });
    }

    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(activity);
        return false;
    }

    @Override
    public void findView() {
        scrollView = findViewById(R.id.scroll_view);
        setupListeners();
        // The bundle stays null unless the extra is present; only then is it filled with the
        // account.
        Bundle bundle = null;
        if (getIntent() != null && getIntent().hasExtra("data")) {
            AccountModel accountModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data",
                    AccountModel.class);
            Logger.info("ResetPassWordActivity:" + accountModel.toString());
            bundle = new Bundle();
            bundle.putSerializable("data", accountModel);
            if (Objects.equals(accountModel.getLoginMode(), "lcs") && !TextUtils.isEmpty(accountModel.getPbxidentify())) {
                SNAuthPassWordFragment snAuthPassWordFragment = new SNAuthPassWordFragment();
                snAuthPassWordFragment.setArguments(bundle);
                snAuthPassWordFragment.setContainerId(R.id.content);
                switchContent(snAuthPassWordFragment);
                // Returning here keeps the tab screen below from also being switched in over the
                // chosen form.
                return;
            } else if (Objects.equals(accountModel.getLoginMode(), "custom") && !TextUtils.isEmpty(accountModel.getLocalIP()) &&
                    !TextUtils.isEmpty(accountModel.getLocalPort()) && !TextUtils.isEmpty(accountModel.getPublicIP()) &&
                    !TextUtils.isEmpty(accountModel.getPublicPort())) {
                IPAuthPassWordFragment IPAuthPassWordFragment = new IPAuthPassWordFragment();
                IPAuthPassWordFragment.setArguments(bundle);
                IPAuthPassWordFragment.setContainerId(R.id.content);
                switchContent(IPAuthPassWordFragment);
                return;
            }
        }
        // Without the "data" extra the tab screen gets empty arguments.
        ResetPassWordTabFragment resetPassWordTabFragment = new ResetPassWordTabFragment();
        // When the extra exists but neither direct case matches, the tab screen still gets the
        // account, so it can open on the IP tab for the "custom" mode.
        resetPassWordTabFragment.setArguments(bundle != null ? bundle : new Bundle());
        resetPassWordTabFragment.setContainerId(R.id.content);
        switchContent(resetPassWordTabFragment);
    }
}
