package com.jaltalin.linkus.libs.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import backpress.BackPressUtils;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.R;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.LoadingDialog;

import log.Logger;

/**
 * Activity base whose view comes from a layout resource: the non-binding twin of
 * BaseBindingActivity. Subclasses pass the layout to the constructor; beforeSetView() runs before
 * it is set and findView() right after. Fragments are shown in their own container id through
 * switchContent. The empty, loading and no-network pages cover the content (a StateView injected
 * into the activity); a subclass may inject its own into the view they should cover instead.
 */
public abstract class BaseActivity extends AppCompatActivity implements ViewSetupListener {
    protected String className = getClass().getSimpleName();
    protected Activity activity = this;
    public StateView stateView;
    private final Handler handler = new Handler(Looper.getMainLooper());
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
        // as BaseBindingActivity: the empty, loading and retry pages cover the content below the
        // title bar; a subclass may inject its own into the view they should cover in findView
        stateView = StateView.inject(this, this instanceof ToolBarActivity);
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

    public void showToast(String message) {
        ToastUtils.showBottomToastText(message);
    }

    /** A toast whose view is the given layout, with the text in its android:id/message. */
    public void showToastWithView(int resId, int layoutId) {
        View view = getLayoutInflater().inflate(layoutId, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(resId);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showLongToast(int resId) {
        ToastUtils.showCenterToastWithDuration(resId, Toast.LENGTH_LONG);
    }

    /**
     * Whether the device is online; when it is not, the user is told so.
     */
    public boolean isNetworkConnected() {
        boolean connected = NetworkUtils.isNetworkAvailable(activity);
        if (!connected) {
            showToast(R.string.nonetworktip_error);
        }
        return connected;
    }

    /**
     * Focuses the field and raises the soft keyboard once the window has settled.
     */
    public void showKeyboardDelayed(EditText editText) {
        editText.requestFocus();
        handler.postDelayed(() -> KeyboardUtils.showSoftInput(this, editText), 200);
    }

    public void showProgressDialog() {
        showDialog(new LoadingDialog(activity, "", false));
    }

    public void showProgressDialog(int resId) {
        showDialog(new LoadingDialog(activity, resId, true));
    }

    public void showProgressDialog(String message) {
        showDialog(new LoadingDialog(activity, message, true));
    }

    /**
     * Changes the message of the dialog on screen (e.g. a progress figure); with none, one is shown.
     */
    public void updateProgressDialog(String message) {
        if (progressDialog == null) {
            showProgressDialog(message);
            return;
        }
        progressDialog.setMessage(message);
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

    /**
     * Closes the dialog half a second later, so a quick result does not just flash it.
     */
    public void closeProgressDialogDelay() {
        handler.postDelayed(this::closeProgressDialog, 500);
    }

    /**
     * The image and text of the empty page; the retry page always tells of a missing network.
     */
    public void setEmptyStateViewResId(int emptyResId, int stringId) {
        stateView.setOnInflateListener((viewType, view) -> {
            // 0: empty view, 1: retry view
            ViewGroup viewGroup = (ViewGroup) view;
            TextView messageView = viewGroup.findViewById(R.id.tv_message);
            ImageView ivState = viewGroup.findViewById(R.id.iv_state);
            if (viewType == 0) {
                messageView.setText(stringId);
                ivState.setImageResource(emptyResId);
            } else if (viewType == 1) {
                messageView.setText(R.string.nonetworktip_error);
                ivState.setImageResource(R.drawable.default_page_network);
            }
        });
    }

    /**
     * Shows the retry page with its own image, message, button text and button background. Relies
     * on the retry layout's child order: index 1 the image, 2 the message, 3 the button.
     */
    public void setReTryStateView(int imageRes, int messageRes, int retryRes, int retryBackgroundRes, View.OnClickListener retryListener) {
        ViewGroup viewGroup = (ViewGroup) stateView.showRetry();
        ImageView ivState = (ImageView) viewGroup.getChildAt(1);
        TextView tvMessage = (TextView) viewGroup.getChildAt(2);
        TextView btnRetry = (TextView) viewGroup.getChildAt(3);
        ivState.setImageResource(imageRes);
        tvMessage.setText(messageRes);
        btnRetry.setText(retryRes);
        btnRetry.setBackgroundResource(retryBackgroundRes);
        btnRetry.setOnClickListener(retryListener);
    }

    public void setRetryListener(StateView.OnRetryClickListener listener) {
        stateView.setOnRetryClickListener(listener);
    }

    public void showDataView() {
        stateView.showContent();
    }

    public void showLoadingView() {
        stateView.showLoading();
    }

    public void showNetworkError() {
        stateView.showRetry();
    }
}
