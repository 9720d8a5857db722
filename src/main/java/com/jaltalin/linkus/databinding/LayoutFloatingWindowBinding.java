/*
 * Binds the layout_floating_window layout, rooted at a CardView, to an avatar, a Chronometer and
 * the libs VideoView. Callers get the binding through inflate or bind. bind checks the three ids
 * in order and throws a NullPointerException naming the first one that is missing.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.widget.AvatarImageView;

public final class LayoutFloatingWindowBinding implements ViewBinding {
  /**
   * Private root of type CardView; bind casts to that type only when building the instance, after
   * all three children are found.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AvatarImageView civIncallAvatar;

  /**
   * Bound from R.id.tv_call_time, a different id from the tv_incall_time used by the in-call item
   * layouts, and must be a Chronometer or subclass.
   */
  @NonNull
  public final Chronometer tvCallTime;

  @NonNull
  public final VideoView videoView;

  private LayoutFloatingWindowBinding(@NonNull CardView rootView,
      @NonNull AvatarImageView civIncallAvatar, @NonNull Chronometer tvCallTime,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.civIncallAvatar = civIncallAvatar;
    this.tvCallTime = tvCallTime;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the card is returned detached with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the card root is what gets bound; a true attachToParent
    // then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_floating_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingWindowBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id left on that view, and only a run in which
    // all three are found reaches the return.
    missingId: {
      id = R.id.civ_incall_avatar;
      AvatarImageView civIncallAvatar = ViewBindings.findChildViewById(rootView, id);
      if (civIncallAvatar == null) {
        break missingId;
      }

      id = R.id.tv_call_time;
      Chronometer tvCallTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCallTime == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new LayoutFloatingWindowBinding((CardView) rootView, civIncallAvatar, tvCallTime,
          videoView);
    }
    // For example, if civ_incall_avatar is found but tv_call_time is not, id stays at
    // tv_call_time, the message ends in id/tv_call_time, and videoView is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
