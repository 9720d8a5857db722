/*
 * Activity base that wraps each screen layout in a title bar helper and exposes that helper's
 * toolbar features through setters. Constructor options (title resource, title text, bar
 * visibility, in-call flag) are only stored; they take effect when setContentView(int) builds the
 * helper, installs its toolbar as the support action bar and sets up the back button and title.
 * Nearly every other method forwards straight to the helper, which is null until
 * setContentView(int) has run, so they must not be called before it.
 */
package com.jaltalin.linkus.libs.base;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.jaltalin.linkus.libs.R;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;

public abstract class ToolBarActivity extends BaseActivity {
    public Toolbar toolbar;
    /**
     * Created in setContentView(int); used by every forwarding method.
     */
    private TitleBar mToolBarHelper;

    private boolean showActionBar = true;
    private boolean inCall = false;
    /**
     * -1 and an empty string mean no title was passed to the constructor.
     */
    private int titleId = -1;
    private String title = "";

    public ToolBarActivity(int layoutResId) {
        super(layoutResId);
    }

    public ToolBarActivity(int layoutResId, int titleId) {
        super(layoutResId);
        this.titleId = titleId;
    }

    public ToolBarActivity(int layoutResId, boolean isShow) {
        super(layoutResId);
        this.showActionBar = isShow;
    }

    public ToolBarActivity(int layoutResId, String title) {
        super(layoutResId);
        this.title = title;
    }

    public ToolBarActivity(int layoutResId, boolean isShow, boolean inCall) {
        super(layoutResId);
        this.showActionBar = isShow;
        this.inCall = inCall;
    }

    @Override
    public void beforeSetView() {
    }

    public TitleBar getToolBarHelper() {
        return mToolBarHelper;
    }

    public ImageView getAvatarIv() {
        return mToolBarHelper.getAvatarView();
    }

    public ImageView getStatusIv() {
        return mToolBarHelper.getStatusView();
    }

    public ImageView getAgentIv() {
        return mToolBarHelper.getAgentView();
    }

    private void setInCall() {
        mToolBarHelper.setInCall(inCall);
    }

    /**
     * Removes the toolbar's default content insets and wires a back icon that closes the soft
     * keyboard before the back action.
     */
    private void onCreateCustomToolBar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setContentInsetsRelative(0, 0);
            mToolBarHelper.setLeftIcon(R.drawable.icon_toolbar_back,
                    view -> {
                        KeyboardUtils.hideSoftInput(activity);
                        onBackPressed();
                    });
            // When either title was supplied, both setters run, the resource one first and the
            // string one second, and the back icon is shown.
            if (titleId != -1 || !TextUtils.isEmpty(title)) {
                setActionBarTitle(titleId);
                setActionBarTitle(title);
                showBack(true);
            }
        }
    }

    public void setMeClickLister(View.OnClickListener listener) {
        mToolBarHelper.setAvatarClickListener(listener);
    }

    public void setActionBarTitle(String title) {
        mToolBarHelper.setCenterTitle(title);
    }

    public void setActionBarTitle(int resId) {
        mToolBarHelper.setCenterTitleRes(resId);
    }

    /**
     * Forwards a name and a resource to the helper's centered status display rather than the plain
     * title.
     */
    public void setActionBarTitle(String name, int res) {
        mToolBarHelper.setCenterStatus(name, res);
    }

    public void setActionBarTitle(String title, String subTitle) {
        mToolBarHelper.setTitleWithSubtitle(title, subTitle);
    }


    public void setLeftTv(int resId, View.OnClickListener listener) {
        mToolBarHelper.setLeftText(resId, listener);
    }

    public void setLeftIv(int resId, View.OnClickListener listener) {
        mToolBarHelper.setLeftIcon(resId, listener);
    }

    public void showBack(boolean show) {
        mToolBarHelper.setLeftIconVisible(show);
    }

    public void setLeftTvEnable(boolean show) {
        mToolBarHelper.setLeftEnabled(show);
    }

    public void showRightIv(boolean show) {
        mToolBarHelper.setRightIconVisible(show);
    }

    public void setRightIv(int resId, View.OnClickListener listener) {
        mToolBarHelper.setRightIcon(resId, listener);
    }

    public void setRightTv(int resId, View.OnClickListener listener) {
        mToolBarHelper.setRightText(resId, listener);
    }

    public void setRightTvEnable(boolean show) {
        mToolBarHelper.setRightTextEnabled(show);
    }

    public void setRightIvDisable(@DrawableRes int resId) {
        mToolBarHelper.showRightIconOnly(resId);
    }

    public void setDoubleRightIv(@DrawableRes int leftResId, View.OnClickListener leftListener, @DrawableRes int rightResId,
                                 View.OnClickListener rightListener) {
        mToolBarHelper.setRightIcons(leftResId, leftListener, rightResId, rightListener);
    }

    public void setDividerLineVisibility(boolean visible) {
        mToolBarHelper.setDividerVisible(visible);
    }

    public void showBadge(boolean show) {
        mToolBarHelper.setDotVisible(show);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Window features must be requested before any content is set, so this comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mToolBarHelper = new TitleBar(this, layoutResID, showActionBar);

        // The in-call flag is applied right after the helper is built, before the toolbar is read.
        setInCall();
        toolbar = mToolBarHelper.getToolbar();
        // This calls the View overload, not this override, so there is no recursion; the helper's
        // root layout, holding both bar and screen, becomes the content.
        setContentView(mToolBarHelper.getRootLayout());
        // The helper can return no toolbar, in which case no action bar is installed and the back
        // icon and title setup are skipped.
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            onCreateCustomToolBar(toolbar);
        }
    }

    public void setMainActionBarTitle(@StringRes int pTitle) {
        mToolBarHelper.setTitle(pTitle);
    }


    /**
     * Switches the bar into search mode; its back control, like the normal back icon, hides the
     * keyboard before going back.
     */
    public void setSearchBar(TextView.OnEditorActionListener onEditorActionListener, TextWatcher textWatcher) {
        //点击返回
        mToolBarHelper.showSearchMode(0, onEditorActionListener, textWatcher, v -> {
            KeyboardUtils.hideSoftInput(activity);
            onBackPressed();
        });
    }

    public void setMainRightIv(int lighiFirst, View.OnClickListener listener, int lighiSecond,
                               View.OnClickListener listener1) {
        mToolBarHelper.setRightButtons(lighiFirst, listener, lighiSecond, listener1);
    }

    public void closeKeypad() {
        mToolBarHelper.hideKeyboard();
    }
}
