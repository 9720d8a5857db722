package com.jaltalin.linkus.libs.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * Base fragment whose view is inflated from the layout given to the constructor: a
 * BaseBindingFragment whose binding is just that root view, plus the two-button title bar helpers.
 * The toolbar helpers forward to the host's TitleBar and do nothing when the host is not a
 * ToolBarActivity or the fragment is detached.
 */
public abstract class BaseFragment extends BaseBindingFragment<ViewBinding> {
    private final int layoutResId;
    private ViewGroup container;

    public BaseFragment(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public ViewBinding onCreateViewBinding() {
        View root = inflater.inflate(layoutResId, container, false);
        return () -> root;
    }

    protected void setDoubleRightIv(int first, View.OnClickListener firstListener, int second, View.OnClickListener secondListener) {
        if (getToolBarHelper() != null) {
            getToolBarHelper().setRightIcons(first, firstListener, second, secondListener);
        }
    }

    protected void setNormalDoubleRightDisable() {
        if (getToolBarHelper() != null) {
            getToolBarHelper().disableRightButtons();
        }
    }

    protected void setNormalDoubleRightEnable() {
        if (getToolBarHelper() != null) {
            getToolBarHelper().enableRightButtons();
        }
    }
}
