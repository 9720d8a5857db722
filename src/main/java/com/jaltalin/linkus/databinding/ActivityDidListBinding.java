/*
 * Binds a layout whose root is a NestedScrollView, exposing a card and a VerticalRecyclerView
 * found beneath it. inflate builds the tree and hands it to bind. bind resolves both children in
 * order and throws naming the first one missing, so a returned binding always has both fields set.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

public final class ActivityDidListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView cvDidList;

  @NonNull
  public final VerticalRecyclerView rvDidList;

  private ActivityDidListBinding(@NonNull NestedScrollView rootView, @NonNull CardView cvDidList,
      @NonNull VerticalRecyclerView rvDidList) {
    this.rootView = rootView;
    this.cvDidList = cvDidList;
    this.rvDidList = rvDidList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDidListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDidListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout parameters here. The root is attached
    // afterwards, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_did_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDidListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // cv_did_list is looked up before rv_did_list, so if both are absent, the exception names
    // cv_did_list and rv_did_list is never searched.
    missingId: {
      id = R.id.cv_did_list;
      CardView cvDidList = ViewBindings.findChildViewById(rootView, id);
      if (cvDidList == null) {
        break missingId;
      }

      id = R.id.rv_did_list;
      VerticalRecyclerView rvDidList = ViewBindings.findChildViewById(rootView, id);
      if (rvDidList == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, and getRoot later returns this same object with its
      // narrowed type.
      return new ActivityDidListBinding((NestedScrollView) rootView, cvDidList, rvDidList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
