/*
 * Binds the fragment_recent_message layout, whose root is a RelativeLayout, to final fields. These
 * are the BadgeView, the ll_switch_msg_type row, a VerticalRecyclerView, a TrackRefreshLayout and
 * the tv_select_header text. inflate creates the tree and always passes it to bind. bind searches
 * the root's descendants for the five ids in order and builds the binding only when all are
 * present; otherwise it throws, naming the first gap.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;

public final class FragmentRecentMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BadgeView bvUnreadTip;

  @NonNull
  public final LinearLayout llSwitchMsgType;

  @NonNull
  public final VerticalRecyclerView recyclerView;

  @NonNull
  public final TrackRefreshLayout swipe;

  @NonNull
  public final TextView tvSelectHeader;

  /**
   * Private, so instances come only from bind, with all five children checked there.
   */
  private FragmentRecentMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull BadgeView bvUnreadTip, @NonNull LinearLayout llSwitchMsgType,
      @NonNull VerticalRecyclerView recyclerView, @NonNull TrackRefreshLayout swipe,
      @NonNull TextView tvSelectHeader) {
    this.rootView = rootView;
    this.bvUnreadTip = bvUnreadTip;
    this.llSwitchMsgType = llSwitchMsgType;
    this.recyclerView = recyclerView;
    this.swipe = swipe;
    this.tvSelectHeader = tvSelectHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never given to the inflater, so the parent only contributes layout
    // parameters. Attaching happens through addView, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_recent_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentMessageBinding bind(@NonNull View rootView) {
    int id;
    // Checks run badge, switch row, list, refresh layout, header text. id holds the current step's
    // resource id, so a break reports the right view.
    missingId: {
      id = R.id.bv_unread_tip;
      BadgeView bvUnreadTip = ViewBindings.findChildViewById(rootView, id);
      if (bvUnreadTip == null) {
        break missingId;
      }

      id = R.id.ll_switch_msg_type;
      LinearLayout llSwitchMsgType = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchMsgType == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The same id binds a plain RecyclerView in FragmentRecentImBinding. Here the view must be a
      // VerticalRecyclerView, or the assignment's cast throws ClassCastException.
      VerticalRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe;
      TrackRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.tv_select_header;
      TextView tvSelectHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectHeader == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another type throws ClassCastException here after all
      // five lookups succeed.
      return new FragmentRecentMessageBinding((RelativeLayout) rootView, bvUnreadTip,
          llSwitchMsgType, recyclerView, swipe, tvSelectHeader);
    }
    // Example: a tree lacking only tv_select_header passes four checks, and the message ends with
    // that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
