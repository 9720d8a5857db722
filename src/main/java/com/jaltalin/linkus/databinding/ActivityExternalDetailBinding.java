/*
 * Binds the external detail layout: the root ConstraintLayout plus an avatar, two clickable icons,
 * a content LinearLayout and two text views. inflate creates the tree and passes it to bind. bind
 * resolves the children one at a time and either returns a binding with every field set or throws
 * naming the first missing ID. clRoot is not searched for; it is the root view itself, so the
 * clRoot field and getRoot() return the same object.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.widget.AvatarImageView;

public final class ActivityExternalDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView, assigned in bind from the cast root rather than by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final AvatarImageView ivAvatar;

  @NonNull
  public final ClickImageView ivCall;

  @NonNull
  public final ClickImageView ivMessage;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvAdd2contacts;

  @NonNull
  public final TextView tvNumber;

  private ActivityExternalDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRoot, @NonNull AvatarImageView ivAvatar,
      @NonNull ClickImageView ivCall, @NonNull ClickImageView ivMessage,
      @NonNull LinearLayout llContent, @NonNull TextView tvAdd2contacts,
      @NonNull TextView tvNumber) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.ivAvatar = ivAvatar;
    this.ivCall = ivCall;
    this.ivMessage = ivMessage;
    this.llContent = llContent;
    this.tvAdd2contacts = tvAdd2contacts;
    this.tvNumber = tvNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExternalDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExternalDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater never adds the view itself; only the explicit addView
    // below attaches it.
    View root = inflater.inflate(R.layout.activity_external_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExternalDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type fails with
      // ClassCastException before any missing child can be reported.
      ConstraintLayout clRoot = (ConstraintLayout) rootView;

      // From here on, each lookup assigns id before searching. This keeps id definitely assigned
      // at every break and lets the message below name the view that was missing.
      id = R.id.iv_avatar;
      AvatarImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_call;
      ClickImageView ivCall = ViewBindings.findChildViewById(rootView, id);
      if (ivCall == null) {
        break missingId;
      }

      id = R.id.iv_message;
      ClickImageView ivMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivMessage == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.tv_add2contacts;
      TextView tvAdd2contacts = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd2contacts == null) {
        break missingId;
      }

      id = R.id.tv_number;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      // rootView and clRoot go in as two arguments but are one object.
      return new ActivityExternalDetailBinding((ConstraintLayout) rootView, clRoot, ivAvatar, ivCall,
          ivMessage, llContent, tvAdd2contacts, tvNumber);
    }
    // Reached only by a break. If iv_avatar and everything after it are missing, only iv_avatar is
    // reported, because the block is left at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
