/*
 * Binds the fragment_message_transfer_tabs layout to final fields. Its LinearLayout root holds a
 * toolbar divider, a tab row, a MagicIndicator and a ViewPager2. inflate produces the tree and
 * passes it to bind. bind finds the four children by id and stops at the first one absent;
 * otherwise it hands them to the private constructor, so every returned binding has all four
 * views.
 */
package com.jaltalin.linkus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.daren.ring.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class FragmentMessageTransferTabsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any view class under this id is accepted; only its absence fails
   * binding.
   */
  @NonNull
  public final View lineActionbarDividerToolbar;

  @NonNull
  public final LinearLayout llTab;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentMessageTransferTabsBinding(@NonNull LinearLayout rootView,
      @NonNull View lineActionbarDividerToolbar, @NonNull LinearLayout llTab,
      @NonNull MagicIndicator magicIndicator, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.lineActionbarDividerToolbar = lineActionbarDividerToolbar;
    this.llTab = llTab;
    this.magicIndicator = magicIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageTransferTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageTransferTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater itself; the parent, if given, only supplies layout
    // parameters. addView below attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_message_transfer_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageTransferTabsBinding bind(@NonNull View rootView) {
    int id;
    // Order is divider, tab row, indicator, pager. id tracks the current step, so the thrown
    // message names the first missing view.
    missingId: {
      id = R.id.line_actionbar_divider_toolbar;
      View lineActionbarDividerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (lineActionbarDividerToolbar == null) {
        break missingId;
      }

      id = R.id.ll_tab;
      LinearLayout llTab = ViewBindings.findChildViewById(rootView, id);
      if (llTab == null) {
        break missingId;
      }

      id = R.id.magic_indicator;
      MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (magicIndicator == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FragmentMessageTransferTabsBinding((LinearLayout) rootView,
          lineActionbarDividerToolbar, llTab, magicIndicator, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
