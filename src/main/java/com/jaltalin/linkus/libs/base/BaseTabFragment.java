package com.jaltalin.linkus.libs.base;

/**
 * Base of the fragments shown as pages of a tab pager (lists of tabFragments handed to a
 * fragment state adapter) and of fragments switched into a container.
 */
public abstract class BaseTabFragment extends BaseFragment {

    public BaseTabFragment(int layoutResId) {
        super(layoutResId);
    }
}
