/*
 * Abstract base screen that builds a subclass-supplied ViewBinding, locks portrait, plays custom
 * open and close animations, colors the status and navigation bars by night mode, and attaches a
 * StateView for content, empty, retry and loading states. onCreate runs the hooks in a fixed
 * order: beforeCreate, super.onCreate, createBinding, beforeSetView, setContentView, bar colors,
 * StateView injection, then findView. One LoadingDialog is created lazily and reused by the show
 * and close methods until it is dismissed and nulled. Volume keys are routed to the music or
 * voice-call stream depending on the audio mode.
 */
package com.jaltalin.linkus.libs.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import backpress.BackPressUtils;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.R;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.LoadingDialog;

import log.Logger;

public abstract class BaseBindingActivity<T extends ViewBinding> extends AppCompatActivity implements ViewSetupListener {
    private T binding;
    /**
     * Holds the simple name of the runtime subclass, not of this base class.
     */
    protected String className = getClass().getSimpleName();
    public StateView stateView;
    protected Activity activity = this;
    /**
     * Created on first show; its message is fixed at creation, so it stays until
     * closeProgressDialog or onDestroy sets this back to null.
     */
    private LoadingDialog progressDialog = null;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and before the binding exists, so the hook cannot touch
        // views.
        beforeCreate();
        super.onCreate(savedInstanceState);
        // getBinding returns null until this assignment, and setContentView below depends on it.
        binding = createBinding();

        // A failure here is only logged, so onCreate goes on and the screen keeps its default
        // orientation.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            Logger.info("setRequestedOrientation:%s", e.toString());
        }

        overridePendingTransition(R.anim.anim_activity_open_enter, R.anim.anim_activity_open_exit);
        beforeSetView();
        setContentView(binding.getRoot());
        setStatusBarColor();
        // Injected after the content view is set and before findView, so subclasses can already
        // use stateView in findView; the empty and retry layouts are only assigned after findView
        // returns.
        stateView = StateView.inject(this, true);
        findView();

        stateView.setEmptyResource(R.layout.base_empty);
        stateView.setRetryResource(R.layout.base_retry);
    }

    /**
     * you can init some data etc.
     */
    public void beforeCreate() {

    }

    public void showToast(int resId) {
        if (activity != null) {
            ToastUtils.showBottomMessage(resId);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged activityName=%s", getLocalClassName());
        // Every configuration change delivered here restarts the activity, which runs onCreate and
        // its hooks again.
        recreate();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the close animations replace the default exit transition.
        overridePendingTransition(R.anim.anim_activity_close_enter, R.anim.anim_activity_close_exit);
    }

    @Override
    public void onBackPressed() {
        // BackPressUtils gets the event first; default back handling runs only when it reports the
        // press as not consumed.
        if (!BackPressUtils.onBackPressedInActivity(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here because closeProgressDialog, called after super.onDestroy,
        // returns early once the activity is finishing or destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
        closeProgressDialog();
    }

    public abstract T createBinding();

    public T getBinding() {
        return binding;
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    /**
     * When a dialog already exists it is reused, so a different message passed here is ignored
     * until the dialog has been closed; showing is skipped while finishing or destroyed.
     */
    public void showProgressDialog(String strMessage) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity, strMessage, true);
        }

        if (!this.isDestroyed() && !this.isFinishing()) {
            progressDialog.show();
        }
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity, "", false);
        }
        if (!this.isDestroyed() && !this.isFinishing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Returns without dismissing while finishing or destroyed, leaving cleanup to onDestroy.
        if (this.isDestroyed() || this.isFinishing()) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are always consumed when the AudioManager is available; in a mode other
        // than normal or in-communication, such as ringtone, the key does nothing and the system
        // volume handling is skipped.
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (am.getMode() == AudioManager.MODE_NORMAL) {
                        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    } else if (am.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (am.getMode() == AudioManager.MODE_NORMAL) {
                        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    } else if (am.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only registers a listener, so the text and image are applied when StateView inflates a view:
     * state 0 (empty) gets the given drawable and string, state 1 (retry) always gets the fixed
     * network-error text and image.
     */
    public void setEmptyStateViewResId(int emptyResId, int stringId) {
        stateView.setOnInflateListener(new StateView.OnInflateListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onInflate(int state, View rootView) {
                // 0: empty view, 1: retry view
                if (state == 0) {
                    ViewGroup viewGroup = (ViewGroup) rootView;
                    TextView messageView = (TextView) viewGroup.findViewById(R.id.tv_message);
                    ImageView ivState = (ImageView) viewGroup.findViewById(R.id.iv_state);

                    messageView.setText(stringId);
                    ivState.setImageResource(emptyResId);
                } else if (state == 1) {
                    ViewGroup viewGroup = (ViewGroup) rootView;
                    TextView messageView = (TextView) viewGroup.findViewById(R.id.tv_message);
                    ImageView ivState = (ImageView) viewGroup.findViewById(R.id.iv_state);

                    messageView.setText(R.string.nonetworktip_error);
                    ivState.setImageResource(R.drawable.default_page_network);
                }
            }
        });
    }

    public void setReTryStateView(int emptyResId, int messageResId, int textResId, int redBgResId, View.OnClickListener onClickListener) {
        // Children are read by position, so the retry layout must keep the image at index 1, the
        // title at 2 and the button at 3; index 0 is not used.
        ViewGroup viewGroup = (ViewGroup) stateView.showRetry();
        ImageView ivState = (ImageView) viewGroup.getChildAt(1);
        TextView tvTitle = (TextView) viewGroup.getChildAt(2);
        TextView btnReload = (TextView) viewGroup.getChildAt(3);

        ivState.setImageResource(emptyResId);
        tvTitle.setText(messageResId);
        btnReload.setText(textResId);
        btnReload.setBackgroundResource(redBgResId);

        btnReload.setOnClickListener(onClickListener);
    }

    protected void setStatusBarColor() {
        // Keeps only the night bits of uiMode; an undefined night mode falls into the day branches
        // below.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            // Dark status bar icons are requested only in day mode, to stay readable on the white
            // bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        int statusBarColor;
        // Night mode uses transparent for both bars; otherwise the status bar is white and the
        // navigation bar black.
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            statusBarColor = ContextCompat.getColor(this, R.color.transparent);
            getWindow().setNavigationBarColor(statusBarColor);
        } else {
            statusBarColor = ContextCompat.getColor(this, R.color.white);
            int navigationBarColor = ContextCompat.getColor(this, R.color.black);
            getWindow().setNavigationBarColor(navigationBarColor);
        }
        StatusBarUtils.setColor(activity, statusBarColor, 1);
    }

    /**
     * These three delegate to stateView, which is null until onCreate has run.
     */
    public void showDataView() {
        stateView.showContent();
    }

    public void showEmptyView() {
        stateView.showEmpty();
    }

    public void showLoadingView() {
        stateView.showLoading();
    }
}
