/*
 * Binds the file download layout, exposing nine child views: a progress group, a cancel icon, a
 * type icon, a progress bar and five text views. Both inflate overloads end in bind, which
 * searches for each child in a fixed order and stops at the first one missing, throwing with that
 * view's resource name. A binding returned from here therefore has all nine fields set. The root
 * must be a ConstraintLayout.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.ClickImageView;

public final class ActivityFileDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout found beneath the root by ID, so it is never the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout clProgress;

  @NonNull
  public final ClickImageView ivCancel;

  @NonNull
  public final ImageView ivTypeIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvFailed;

  @NonNull
  public final TextView tvFileInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvProgressTitle;

  private ActivityFileDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clProgress, @NonNull ClickImageView ivCancel,
      @NonNull ImageView ivTypeIcon, @NonNull ProgressBar progressBar,
      @NonNull TextView tvDownload, @NonNull TextView tvFailed, @NonNull TextView tvFileInfo,
      @NonNull TextView tvFileName, @NonNull TextView tvProgressTitle) {
    this.rootView = rootView;
    this.clProgress = clProgress;
    this.ivCancel = ivCancel;
    this.ivTypeIcon = ivTypeIcon;
    this.progressBar = progressBar;
    this.tvDownload = tvDownload;
    this.tvFailed = tvFailed;
    this.tvFileInfo = tvFileInfo;
    this.tvFileName = tvFileName;
    this.tvProgressTitle = tvProgressTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and attachToParent false, so the view is created detached with default layout
    // parameters and left for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_file_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileDownloadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run from cl_progress through tv_progress_title. id is updated before each search, so
    // a break leaves it holding the one that failed, and the views after it are never searched.
    missingId: {
      id = R.id.cl_progress;
      ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.iv_cancel;
      ClickImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.iv_type_icon;
      ImageView ivTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTypeIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_download;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_failed;
      TextView tvFailed = ViewBindings.findChildViewById(rootView, id);
      if (tvFailed == null) {
        break missingId;
      }

      id = R.id.tv_file_info;
      TextView tvFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvFileInfo == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_progress_title;
      TextView tvProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressTitle == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. Five parameters share the
      // TextView type, so a swap would still compile and bind the wrong view to a field.
      return new ActivityFileDownloadBinding((ConstraintLayout) rootView, clProgress, ivCancel,
          ivTypeIcon, progressBar, tvDownload, tvFailed, tvFileInfo, tvFileName, tvProgressTitle);
    }
    // getResourceName uses the same ID that caused the break. When tv_failed is the first absent
    // view, the message reads "Missing required view with ID: package:id/tv_failed".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
