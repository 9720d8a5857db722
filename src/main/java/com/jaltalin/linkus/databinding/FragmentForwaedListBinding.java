/*
 * Connects the fragment_forwaed_list layout to typed view fields. inflate builds the view tree
 * from the layout resource and hands its root to bind. bind finds the search toolbar, the list and
 * the refresh layout among the root's descendants and passes them to the private constructor.
 * Instances come only from bind, so each one holds every looked-up view, and all its fields are
 * final.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;

public final class FragmentForwaedListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llSearchToolbar;

  @NonNull
  public final VerticalRecyclerView rv;

  @NonNull
  public final TrackRefreshLayout swipe;

  private FragmentForwaedListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llSearchToolbar, @NonNull VerticalRecyclerView rv,
      @NonNull TrackRefreshLayout swipe) {
    this.rootView = rootView;
    this.llSearchToolbar = llSearchToolbar;
    this.rv = rv;
    this.swipe = swipe;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForwaedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForwaedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attaching, so the parent only supplies layout
    // parameters. The addView below does the attaching and needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_forwaed_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForwaedListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first absent
    // view. The search order is toolbar, then list, then refresh layout.
    missingId: {
      id = R.id.ll_search_toolbar;
      LinearLayout llSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llSearchToolbar == null) {
        break missingId;
      }

      id = R.id.rv;
      VerticalRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.swipe;
      TrackRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other root type throws ClassCastException here
      // instead of the missing-view error.
      return new FragmentForwaedListBinding((ConstraintLayout) rootView, llSearchToolbar, rv,
          swipe);
    }
    // Reached only by a break. For example, a tree lacking rv breaks at the second step and
    // reports the resource name of rv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
