/*
 * Binds the message creation layout: two cards, an editable recipient field and four text views
 * for the sender, the two titles and the message content. inflate creates the view tree, and bind
 * resolves the seven children in order, throwing with the name of the first one absent. A returned
 * binding therefore never holds a null field. The root must be a ConstraintLayout because bind
 * casts it.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;

public final class ActivityMessageCreateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvSendFrom;

  @NonNull
  public final CardView cvSendTo;

  /**
   * The view with ID et_send_to must be this class or a subclass. A plain EditText there would
   * pass the null check and fail with ClassCastException in bind.
   */
  @NonNull
  public final CleanAbleEditText etSendTo;

  @NonNull
  public final TextView msnotificationTvMsgContent;

  @NonNull
  public final TextView tvSendFrom;

  @NonNull
  public final TextView tvSendFromTitle;

  @NonNull
  public final TextView tvSendToTitle;

  private ActivityMessageCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvSendFrom, @NonNull CardView cvSendTo, @NonNull CleanAbleEditText etSendTo,
      @NonNull TextView msnotificationTvMsgContent, @NonNull TextView tvSendFrom,
      @NonNull TextView tvSendFromTitle, @NonNull TextView tvSendToTitle) {
    this.rootView = rootView;
    this.cvSendFrom = cvSendFrom;
    this.cvSendTo = cvSendTo;
    this.etSendTo = etSendTo;
    this.msnotificationTvMsgContent = msnotificationTvMsgContent;
    this.tvSendFrom = tvSendFrom;
    this.tvSendFromTitle = tvSendFromTitle;
    this.tvSendToTitle = tvSendToTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is consulted only for layout parameters, and attaching is done by hand below.
    // This way bind always receives the new root, since inflating with attachToRoot true would
    // return the parent instead.
    View root = inflater.inflate(R.layout.activity_message_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageCreateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The seven lookups run from cv_send_from to tv_send_to_title, and each sets id first. On a
    // break, id names the first absent view, and later ones are never searched. If only
    // msnotification_tv_msg_content is missing, the three lookups before it succeed and the
    // message names that ID.
    missingId: {
      id = R.id.cv_send_from;
      CardView cvSendFrom = ViewBindings.findChildViewById(rootView, id);
      if (cvSendFrom == null) {
        break missingId;
      }

      id = R.id.cv_send_to;
      CardView cvSendTo = ViewBindings.findChildViewById(rootView, id);
      if (cvSendTo == null) {
        break missingId;
      }

      id = R.id.et_send_to;
      CleanAbleEditText etSendTo = ViewBindings.findChildViewById(rootView, id);
      if (etSendTo == null) {
        break missingId;
      }

      id = R.id.msnotification_tv_msg_content;
      TextView msnotificationTvMsgContent = ViewBindings.findChildViewById(rootView, id);
      if (msnotificationTvMsgContent == null) {
        break missingId;
      }

      id = R.id.tv_send_from;
      TextView tvSendFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvSendFrom == null) {
        break missingId;
      }

      id = R.id.tv_send_from_title;
      TextView tvSendFromTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSendFromTitle == null) {
        break missingId;
      }

      id = R.id.tv_send_to_title;
      TextView tvSendToTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSendToTitle == null) {
        break missingId;
      }

      // Five of these arguments are TextViews, so their order must match the constructor's
      // exactly. A swap would compile and bind the wrong view to a field.
      return new ActivityMessageCreateBinding((ConstraintLayout) rootView, cvSendFrom, cvSendTo,
          etSendTo, msnotificationTvMsgContent, tvSendFrom, tvSendFromTitle, tvSendToTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
