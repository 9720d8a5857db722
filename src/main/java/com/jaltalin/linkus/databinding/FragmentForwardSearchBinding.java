/*
 * Connects the fragment_forward_search layout, with a LinearLayout as root, to typed fields for
 * the search input, the result list and the cancel text. inflate creates the tree and always
 * finishes in bind. bind looks up the three children by id and throws if any is absent, so a
 * returned binding never holds a null view.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.ClearEditText;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

public final class FragmentForwardSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearEditText etSearch;

  @NonNull
  public final VerticalRecyclerView rv;

  @NonNull
  public final TextView tvCancel;

  private FragmentForwardSearchBinding(@NonNull LinearLayout rootView,
      @NonNull ClearEditText etSearch, @NonNull VerticalRecyclerView rv,
      @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.rv = rv;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForwardSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForwardSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached in every case, so the parent's layout parameters apply without the view
    // being added twice. If attachToParent is true with a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_forward_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForwardSearchBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run search input, then list, then cancel text. id is set before each, so the failure
    // message names the first one absent.
    missingId: {
      id = R.id.et_search;
      ClearEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.rv;
      VerticalRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      return new FragmentForwardSearchBinding((LinearLayout) rootView, etSearch, rv, tvCancel);
    }
    // Example: a tree holding et_search and rv but no tv_cancel breaks at the third step, so the
    // message ends with the resource name of tv_cancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
