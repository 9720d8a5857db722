/*
 * View binding for R.layout.activity_message_info. inflate builds the layout and passes its root
 * to bind. bind looks up each of the 19 required child views by id, in field order, and stops at
 * the first one missing. Only bind calls the private constructor, and only after all lookups
 * succeed, so every public field is non-null. A layout without one of these ids fails at bind with
 * a NullPointerException naming that id.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.widget.AvatarImageView;

/**
 * Holds the views of R.layout.activity_message_info: the contact row, the channel card, the close,
 * transfer, mute and archive actions and the add-to-contacts card. The root must be a
 * NestedScrollView.
 */
public final class ActivityMessageInfoBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CheckBox cbMessageArchive;

  @NonNull
  public final CheckBox cbMuteNotification;

  @NonNull
  public final ConstraintLayout cl;

  @NonNull
  public final CardView cvBottom;

  @NonNull
  public final CardView cvFourth;

  @NonNull
  public final CardView cvThird;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final AvatarImageView ivPhoto;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final LinearLayout llDealtWith;

  @NonNull
  public final LinearLayout llSource;

  @NonNull
  public final LinearLayout llTop;

  @NonNull
  public final TextView tvAdd2contacts;

  @NonNull
  public final TextView tvDealtWith;

  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTo;

  @NonNull
  public final TextView tvTransfer;

  /**
   * Private: instances come only from bind, after every view has been found.
   */
  private ActivityMessageInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull CheckBox cbMessageArchive, @NonNull CheckBox cbMuteNotification,
      @NonNull ConstraintLayout cl, @NonNull CardView cvBottom, @NonNull CardView cvFourth,
      @NonNull CardView cvThird, @NonNull ImageView ivArrow, @NonNull AvatarImageView ivPhoto,
      @NonNull ImageView ivType, @NonNull LinearLayout llDealtWith, @NonNull LinearLayout llSource,
      @NonNull LinearLayout llTop, @NonNull TextView tvAdd2contacts, @NonNull TextView tvDealtWith,
      @NonNull TextView tvFrom, @NonNull TextView tvName, @NonNull TextView tvSource,
      @NonNull TextView tvTo, @NonNull TextView tvTransfer) {
    this.rootView = rootView;
    this.cbMessageArchive = cbMessageArchive;
    this.cbMuteNotification = cbMuteNotification;
    this.cl = cl;
    this.cvBottom = cvBottom;
    this.cvFourth = cvFourth;
    this.cvThird = cvThird;
    this.ivArrow = ivArrow;
    this.ivPhoto = ivPhoto;
    this.ivType = ivType;
    this.llDealtWith = llDealtWith;
    this.llSource = llSource;
    this.llTop = llTop;
    this.tvAdd2contacts = tvAdd2contacts;
    this.tvDealtWith = tvDealtWith;
    this.tvFrom = tvFrom;
    this.tvName = tvName;
    this.tvSource = tvSource;
    this.tvTo = tvTo;
    this.tvTransfer = tvTransfer;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater does not apply the root's layout parameters from the XML
    // against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added by hand when asked; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_message_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that was
    // not found, skipping the return.
    missingId: {
      // id is set before each lookup so the error below names the view that failed.
      id = R.id.cb_message_archive;
      // ViewBindings.findChildViewById searches the root's descendants for the id and returns null
      // when none has it.
      CheckBox cbMessageArchive = ViewBindings.findChildViewById(rootView, id);
      if (cbMessageArchive == null) {
        break missingId;
      }

      id = R.id.cb_mute_notification;
      CheckBox cbMuteNotification = ViewBindings.findChildViewById(rootView, id);
      if (cbMuteNotification == null) {
        break missingId;
      }

      id = R.id.cl;
      ConstraintLayout cl = ViewBindings.findChildViewById(rootView, id);
      if (cl == null) {
        break missingId;
      }

      id = R.id.cv_bottom;
      CardView cvBottom = ViewBindings.findChildViewById(rootView, id);
      if (cvBottom == null) {
        break missingId;
      }

      id = R.id.cv_fourth;
      CardView cvFourth = ViewBindings.findChildViewById(rootView, id);
      if (cvFourth == null) {
        break missingId;
      }

      id = R.id.cv_third;
      CardView cvThird = ViewBindings.findChildViewById(rootView, id);
      if (cvThird == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      // The result is assigned as AvatarImageView, so a view with this id of a different class
      // fails with a ClassCastException, not with the missing-view error.
      AvatarImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_type;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.ll_dealt_with;
      LinearLayout llDealtWith = ViewBindings.findChildViewById(rootView, id);
      if (llDealtWith == null) {
        break missingId;
      }

      id = R.id.ll_source;
      LinearLayout llSource = ViewBindings.findChildViewById(rootView, id);
      if (llSource == null) {
        break missingId;
      }

      id = R.id.ll_top;
      LinearLayout llTop = ViewBindings.findChildViewById(rootView, id);
      if (llTop == null) {
        break missingId;
      }

      id = R.id.tv_add2contacts;
      TextView tvAdd2contacts = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd2contacts == null) {
        break missingId;
      }

      id = R.id.tv_dealt_with;
      TextView tvDealtWith = ViewBindings.findChildViewById(rootView, id);
      if (tvDealtWith == null) {
        break missingId;
      }

      id = R.id.tv_from;
      TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvFrom == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_source;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tv_to;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      id = R.id.tv_transfer;
      TextView tvTransfer = ViewBindings.findChildViewById(rootView, id);
      if (tvTransfer == null) {
        break missingId;
      }

      // Reached only when all 19 views were found; the cast requires the inflated root to be a
      // NestedScrollView.
      return new ActivityMessageInfoBinding((NestedScrollView) rootView, cbMessageArchive,
          cbMuteNotification, cl, cvBottom, cvFourth, cvThird, ivArrow, ivPhoto, ivType,
          llDealtWith, llSource, llTop, tvAdd2contacts, tvDealtWith, tvFrom, tvName, tvSource, tvTo,
          tvTransfer);
    }
    // getResourceName gives the full resource name. Example: with tv_to missing, the message ends
    // in the package name, ":id/tv_to".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
