/*
 * Binds the fragment_recent_im layout to typed fields under a FrameLayout root: the emptyBg
 * container, the message_list_empty_hint text, a RecyclerView and a TrackRefreshLayout. inflate
 * builds the tree and ends in bind. bind resolves the four ids in order and either constructs the
 * binding with all of them or throws for the first missing one.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;

public final class FragmentRecentImBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout emptyBg;

  @NonNull
  public final TextView messageListEmptyHint;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TrackRefreshLayout swipe;

  private FragmentRecentImBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout emptyBg, @NonNull TextView messageListEmptyHint,
      @NonNull RecyclerView recyclerView, @NonNull TrackRefreshLayout swipe) {
    this.rootView = rootView;
    this.emptyBg = emptyBg;
    this.messageListEmptyHint = messageListEmptyHint;
    this.recyclerView = recyclerView;
    this.swipe = swipe;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentImBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentImBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters, but attachment is left to addView. addView
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_recent_im, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentImBinding bind(@NonNull View rootView) {
    int id;
    // Before each search, id takes the next resource id, so after a break it identifies the view
    // that was not found.
    missingId: {
      id = R.id.emptyBg;
      RelativeLayout emptyBg = ViewBindings.findChildViewById(rootView, id);
      if (emptyBg == null) {
        break missingId;
      }

      id = R.id.message_list_empty_hint;
      TextView messageListEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (messageListEmptyHint == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // Declared as the base RecyclerView, so any subclass placed under recycler_view binds here.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe;
      TrackRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      return new FragmentRecentImBinding((FrameLayout) rootView, emptyBg, messageListEmptyHint,
          recyclerView, swipe);
    }
    // Example: without a swipe view, the first three checks pass and the fourth breaks. The
    // message then carries the resource name of swipe.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
