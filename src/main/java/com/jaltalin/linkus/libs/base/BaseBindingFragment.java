/*
 * Builds a fragment's view from a ViewBinding supplied by the subclass and wraps its root in a
 * StateView for the loading, empty, retry and content states. Toolbar calls are forwarded to the
 * host activity only when it is a ToolBarActivity. onCreateView caches the inflater and activity,
 * gets the AudioManager, asks the subclass for the binding, injects the StateView and then calls
 * findView, so findView can already use getBinding and stateView. The binding is dropped in
 * onDestroyView, or only in onDestroy when isCacheFragment is true. A static Handler shared by all
 * instances runs posted tasks only while the fragment is still added.
 */
package com.jaltalin.linkus.libs.base;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.R;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.LoadingDialog;

import log.Logger;

public abstract class BaseBindingFragment<T extends ViewBinding> extends Fragment implements FindViewListener {
    /**
     * Host activity, cached in onAttach and re-read in later callbacks whenever it is still null.
     */
    protected FragmentActivity activity = null;
    protected LayoutInflater inflater = null;
    /**
     * Null before onCreateView and again after onDestroyView, or after onDestroy when
     * isCacheFragment is true.
     */
    private T mBinding;// 通过fragment view 绑定
    /**
     * Static, so every instance posts to one Handler; the no-argument constructor ties it to the
     * Looper of the thread that first initializes this class.
     */
    private static final Handler handler = new Handler();
    /**
     * At most one dialog at a time; null means none is showing, which showProgressDialog checks
     * before creating another.
     */
    private LoadingDialog progressDialog = null;
    protected String TAG = getClass().getSimpleName();
    public StateView stateView;
    public AudioManager audioManager;
    /**
     * Chooses when mBinding is released: false clears it with the view in onDestroyView, true
     * keeps it across view teardown until onDestroy.
     */
    protected boolean isCacheFragment = false;
    private int containerId;

    /**
     * 关闭键盘
     */
    protected void closeKeyboard() {


        // getToolBarHelper is null outside a ToolBarActivity, so nothing happens there.
        if (getToolBarHelper() != null) {
            getToolBarHelper().hideKeyboard();
        }

    }

