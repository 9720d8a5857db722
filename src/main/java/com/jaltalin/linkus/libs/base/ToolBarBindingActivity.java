/*
 * View-binding variant of the title bar activity: the overridden setContentView(View) wraps the
 * bound root view in a title bar helper, installs its toolbar, and sets up the back button and
 * title the same way the layout-id variant does. Only a title resource can be passed in; the typed
 * getBinding narrows the base binding to T.
 */
package com.jaltalin.linkus.libs.base;

import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.jaltalin.linkus.libs.R;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;

public abstract class ToolBarBindingActivity<T extends ViewBinding> extends BaseBindingActivity {
    public Toolbar toolbar;
    private TitleBar toolBarHelper;

    private boolean showActionBar = true;
    private boolean inCall = false;
    private int titleId = -1;
    private String title = "";

    public ToolBarBindingActivity() {
    }

    public ToolBarBindingActivity(int titleId) {
        this.titleId = titleId;
    }

    @Override
    public void beforeSetView() {
    }

    @Override
    public T getBinding() {
        // Unchecked cast: because of erasure, a wrong binding type fails only where the caller
        // assigns the result.
        return (T) super.getBinding();
    }


    private void setInCall() {
        toolBarHelper.setInCall(inCall);
    }

    private void onCreateCustomToolBar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setContentInsetsRelative(0, 0);
            toolBarHelper.setLeftIcon(R.drawable.icon_toolbar_back,
                    view -> {
                        KeyboardUtils.hideSoftInput(activity);
                        onBackPressed();
                    });
            // Both title setters run when a title resource was given; title stays empty here
            // because no constructor sets it.
            if (titleId != -1 || !TextUtils.isEmpty(title)) {
                setActionBarTitle(titleId);
                setActionBarTitle(title);
                showBack(true);
            }
        }
    }

    public void setActionBarTitle(String title) {
        toolBarHelper.setCenterTitle(title);
    }

    public void setActionBarTitle(int resId) {
        toolBarHelper.setCenterTitleRes(resId);
    }

    public void setLeftTv(int resId, View.OnClickListener listener) {
        toolBarHelper.setLeftText(resId, listener);
    }

    public void showBack(boolean show) {
        toolBarHelper.setLeftIconVisible(show);
    }

    public void setRightTv(int resId, View.OnClickListener listener) {
        toolBarHelper.setRightText(resId, listener);
    }

    public void setRightTvEnable(boolean show) {
        toolBarHelper.setRightTextEnabled(show);
    }

    public void setDividerLineVisibility(boolean visible) {
        toolBarHelper.setDividerVisible(visible);
    }

    @Override
    public void setContentView(View contentView) {
        // Requested before content is set, as window features require.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        toolBarHelper = new TitleBar(this, contentView, showActionBar);
        setInCall();
        toolbar = toolBarHelper.getToolbar();
        // The two-argument overload is used so this override is not re-entered; the root layout's
        // own layout params are passed along.
        setContentView(toolBarHelper.getRootLayout(), toolBarHelper.getRootLayout().getLayoutParams());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            onCreateCustomToolBar(toolbar);
        }
    }
}
