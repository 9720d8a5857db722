/*
 * Two setup hooks: one before the view is set, one for finding views.
 */
package com.jaltalin.linkus.libs.base;

public interface ViewSetupListener {
    void beforeSetView();

    void findView();
}
