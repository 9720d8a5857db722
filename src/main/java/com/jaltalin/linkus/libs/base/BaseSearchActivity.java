/*
 * Sets up a search screen: a tab indicator over a ViewPager2 in a fixed layout, with the toolbar
 * in search mode. findView looks up both views, hands them to the subclass through
 * bindIndicatorAndPager, then installs the search bar, whose text is reported through
 * onSearchTextChanged.
 */
package com.jaltalin.linkus.libs.base;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.viewpager2.widget.ViewPager2;

import com.jaltalin.linkus.libs.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class BaseSearchActivity extends ToolBarActivity {

    private MagicIndicator magicIndicator;
    protected ViewPager2 viewPager;

    public BaseSearchActivity() {
        super(R.layout.activity_base_search, true);
    }

    @Override
    public void findView() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        // Turns off ViewPager2's own state saving, so its state is not restored when the activity
        // is recreated.
        viewPager.setSaveEnabled(false);
        bindIndicatorAndPager(magicIndicator, viewPager);
        setSearchBar(null,new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports only after an edit is applied; afterTextChanged gives no positions, so
                // start, before and count are always passed as 0.
                onSearchTextChanged(s, 0, 0, 0);
            }
        });
    }

    public abstract void bindIndicatorAndPager(MagicIndicator indicator, ViewPager2 viewPager);

    public abstract void onSearchTextChanged(CharSequence s, int start, int before, int count);

    public MagicIndicator getMagicIndicator() {
        return magicIndicator;
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }
}
