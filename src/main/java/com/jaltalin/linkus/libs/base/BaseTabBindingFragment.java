package com.jaltalin.linkus.libs.base;

import androidx.viewbinding.ViewBinding;

/**
 * Binding twin of BaseTabFragment: a tab page whose view comes from onCreateViewBinding(), which
 * may be declared as returning any ViewBinding; getBinding() hands it back as T.
 */
public abstract class BaseTabBindingFragment<T extends ViewBinding> extends BaseBindingFragment<ViewBinding> {

    @Override
    @SuppressWarnings("unchecked")
    public T getBinding() {
        return (T) super.getBinding();
    }
}
