/*
 * Holds typed references to the in-call layout's views: two video surfaces, the button grid, three
 * contact items, several image buttons, the switch area and the call timer. inflate turns
 * fragment_incall into a view tree and always ends in bind. bind looks up seventeen children by id
 * in a fixed order and stops at the first absent one. flRingBg is not looked up but taken from the
 * root, so it and getRoot() return one object. Only bind calls the private constructor, so a
 * binding exists only once every lookup has succeeded.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.business.call.InCallContractItem;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.NoScrollGridView;
import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.widget.AvatarImageView;

public final class FragmentIncallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AvatarImageView civSwitchAvatar;

  @NonNull
  public final VideoView flFull;

  /**
   * Same view as rootView, because bind passes the root for both. Changing this view's background
   * or child list changes the object returned by getRoot().
   */
  @NonNull
  public final ConstraintLayout flRingBg;

  @NonNull
  public final VideoView flSmall;

  @NonNull
  public final NoScrollGridView incallBtnGv;

  @NonNull
  public final InCallContractItem incallCenterContact;

  @NonNull
  public final InCallContractItem incallContactVideo;

  @NonNull
  public final InCallContractItem incallHoldContact;

  @NonNull
  public final ClickImageView ivCallsManager;

  @NonNull
  public final ClickImageView ivOverturn;

  @NonNull
  public final ClickImageView ivReportCallQuality;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final ClickImageView ivZoomOut;

  @NonNull
  public final ConstraintLayout layoutIncall;

  @NonNull
  public final LinearLayout llSwitch;

  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final Chronometer tvIncallTime;

  @NonNull
  public final TextView tvSwitchCallName;

  /**
   * Receives the root plus 18 view references. flRingBg and rootView arrive as the same object, so
   * the 19 arguments carry 18 distinct views.
   */
  private FragmentIncallBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarImageView civSwitchAvatar, @NonNull VideoView flFull,
      @NonNull ConstraintLayout flRingBg, @NonNull VideoView flSmall,
      @NonNull NoScrollGridView incallBtnGv, @NonNull InCallContractItem incallCenterContact,
      @NonNull InCallContractItem incallContactVideo,
      @NonNull InCallContractItem incallHoldContact, @NonNull ClickImageView ivCallsManager,
      @NonNull ClickImageView ivOverturn, @NonNull ClickImageView ivReportCallQuality,
      @NonNull ImageView ivTop, @NonNull ClickImageView ivZoomOut,
      @NonNull ConstraintLayout layoutIncall, @NonNull LinearLayout llSwitch,
      @NonNull RelativeLayout rl, @NonNull Chronometer tvIncallTime,
      @NonNull TextView tvSwitchCallName) {
    this.rootView = rootView;
    this.civSwitchAvatar = civSwitchAvatar;
    this.flFull = flFull;
    this.flRingBg = flRingBg;
    this.flSmall = flSmall;
    this.incallBtnGv = incallBtnGv;
    this.incallCenterContact = incallCenterContact;
    this.incallContactVideo = incallContactVideo;
    this.incallHoldContact = incallHoldContact;
    this.ivCallsManager = ivCallsManager;
    this.ivOverturn = ivOverturn;
    this.ivReportCallQuality = ivReportCallQuality;
    this.ivTop = ivTop;
    this.ivZoomOut = ivZoomOut;
    this.layoutIncall = layoutIncall;
    this.llSwitch = llSwitch;
    this.rl = rl;
    this.tvIncallTime = tvIncallTime;
    this.tvSwitchCallName = tvSwitchCallName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIncallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the parent only lends its layout parameters. When attachToParent is
    // true the parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_incall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIncallBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each of the seventeen searches. When a break leaves the block, id holds
    // the id that was not found, and the exception message below names it.
    missingId: {
      id = R.id.civ_switch_avatar;
      // findChildViewById is generic, so this assignment adds a cast. A view under this id of
      // another class throws ClassCastException instead of taking the missing-id path. The same
      // holds for each typed lookup below.
      AvatarImageView civSwitchAvatar = ViewBindings.findChildViewById(rootView, id);
      if (civSwitchAvatar == null) {
        break missingId;
      }

      id = R.id.fl_full;
      VideoView flFull = ViewBindings.findChildViewById(rootView, id);
      if (flFull == null) {
        break missingId;
      }

      // The ring background is the root layout itself
      ConstraintLayout flRingBg = (ConstraintLayout) rootView;

      // flRingBg was cast from the root above, so a root that is not a ConstraintLayout fails
      // there with ClassCastException. That happens before this and every later lookup runs.
      id = R.id.fl_small;
      VideoView flSmall = ViewBindings.findChildViewById(rootView, id);
      if (flSmall == null) {
        break missingId;
      }

      id = R.id.incall_btn_gv;
      NoScrollGridView incallBtnGv = ViewBindings.findChildViewById(rootView, id);
      if (incallBtnGv == null) {
        break missingId;
      }

      // Three lookups fill the three InCallContractItem fields from separate ids. All three share
      // one type, so swapping two ids would bind views to the wrong fields without any error.
      id = R.id.incall_center_contact;
      InCallContractItem incallCenterContact = ViewBindings.findChildViewById(rootView, id);
      if (incallCenterContact == null) {
        break missingId;
      }

      id = R.id.incall_contact_video;
      InCallContractItem incallContactVideo = ViewBindings.findChildViewById(rootView, id);
      if (incallContactVideo == null) {
        break missingId;
      }

      id = R.id.incall_hold_contact;
      InCallContractItem incallHoldContact = ViewBindings.findChildViewById(rootView, id);
      if (incallHoldContact == null) {
        break missingId;
      }

      id = R.id.iv_calls_manager;
      ClickImageView ivCallsManager = ViewBindings.findChildViewById(rootView, id);
      if (ivCallsManager == null) {
        break missingId;
      }

      id = R.id.iv_overturn;
      ClickImageView ivOverturn = ViewBindings.findChildViewById(rootView, id);
      if (ivOverturn == null) {
        break missingId;
      }

      id = R.id.iv_report_call_quality;
      ClickImageView ivReportCallQuality = ViewBindings.findChildViewById(rootView, id);
      if (ivReportCallQuality == null) {
        break missingId;
      }

      id = R.id.iv_top;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      id = R.id.iv_zoom_out;
      ClickImageView ivZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (ivZoomOut == null) {
        break missingId;
      }

      id = R.id.layout_incall;
      ConstraintLayout layoutIncall = ViewBindings.findChildViewById(rootView, id);
      if (layoutIncall == null) {
        break missingId;
      }

      id = R.id.ll_switch;
      LinearLayout llSwitch = ViewBindings.findChildViewById(rootView, id);
      if (llSwitch == null) {
        break missingId;
      }

      id = R.id.rl;
      RelativeLayout rl = ViewBindings.findChildViewById(rootView, id);
      if (rl == null) {
        break missingId;
      }

      id = R.id.tv_incall_time;
      Chronometer tvIncallTime = ViewBindings.findChildViewById(rootView, id);
      if (tvIncallTime == null) {
        break missingId;
      }

      id = R.id.tv_switch_call_name;
      TextView tvSwitchCallName = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchCallName == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups found a view. The root is cast a second time here
      // and is also passed as flRingBg.
      return new FragmentIncallBinding((ConstraintLayout) rootView, civSwitchAvatar, flFull,
          flRingBg, flSmall, incallBtnGv, incallCenterContact, incallContactVideo,
          incallHoldContact, ivCallsManager, ivOverturn, ivReportCallQuality, ivTop, ivZoomOut,
          layoutIncall, llSwitch, rl, tvIncallTime, tvSwitchCallName);
    }
    // Example: a tree that has everything except ll_switch passes the first thirteen checks,
    // breaks on the fourteenth and reports the resource name of ll_switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
