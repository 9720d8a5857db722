package com.jaltalin.linkus.business.main.directory;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2 adapter over a list of page fragments held by the caller. Each page is the fragment at
 * its position; a fragment's identity is its item id, so a page whose fragment was replaced in the
 * list is created anew after notifyDataSetChanged.
 */
public class BaseFragmentStateAdapter extends FragmentStateAdapter {
    private final List<? extends Fragment> fragments;

    public BaseFragmentStateAdapter(@NonNull Fragment fragment, List<? extends Fragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    public BaseFragmentStateAdapter(@NonNull FragmentActivity activity, List<? extends Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Fragment fragment : fragments) {
            if (System.identityHashCode(fragment) == itemId) {
                return true;
            }
        }
        return false;
    }
}
