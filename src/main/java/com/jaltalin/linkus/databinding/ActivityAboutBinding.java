/*
 * Wraps the about screen layout. It inflates the layout and resolves its seven named child views
 * into final fields, so callers reach them without repeated lookups. Both inflate overloads end in
 * bind, the one place the view tree is checked. bind either returns a binding with every field set
 * or throws. The layout's root must be a ConstraintLayout, because bind casts to it.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.libs.widget.DividerTextView;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, whose return type narrows the interface's View to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutAppVersionTv;

  @NonNull
  public final DividerTextView aboutBtnCheckoutUpdate;

  @NonNull
  public final AppCompatTextView aboutBtnPolicy;

  @NonNull
  public final DividerTextView aboutBtnServicePolicy;

  @NonNull
  public final ImageView aboutIvLogo;

  @NonNull
  public final BadgeView badgeUpdate;

  @NonNull
  public final TextView tvCopyright;

  private ActivityAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aboutAppVersionTv, @NonNull DividerTextView aboutBtnCheckoutUpdate,
      @NonNull AppCompatTextView aboutBtnPolicy, @NonNull DividerTextView aboutBtnServicePolicy,
      @NonNull ImageView aboutIvLogo, @NonNull BadgeView badgeUpdate,
      @NonNull TextView tvCopyright) {
    this.rootView = rootView;
    this.aboutAppVersionTv = aboutAppVersionTv;
    this.aboutBtnCheckoutUpdate = aboutBtnCheckoutUpdate;
    this.aboutBtnPolicy = aboutBtnPolicy;
    this.aboutBtnServicePolicy = aboutBtnServicePolicy;
    this.aboutIvLogo = aboutIvLogo;
    this.badgeUpdate = badgeUpdate;
    this.tvCopyright = tvCopyright;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout parameters suited
    // to the parent's type without adding the view. The add, when asked for, happens just below
    // and before bind runs.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so when a break leaves this block, id
    // names the first view that was not found. Views after it are never checked. For example, if
    // about_btn_policy is absent, the first two lookups succeed, id becomes R.id.about_btn_policy,
    // and the message ends with a name of the form package:id/about_btn_policy.
    missingId: {
      id = R.id.about_app_version_tv;
      // findChildViewById searches the views below rootView and returns null when none has the ID.
      // A view of another class fails with ClassCastException at this assignment rather than
      // returning null.
      TextView aboutAppVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppVersionTv == null) {
        break missingId;
      }

      id = R.id.about_btn_checkout_update;
      DividerTextView aboutBtnCheckoutUpdate = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtnCheckoutUpdate == null) {
        break missingId;
      }

      id = R.id.about_btn_policy;
      AppCompatTextView aboutBtnPolicy = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtnPolicy == null) {
        break missingId;
      }

      id = R.id.about_btn_service_policy;
      DividerTextView aboutBtnServicePolicy = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtnServicePolicy == null) {
        break missingId;
      }

      id = R.id.about_iv_logo;
      ImageView aboutIvLogo = ViewBindings.findChildViewById(rootView, id);
      if (aboutIvLogo == null) {
        break missingId;
      }

      id = R.id.badge_update;
      BadgeView badgeUpdate = ViewBindings.findChildViewById(rootView, id);
      if (badgeUpdate == null) {
        break missingId;
      }

      id = R.id.tv_copyright;
      TextView tvCopyright = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyright == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, even when every
      // child was found.
      return new ActivityAboutBinding((ConstraintLayout) rootView, aboutAppVersionTv,
          aboutBtnCheckoutUpdate, aboutBtnPolicy, aboutBtnServicePolicy, aboutIvLogo, badgeUpdate,
          tvCopyright);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
