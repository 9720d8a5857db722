/*
 * Tab-based search screen base: once the root view is inflated, it finds an indicator and a
 * ViewPager2, lets the subclass wire them together, then installs a search bar whose edits are
 * forwarded to the subclass. Both view fields stay null until findView runs, so the getters and
 * selectPage work only after that.
 */
package com.jaltalin.linkus.libs.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.jaltalin.linkus.libs.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class BaseSearchFragment extends BaseTabFragment {

    private MagicIndicator magicIndicator;
    protected ViewPager2 viewPager;

    public BaseSearchFragment(int layoutId) {
        super(layoutId);
    }

    public MagicIndicator getMagicIndicator() {
        return magicIndicator;
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    public abstract void bindIndicatorAndPager(MagicIndicator magicIndicator, ViewPager2 viewPager);

    public abstract void onSearchTextChanged(CharSequence s, int start, int before, int count);

    protected abstract int getSearchBarLayoutId();

    protected void initSearchBar() {
        setSearchBar(getSearchBarLayoutId(), null, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the finished text is forwarded; start, before and count are always zero, so
                // subclasses cannot rely on them.
                onSearchTextChanged(s, 0, 0, 0);
            }
        });
    }

    /**
     * Sets the pager page and also tells the indicator the same position, so the two show the same
     * page.
     */
    public void selectPage(int postion) {
        getViewPager().setCurrentItem(postion);
        getMagicIndicator().onPageSelected(postion);
    }

    @Override
    public void findView(View rootView) {
        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        viewPager = rootView.findViewById(R.id.view_pager);
        // Stops the pager from saving and restoring its own view state.
        viewPager.setSaveEnabled(false);
        // Binding runs before the search bar is set up, so the subclass gets both views already
        // found.
        bindIndicatorAndPager(magicIndicator, viewPager);
        initSearchBar();
    }
}
