/*
 * Binds the layout_message_loading layout, a LinearLayout holding three required child views,
 * dot1, dot2 and dot3. bind finds the three in order and throws a NullPointerException naming the
 * first one missing. The root is exposed twice, through getRoot and through dotsLayout, and both
 * refer to the same object.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;

public final class LayoutMessageLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain View fields, so a view of any class under these ids satisfies the lookup.
   */
  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  /**
   * Not looked up: bind assigns it by casting the root, so it and getRoot() always refer to the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout dotsLayout;

  private LayoutMessageLoadingBinding(@NonNull LinearLayout rootView, @NonNull View dot1,
      @NonNull View dot2, @NonNull View dot3, @NonNull LinearLayout dotsLayout) {
    this.rootView = rootView;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.dotsLayout = dotsLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the root itself is returned; when attachToParent is
    // true it is added to parent afterwards, which must then be non-null.
    View root = inflater.inflate(R.layout.layout_message_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      // Taken after the dot lookups, so a root that is not a LinearLayout fails with
      // ClassCastException only once all three dots are found; it is cast rather than found by id
      // because the lookup searches the root's children.
      LinearLayout dotsLayout = (LinearLayout) rootView;

      return new LayoutMessageLoadingBinding((LinearLayout) rootView, dot1, dot2, dot3,
          dotsLayout);
    }
    // For example, if dot1 is found but dot2 is absent, the message ends in id/dot2 and dot3 is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
