package com.jaltalin.linkus.libs.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.CustomClipPagerTitleView;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Fills a MagicIndicator with one tab per title (string resource ids) over a line indicator.
 * A tab click goes to onTabClick (or, when that is null, turns the pager to the tab); swiping
 * the ViewPager2 moves the indicator. Up to four tabs share the width; more scroll.
 */
public class BadgeUtils {

    private static CommonNavigator buildNavigator(Context context, List<Integer> titles, IntConsumer onTabClick) {
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdjustMode(titles.size() <= 4);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context ctx, final int index) {
                CustomClipPagerTitleView titleView = new CustomClipPagerTitleView(ctx);
                titleView.setText(ctx.getString(titles.get(index)));
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.tab_title_normal_utils));
                titleView.setClipColor(ContextCompat.getColor(ctx, R.color.tab_title_selected_utils));
                titleView.setSelectedTypeface(CollectionUtils.getTypeface());
                titleView.setOnClickListener(v -> onTabClick.accept(index));
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context ctx) {
                LinePagerIndicator indicator = new LinePagerIndicator(ctx);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(ScreenUtils.dpToPx(ctx, 2));
                indicator.setRoundRadius(ScreenUtils.dpToPx(ctx, 1));
                indicator.setColors(ContextCompat.getColor(ctx, R.color.tab_title_selected_utils));
                return indicator;
            }
        });
        return navigator;
    }

    /** Tabs for the pager; see the class note. */
    public static void initIndicator(Context context, MagicIndicator indicator, List<Integer> titles,
                                     IntConsumer onTabClick, ViewPager2 viewPager) {
        IntConsumer click = onTabClick != null ? onTabClick : viewPager::setCurrentItem;
        indicator.setNavigator(buildNavigator(context, titles, click));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        indicator.onPageSelected(viewPager.getCurrentItem());
    }

    /** The same tabs over a (first generation) ViewPager. */
    public static void initIndicator(Context context, MagicIndicator indicator, List<Integer> titles,
                                     IntConsumer onTabClick, ViewPager viewPager) {
        IntConsumer click = onTabClick != null ? onTabClick : viewPager::setCurrentItem;
        indicator.setNavigator(buildNavigator(context, titles, click));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        indicator.onPageSelected(viewPager.getCurrentItem());
    }

    public static void bindMagicIndicator(Context context, MagicIndicator indicator, List<Integer> titles,
                                          IntConsumer onTabClick, ViewPager2 viewPager) {
        initIndicator(context, indicator, titles, onTabClick, viewPager);
    }

    public static void bind(Context context, MagicIndicator indicator, List<Integer> titles,
                            IntConsumer onTabClick, ViewPager2 viewPager) {
        initIndicator(context, indicator, titles, onTabClick, viewPager);
    }

    public static void bindIndicator(Context context, MagicIndicator indicator, List<Integer> titles,
                                     IntConsumer onTabClick, ViewPager2 viewPager) {
        initIndicator(context, indicator, titles, onTabClick, viewPager);
    }

    public static void setupIndicator(Context context, MagicIndicator indicator, List<Integer> titles,
                                      IntConsumer onTabClick, ViewPager2 viewPager) {
        initIndicator(context, indicator, titles, onTabClick, viewPager);
    }

    public static void setupSearchIndicator(Context context, MagicIndicator indicator, List<Integer> titles,
                                            IntConsumer onTabClick, ViewPager2 viewPager) {
        initIndicator(context, indicator, titles, onTabClick, viewPager);
    }

    /**
     * Tabs without a pager: a click moves the indicator through the navigator helper and shows
     * the tab's page through showTab.
     */
    public static void setupTabs(Context context, FragmentContainerHelper tabNavigator, MagicIndicator indicator,
                                 int[] titles, IntConsumer showTab) {
        List<Integer> titleList = new ArrayList<>();
        for (int title : titles) {
            titleList.add(title);
        }
        indicator.setNavigator(buildNavigator(context, titleList, index -> {
            tabNavigator.handlePageSelected(index, true);
            showTab.accept(index);
        }));
    }
}
