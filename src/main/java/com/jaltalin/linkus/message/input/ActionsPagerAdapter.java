/*
 * Splits a list of BaseAction2 actions into ViewPager pages of eight. Each page is built on demand
 * as a four-column GridView over its slice of the list. The page index is stored as the grid's
 * tag, so a shared click handler can map a tapped cell back to its action and call onClick. Each
 * time a page is built, a height from the dim_220 resource is also posted to the pager.
 */
package com.jaltalin.linkus.message.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daren.ring.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.action.BaseAction2;
import actiongrid.ActionGridAdapter;

public class ActionsPagerAdapter extends PagerAdapter {
    /**
     * This page size sets the page count, the slice bounds in instantiateItem, and the index
     * mapping in the click handler.
     */
    private final int pageSize = 8;
    private final Context context;
    private final List<BaseAction2> items;
    private final int pageCount;
    private final ViewPager viewPager;

    public ActionsPagerAdapter(ViewPager viewPager, List<BaseAction2> items) {
        context = viewPager.getContext();
        // A copy of the list is kept, so later changes to the caller's list do not change the
        // pages. pageCount is worked out once, here.
        this.items = new ArrayList<>(items);
        this.viewPager = viewPager;
        int size = items.size();
        // Rounds up. For example, 10 items gives (10 + 7) / 8 = 2 pages, and 0 items gives 0
        // pages.
        pageCount = (size + pageSize - 1) / pageSize;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager rebuild every page after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The end index is capped at the list size. For example, page 1 of 10 items covers indexes
        // 8 to 10, which is two actions.
        int endIndex = (position + 1) * pageSize;
        endIndex = (endIndex > items.size()) ? items.size() : endIndex;
        List<BaseAction2> actions = items.subList(pageSize * position, endIndex);

        /*
        自定义GridView样式的显示
         */
        GridView gridView = new GridView(context);
        gridView.setPadding(40, 0, 40, 0);
        // The later setGravity(Gravity.CENTER) call replaces this value.
        gridView.setGravity(Gravity.START); //设置Grid Item对齐方式
        ActionGridAdapter adapter = new ActionGridAdapter(context, actions);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        // Posted to the container rather than applied directly. The pager height is set to dim_220
        // each time a page is built.
        container.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.dim_220);
                viewPager.setLayoutParams(layoutParams);
            }
        });
        gridView.setSelector(R.color.transparent); // 取消GridView中Item选中时默认的背景色
        gridView.setHorizontalSpacing(0); // 设置Item水平间距
        gridView.setVerticalSpacing(0); // 设置Item垂直间距
        gridView.setGravity(Gravity.CENTER);
        // The tag carries the page index into the shared click handler.
        gridView.setTag(position);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View l, int pos, long id) {
                int position = (int) parent.getTag();
                // Converts a cell position to a list index. For example, page 1, cell 2 gives 1 *
                // 8 + 2 = 10.
                pos = position * pageSize + pos;
                items.get(pos).onClick();
            }
        });
        // The grid itself is the page key, which is why isViewFromObject compares by identity.
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
