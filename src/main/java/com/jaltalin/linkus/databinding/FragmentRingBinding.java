/*
 * Binds the views of the fragment_ring layout to typed, non-null fields so callers can reach them
 * without repeated lookups. A caller can inflate the layout through either inflate overload, both
 * of which end in bind, or pass an already inflated root straight to bind. bind checks each
 * required child id in a fixed order and builds the instance only once all of them are found. The
 * first absent id aborts with a NullPointerException naming that resource. The root itself is
 * exposed twice, through getRoot and through the flRingBg field.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.business.call.InCallContractItem;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.VideoView;

public final class FragmentRingBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which the ViewBinding interface requires; it is
   * the same object as flRingBg.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled by casting the root view rather than by a child lookup, so it always refers to the same
   * ConstraintLayout that getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout flRingBg;

  @NonNull
  public final InCallContractItem incallCenterContact;

  @NonNull
  public final ClickImageView ivOverturn;

  @NonNull
  public final ClickImageView ivRingAccept;

  @NonNull
  public final ClickImageView ivRingDecline;

  @NonNull
  public final ClickImageView ivRingPreview;

  @NonNull
  public final ClickImageView ivRingSwitch;

  @NonNull
  public final ClickImageView ivZoomOut;

  @NonNull
  public final TextView tvPreview;

  @NonNull
  public final TextView tvSwitchVoice;

  /**
   * Typed as the libs VideoView widget, so a view of another class under R.id.videoView fails the
   * cast on assignment in bind with ClassCastException.
   */
  @NonNull
  public final VideoView videoView;

  private FragmentRingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout flRingBg, @NonNull InCallContractItem incallCenterContact,
      @NonNull ClickImageView ivOverturn, @NonNull ClickImageView ivRingAccept,
      @NonNull ClickImageView ivRingDecline, @NonNull ClickImageView ivRingPreview,
      @NonNull ClickImageView ivRingSwitch, @NonNull ClickImageView ivZoomOut,
      @NonNull TextView tvPreview, @NonNull TextView tvSwitchVoice, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.flRingBg = flRingBg;
    this.incallCenterContact = incallCenterContact;
    this.ivOverturn = ivOverturn;
    this.ivRingAccept = ivRingAccept;
    this.ivRingDecline = ivRingDecline;
    this.ivRingPreview = ivRingPreview;
    this.ivRingSwitch = ivRingSwitch;
    this.ivZoomOut = ivZoomOut;
    this.tvPreview = tvPreview;
    this.tvSwitchVoice = tvSwitchVoice;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated without layout params from any
    // parent and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so that the inflater returns this layout's root
    // rather than the parent; the parent, when non-null, still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_ring, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the missing view's
    // id, so the code after the block can report it; reaching the return inside the block means
    // every view was found.
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked; findChildViewById searches only the root's
      // children, which is why the root is taken directly instead.
      ConstraintLayout flRingBg = (ConstraintLayout) rootView;

      id = R.id.incall_center_contact;
      InCallContractItem incallCenterContact = ViewBindings.findChildViewById(rootView, id);
      if (incallCenterContact == null) {
        break missingId;
      }

      id = R.id.iv_overturn;
      ClickImageView ivOverturn = ViewBindings.findChildViewById(rootView, id);
      if (ivOverturn == null) {
        break missingId;
      }

      id = R.id.iv_ring_accept;
      ClickImageView ivRingAccept = ViewBindings.findChildViewById(rootView, id);
      if (ivRingAccept == null) {
        break missingId;
      }

      id = R.id.iv_ring_decline;
      ClickImageView ivRingDecline = ViewBindings.findChildViewById(rootView, id);
      if (ivRingDecline == null) {
        break missingId;
      }

      id = R.id.iv_ring_preview;
      ClickImageView ivRingPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivRingPreview == null) {
        break missingId;
      }

      id = R.id.iv_ring_switch;
      ClickImageView ivRingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivRingSwitch == null) {
        break missingId;
      }

      id = R.id.iv_zoom_out;
      ClickImageView ivZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (ivZoomOut == null) {
        break missingId;
      }

      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      id = R.id.tv_switch_voice;
      TextView tvSwitchVoice = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchVoice == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new FragmentRingBinding((ConstraintLayout) rootView, flRingBg, incallCenterContact,
          ivOverturn, ivRingAccept, ivRingDecline, ivRingPreview, ivRingSwitch, ivZoomOut,
          tvPreview, tvSwitchVoice, videoView);
    }
    // Resolves id to its full resource name in the form package:id/entry. For example, if
    // iv_ring_preview is absent but the four ids before it were found, the message ends in
    // id/iv_ring_preview and the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
