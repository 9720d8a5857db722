package com.jaltalin.linkus.libs.base;

import androidx.viewbinding.ViewBinding;

/**
 * Binding twin of BaseTabFragment: a tab page whose view comes from onCreateViewBinding().
 */
public abstract class BaseTabBindingFragment<T extends ViewBinding> extends BaseBindingFragment<T> {
}
