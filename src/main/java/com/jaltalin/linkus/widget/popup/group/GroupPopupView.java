/*
 * Shows a list of GroupItem rows as a popup sliding up from the bottom of the screen. A tap closes
 * the popup and only then reports the tapped position to the listener. The list and the showCount
 * flag are read when the popup's content is created, so they must be set before it is shown.
 */
package com.jaltalin.linkus.widget.popup.group;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.libs.utils.ScreenUtils;

import listener.ItemSelectListener;

import java.util.List;

public class GroupPopupView extends BottomPopupView {

    private Context context;
    private List<GroupItem> items;
    private ItemSelectListener listener;
    /**
     * False unless the four-argument constructor is used; passed unchanged to GroupAdapter.
     */
    private boolean showCount = false;

    public GroupPopupView(@NonNull Context context, List<GroupItem> items, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public GroupPopupView(@NonNull Context context, List<GroupItem> items, boolean showCount, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showCount = showCount;
    }

    private void notifyItemSelected(int position) {
        // The listener may be null; then a tap only closes the popup.
        if(listener!=null) listener.onItemSelected( position);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_group;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rvGroupSelector = findViewById(R.id.rv_group);
        // The adapter is given the same list passed to the constructor.
        BaseQuickAdapter adapter = new GroupAdapter(items,showCount);
        rvGroupSelector.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            onItemClick(adapter1, view, position);
        });
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at 70% of the screen height; for example, a 2000-pixel-high screen gives
        // a 1400-pixel limit, and longer lists scroll.
        return (int) (ScreenUtils.getScreenHeight(context) * 0.7f);
    }

    private void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
        // The callback runs after the close finishes, so the listener's reaction happens once the
        // popup is gone.
        dismissWith(()->notifyItemSelected(position));
    }

}
