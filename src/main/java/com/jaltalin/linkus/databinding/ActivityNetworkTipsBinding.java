/*
 * Binds the network tips screen's layout to typed fields. inflate builds the views, optionally
 * adds the root to a parent, then hands the root to bind. bind looks up the RecyclerView child by
 * id and wraps both views in a binding, or throws if the child is absent.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;

/**
 * Holds the quality-type list of R.layout.activity_network_tips. The root must be a LinearLayout.
 */
public final class ActivityNetworkTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvNetworkTip;

  private ActivityNetworkTipsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvNetworkTip) {
    this.rootView = rootView;
    this.rvNetworkTip = rvNetworkTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so parent only supplies layout params here; when
    // attachToParent is set, the root is added by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_network_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkTipsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets a failed lookup jump past the return with id still set, so the error
    // message can name the missing resource.
    missingId: {
      id = R.id.rv_network_tip;
      RecyclerView rvNetworkTip = ViewBindings.findChildViewById(rootView, id);
      if (rvNetworkTip == null) {
        break missingId;
      }

      // The cast works only if the layout's root is a LinearLayout; any other root fails here with
      // a ClassCastException.
      return new ActivityNetworkTipsBinding((LinearLayout) rootView, rvNetworkTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
