/*
 * Callback contract for start, stop, pause and resume lifecycle events.
 */
package com.jaltalin.linkus.libs.base;

public interface LifecycleCallback {
     void onStart();

     void onStop();

     void onPause();

     void onResume();
}
