/*
 * Binds a layout whose only exposed view is its root ConstraintLayout, offered both through
 * getRoot and as clMessageFragmentContainer. bind does no child lookups, so it never reports a
 * missing view. It only rejects a null root and casts it.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.daren.ring.R;

public final class ActivityMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMessageFragmentContainer;

  private ActivityMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMessageFragmentContainer) {
    this.rootView = rootView;
    this.clMessageFragmentContainer = clMessageFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageBinding bind(@NonNull View rootView) {
    // The explicit check makes a null root fail at once with the message "rootView" before any
    // cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so both constructor arguments are the same object. A root
    // that is not a ConstraintLayout throws ClassCastException here.
    ConstraintLayout clMessageFragmentContainer = (ConstraintLayout) rootView;
    return new ActivityMessageBinding((ConstraintLayout) rootView, clMessageFragmentContainer);
  }
}
