/*
 * Binds each MenuItem to one row of a rounded menu: text, icon, a divider and a background.
 * Disabled items are dimmed, and the background's rounded corners depend on whether the row is
 * first, last or both, so the rows join into one rounded block.
 */
package com.jaltalin.linkus.widget.popup.menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import java.util.List;

public class MenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public MenuAdapter(@Nullable List<MenuItem> data) {
        super(R.layout.item_popup_menu, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, MenuItem item) {
        baseViewHolder.setText(R.id.tv_menu_name, item.getTextRes());
        baseViewHolder.setImageResource(R.id.iv_menu, item.getIconRes());
        // A disabled item is drawn at half opacity but is still bound like any other row.
        baseViewHolder.getView(R.id.tv_menu_name).setAlpha(item.isEnabled()?1f:0.5f);
        baseViewHolder.getView(R.id.iv_menu).setAlpha(item.isEnabled()?1f:0.5f);
        // The divider is hidden under the last row only.
        baseViewHolder.setGone(R.id.line_divider, item.isLast());
        baseViewHolder.setTextColorRes(R.id.tv_menu_name, R.color.gray_9);
        // A row that is both first and last is a one-item menu and gets the background rounded on
        // all corners. The method returns early so the first/last checks below don't replace it.
        if (item.isFirst() && item.isLast()){
            baseViewHolder.setBackgroundResource(R.id.cl_menu,R.drawable.selector_middle_round_rect);
            return;
        }
        if (item.isFirst())
            baseViewHolder.setBackgroundResource(R.id.cl_menu,R.drawable.selector_top_round_rect);
        else if (item.isLast())
            baseViewHolder.setBackgroundResource(R.id.cl_menu,R.drawable.selector_bottom_round_rect);
        else
            baseViewHolder.setBackgroundResource(R.id.cl_menu,R.drawable.selector_dialog_item);
    }
}
