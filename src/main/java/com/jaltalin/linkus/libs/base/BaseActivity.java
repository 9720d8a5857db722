package com.jaltalin.linkus.libs.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import backpress.BackPressUtils;

import com.jaltalin.linkus.libs.R;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.LoadingDialog;

import log.Logger;

/**
 * Activity base whose view comes from a layout resource: the non-binding twin of
 * BaseBindingActivity. Subclasses pass the layout to the constructor; beforeSetView() runs before
 * it is set and findView() right after. Fragments are shown in their own container id through
 * switchContent.
 */
public abstract class BaseActivity extends AppCompatActivity implements ViewSetupListener {
    protected String className = getClass().getSimpleName();
    protected Activity activity = this;
    private final int layoutResId;
    private LoadingDialog progressDialog = null;

    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Locking orientation can throw for translucent activities on Android 8.0.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            Logger.info("setRequestedOrientation:%s", e.toString());
        }
        overridePendingTransition(R.anim.anim_activity_open_enter, R.anim.anim_activity_open_exit);
        beforeSetView();
        setContentView(layoutResId);
        findView();
    }

    @Override
    public void beforeSetView() {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_activity_close_enter, R.anim.anim_activity_close_exit);
    }

    @Override
    public void onBackPressed() {
        // Registered back-press handlers (fragments) get the first chance.
        if (!BackPressUtils.onBackPressedInActivity(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the fragment in its container, tagged with its class name.
     */
    public BaseFragment switchContent(BaseFragment fragment) {
        return switchContent(fragment, fragment.getClass().getSimpleName());
    }

    /**
     * Shows the fragment in the container it was given (setContainerId). When a fragment with the
     * same tag is already added, that one is shown instead and returned, so callers keep the
     * fragment actually on screen.
     */
    public BaseFragment switchContent(BaseFragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment existing = TextUtils.isEmpty(tag) ? null : manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (existing instanceof BaseFragment) {
            transaction.show(existing);
            transaction.commitAllowingStateLoss();
            return (BaseFragment) existing;
        }
        transaction.replace(fragment.getContainerId(), fragment, tag);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public void showToast(int resId) {
        if (activity != null) {
            ToastUtils.showBottomMessage(resId);
        }
    }

    public void showProgressDialog() {
        showDialog(new LoadingDialog(activity, "", false));
    }

    public void showProgressDialog(int resId) {
        showDialog(new LoadingDialog(activity, resId, true));
    }

    /**
     * The dialog with its message under the spinner.
     */
    public void showLargeProgressDialog(int resId) {
        showDialog(new LoadingDialog(activity, resId, true));
    }

    private void showDialog(LoadingDialog dialog) {
        // One dialog at a time: a dialog already held stays and the new one is dropped.
        if (progressDialog == null) {
            progressDialog = dialog;
        }
        if (!isDestroyed() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (isDestroyed() || isFinishing()) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