    /**
     * 关闭进度框
     */
    public void closeProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog call build a new dialog instead
            // of being skipped.
            this.progressDialog = null;
        }
    }

    /**
     * Called once per onCreateView, after the inflater field is set; the result must not be null
     * because getRoot is called on it at once.
     */
    public abstract T onCreateViewBinding();

    public T getBinding() {
        return mBinding;
    }

    int getContainerId() {
        return containerId;
    }

    protected final Handler getHandler() {
        return handler;
    }

    /**
     * Returns the host's TitleBar only when attached to a ToolBarActivity, otherwise null, which
     * makes every toolbar setter below a no-op in any other host.
     */
    protected TitleBar getToolBarHelper() {
        if (getActivity() == null) {
            return null;
        } else {
            if (getActivity() instanceof ToolBarActivity) {
                return ((ToolBarActivity) getActivity()).getToolBarHelper();
            } else {
                return null;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log("fragment lifecycle:%s onAttach", getClass().getSimpleName());
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
        Logger.log("fragment lifecycle:%s onCreate", getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        if (activity == null) {
            activity = getActivity();
        }
        // Needs a non-null activity; if onAttach or onCreate did not cache one, getActivity is
        // tried again just above.
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.mBinding = onCreateViewBinding();
        //绑定
        final View itemView = mBinding.getRoot();
        // The StateView must exist before findView runs, since subclasses may call the show
        // methods from there; those methods all use this field and only work after this line.
        stateView = StateView.inject(itemView);
        findView(itemView);
        return itemView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("fragment lifecycle:%s onDestroy", getClass().getSimpleName());
        // With caching on, the binding outlives onDestroyView and is released only here.
        if (isCacheFragment) {
            mBinding = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("fragment lifecycle:%s onDestroyView", getClass().getSimpleName());
        // Dismisses any open loading dialog together with the view.
        closeProgressDialog();
        if (!isCacheFragment) {
            mBinding = null;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        Logger.log("fragment lifecycle:%s onDetach", getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("fragment lifecycle:%s onPause", getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity == null) {
            activity = getActivity();
        }
        Logger.log("fragment lifecycle:%s onResume", getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity == null) {
            activity = getActivity();
        }
        Logger.log("fragment lifecycle:%s onStart", getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("fragment lifecycle:%s onStop", getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
        Logger.log("fragment lifecycle:%s onViewCreated", getClass().getSimpleName());
    }

    /**
     * The wrapper checks isAdded when the task actually runs, so work posted before the fragment
     * was removed is skipped; until then the static Handler's queue holds a reference to this
     * fragment.
     */
    protected final void postDelayed(final Runnable task, final long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                task.run();
            }
        }, delayMillis);
    }

    /**
     * Same isAdded guard as postDelayed, but runs on the next pass of the Handler's Looper.
     */
    protected final void postRunnable(final Runnable task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                task.run();
            }
        });
    }

    protected void setActionBarShow(boolean isShow) {
        if (getToolBarHelper() != null) {
            getToolBarHelper().setToolbarMode(isShow);
        }

    }

    protected void setActionBarTitle(String title) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setCenterTitle(title);
        }

    }

    protected void setActionBarTitle(int titleResId) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setCenterTitleRes(titleResId);
        }

    }

    protected void setBack(int imageResId, View.OnClickListener listener) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setLeftIcon(imageResId, listener);
        }

    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setDividerLineVisibility(boolean value) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setDividerVisible(value);
        }

    }

    protected void setDoubleLeftIv(int first, int second, View.OnClickListener firstListener, View.OnClickListener secondListener) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setLeftIcons(first, second, firstListener, secondListener);
        }

    }

    public void setMainActionBarTitle(int id) {
        if (getToolBarHelper() != null) {
            getToolBarHelper().setTitle(id);
        }
    }

    public void setNormalRightTv(int text, View.OnClickListener listener) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setRightText(text, listener);
        }

    }

    /**
     * Fills the retry view by child position: index 1 must be an ImageView, 2 the message TextView
     * and 3 the button TextView, so the casts hold only while the retry layout keeps that order;
     * child 0 is left as it is.
     */
    public View setReTryStateView(int imageRes, int errorRes, int retryRes, int retryBackgroundRes, View.OnClickListener retryListener) {

        View view = stateView.showRetry();
        ViewGroup viewGroup = (ViewGroup) view;
        ImageView imageView = (ImageView) viewGroup.getChildAt(1);
        TextView tv_message = (TextView) viewGroup.getChildAt(2);
        TextView btn_again = (TextView) viewGroup.getChildAt(3);
        imageView.setImageResource(imageRes);
        tv_message.setText(errorRes);
        btn_again.setText(retryRes);
        btn_again.setBackgroundResource(retryBackgroundRes);
        btn_again.setOnClickListener(retryListener);
        return view;
    }

    public void setRetryListener(StateView.OnRetryClickListener listener) {
        this.stateView.setOnRetryClickListener(listener);
    }

    protected void setRightIv(int imageResId, View.OnClickListener listener) {

        if (this.getToolBarHelper() != null) {
            this.getToolBarHelper().setRightIcon(imageResId, listener);
        }

    }

    public void setRightTvEnable(boolean enabled) {
        if (getToolBarHelper() != null) {
            getToolBarHelper().setRightTextEnabled(enabled);
        }
    }

    public void setSearchBar(int hint, TextView.OnEditorActionListener actionListener, TextWatcher textWatcher) {

        if (getToolBarHelper() != null) {
            // The back action hides the soft keyboard first, then asks the activity to handle
            // back.
            getToolBarHelper().showSearchMode(hint, actionListener, textWatcher, view -> {
                KeyboardUtils.hideKeyboard(activity);
                activity.onBackPressed();
            });
        }

    }

    public void setSearchVal(String val) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setSearchText(val);
        }

    }

    public void setStateViewResId(final int imageResId, final int textResId) {

        // The listener runs when StateView inflates a state view; empty views get the given image
        // and text, retry views always get the fixed no-network text and image, and any other type
        // is left unchanged.
        stateView.setOnInflateListener((viewType, view) -> {
            // 0: empty view, 1: retry (no network) view
            if (viewType == 0) {
                ViewGroup viewGroup = (ViewGroup) view;
                TextView textView = viewGroup.findViewById(R.id.tv_message);
                ImageView imageView = viewGroup.findViewById(R.id.iv_state);
                textView.setText(textResId);
                imageView.setImageResource(imageResId);
            } else if (viewType == 1) {
                ViewGroup viewGroup = (ViewGroup) view;
                TextView textView = viewGroup.findViewById(R.id.tv_message);
                ImageView imageView = viewGroup.findViewById(R.id.iv_state);
                textView.setText(R.string.nonetworktip_error);
                imageView.setImageResource(R.drawable.default_page_network);
            }
        });

    }

    public void setTvLeft(int text, View.OnClickListener listener) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setLeftText(text, listener);
        }

    }

    protected void showBack(boolean isVisible) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setLeftIconVisible(isVisible);
        }

    }

    public void showDataView() {
        stateView.showContent();
    }

    public View showEmptyView() {
        return stateView.showEmpty();
    }

    public View showLoadingView() {
        return stateView.showLoading();
    }

    public void showNetworkError() {
        stateView.showRetry();
    }

    protected void showNormalRightIv(boolean isVisible) {

        if (getToolBarHelper() != null) {
            getToolBarHelper().setRightIconVisible(isVisible);
        }

    }

    /**
     * Does nothing while a dialog is already open, even if a different message is passed. The
     * message goes through unchanged; only the third argument differs, e.g. -1 gives
     * LoadingDialog(activity, -1, false) and any other value gives true.
     */
    public void showProgressDialog(int message) {
        if (this.progressDialog == null) {
            if (message != -1) {
                progressDialog = new LoadingDialog(activity, message, true);
            } else {
                progressDialog = new LoadingDialog(activity, message, false);

            }

            this.progressDialog.show();
        }
    }

    public View showRetryView() {
        return stateView.showRetry();
    }

    public void showToast(int message) {
        ToastUtils.showBottomMessage(message);
    }

    public void showToast(String message) {
        ToastUtils.showBottomToastText(message);
    }
}
