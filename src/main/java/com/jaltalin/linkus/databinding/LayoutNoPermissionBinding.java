/*
 * Binds the layout_no_permission layout, a RelativeLayout with one required ImageView and one
 * required TextView. Both inflate overloads end in bind, which looks up iv_no_permission and then
 * tv_no_permission. It throws a NullPointerException naming the first of these that is absent.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;

public final class LayoutNoPermissionBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; it is the only field that bind takes by casting rather than
   * by lookup.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivNoPermission;

  @NonNull
  public final TextView tvNoPermission;

  private LayoutNoPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivNoPermission, @NonNull TextView tvNoPermission) {
    this.rootView = rootView;
    this.ivNoPermission = ivNoPermission;
    this.tvNoPermission = tvNoPermission;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNoPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNoPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so this layout's root is what gets bound; attaching is
    // done next and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_no_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNoPermissionBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still naming that view, for the error that
    // follows.
    missingId: {
      id = R.id.iv_no_permission;
      ImageView ivNoPermission = ViewBindings.findChildViewById(rootView, id);
      if (ivNoPermission == null) {
        break missingId;
      }

      id = R.id.tv_no_permission;
      TextView tvNoPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPermission == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a RelativeLayout, after both children
      // have been found.
      return new LayoutNoPermissionBinding((RelativeLayout) rootView, ivNoPermission,
          tvNoPermission);
    }
    // For example, if only tv_no_permission is missing, the first lookup passes and the message
    // ends in id/tv_no_permission.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
