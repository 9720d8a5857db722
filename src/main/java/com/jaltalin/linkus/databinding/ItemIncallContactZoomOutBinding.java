/*
 * Binds the item_incall_contact_zoom_out layout to the same six child ids and field types as
 * ItemIncallContactBinding, so code can fill either variant the same way. Inflation produces a
 * LinearLayout root that is either detached or attached by hand. bind turns that root into a
 * binding only when every required child is present. Otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.widget.AvatarImageView;
import com.jaltalin.linkus.widget.FocusedTextView;

public final class ItemIncallContactZoomOutBinding implements ViewBinding {
  /**
   * The only field not found by a child lookup; bind casts the root to LinearLayout, and getRoot
   * returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarImageView civIncallAvatar;

  @NonNull
  public final TextView tvIncallCompany;

  @NonNull
  public final TextView tvIncallHoldTitle;

  /**
   * Typed as the app's FocusedTextView, so tv_incall_name in this layout must use that class or a
   * subclass.
   */
  @NonNull
  public final FocusedTextView tvIncallName;

  @NonNull
  public final TextView tvIncallNumber;

  @NonNull
  public final Chronometer tvIncallTime;

  private ItemIncallContactZoomOutBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarImageView civIncallAvatar, @NonNull TextView tvIncallCompany,
      @NonNull TextView tvIncallHoldTitle, @NonNull FocusedTextView tvIncallName,
      @NonNull TextView tvIncallNumber, @NonNull Chronometer tvIncallTime) {
    this.rootView = rootView;
    this.civIncallAvatar = civIncallAvatar;
    this.tvIncallCompany = tvIncallCompany;
    this.tvIncallHoldTitle = tvIncallHoldTitle;
    this.tvIncallName = tvIncallName;
    this.tvIncallNumber = tvIncallNumber;
    this.tvIncallTime = tvIncallTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIncallContactZoomOutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment; the caller then adds getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIncallContactZoomOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so the inflater returns this layout's root and not
    // the parent; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.item_incall_contact_zoom_out, parent, false);
    // Attaches by hand; passing true with a null parent throws on this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIncallContactZoomOutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null breaks out with id naming that view, so only
    // the first missing view is ever reported.
    missingId: {
      id = R.id.civ_incall_avatar;
      AvatarImageView civIncallAvatar = ViewBindings.findChildViewById(rootView, id);
      if (civIncallAvatar == null) {
        break missingId;
      }

      id = R.id.tv_incall_company;
      TextView tvIncallCompany = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallCompany == null) {
        break missingId;
      }

      id = R.id.tv_incall_hold_title;
      TextView tvIncallHoldTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallHoldTitle == null) {
        break missingId;
      }

      id = R.id.tv_incall_name;
      FocusedTextView tvIncallName = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallName == null) {
        break missingId;
      }

      id = R.id.tv_incall_number;
      TextView tvIncallNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallNumber == null) {
        break missingId;
      }

      id = R.id.tv_incall_time;
      Chronometer tvIncallTime = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallTime == null) {
        break missingId;
      }

      // Construction casts the root to LinearLayout, so a different root type fails with
      // ClassCastException even when every child was found.
      return new ItemIncallContactZoomOutBinding((LinearLayout) rootView, civIncallAvatar,
          tvIncallCompany, tvIncallHoldTitle, tvIncallName, tvIncallNumber, tvIncallTime);
    }
    // getResourceName yields a name such as package:id/civ_incall_avatar, which is appended to the
    // fixed message text before the exception is thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
