/*
 * Binds the item_incall_contact layout, whose root is a LinearLayout, to six typed child views
 * held in final public fields. inflate creates the view tree and hands its root to bind. bind
 * looks up the six ids in declaration order and either returns a complete binding or throws a
 * NullPointerException naming the first id it could not find. ItemIncallContactZoomOutBinding uses
 * the same ids and field types and differs only in the layout it inflates.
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

public final class ItemIncallContactBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; bind casts the root to LinearLayout only when constructing,
   * after all lookups have succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarImageView civIncallAvatar;

  @NonNull
  public final TextView tvIncallCompany;

  @NonNull
  public final TextView tvIncallHoldTitle;

  @NonNull
  public final FocusedTextView tvIncallName;

  @NonNull
  public final TextView tvIncallNumber;

  /**
   * A Chronometer despite the tv prefix; the layout must declare R.id.tv_incall_time on a
   * Chronometer or a subclass for the cast in bind to succeed.
   */
  @NonNull
  public final Chronometer tvIncallTime;

  private ItemIncallContactBinding(@NonNull LinearLayout rootView,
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
  public static ItemIncallContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so no parent layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIncallContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so this returns the item root itself;
    // attaching happens in the next step, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_incall_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIncallContactBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out of this block with id set to the missing view, and the
    // code after the block turns that id into an error; only a run in which all six are found
    // reaches the return.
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

      // A root that is not a LinearLayout fails here with ClassCastException, after every child
      // has already been found.
      return new ItemIncallContactBinding((LinearLayout) rootView, civIncallAvatar, tvIncallCompany,
          tvIncallHoldTitle, tvIncallName, tvIncallNumber, tvIncallTime);
    }
    // For example, a layout lacking tv_incall_number fails after the first four lookups succeed,
    // with a message ending in id/tv_incall_number; tv_incall_time is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
