/*
 * Shows a list of MenuItem rows in a popup attached to a view. A tap closes the popup and then
 * reports the tapped position to the listener. The list is read when the content is created.
 */
package com.jaltalin.linkus.widget.popup.menu;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.lxj.xpopup.core.AttachPopupView;

import listener.ItemSelectListener;

import java.util.List;

public class MenuPopupView extends AttachPopupView {

    private ItemSelectListener listener;
    private List<MenuItem> items;

    public MenuPopupView(@NonNull Context context,List<MenuItem> items,ItemSelectListener listener) {
        super(context);
        this.listener=listener;
        this.items=items;
    }

    private void notifyItemSelected(int position){
        if(listener!=null) listener.onItemSelected( position);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_menu;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rvMenu=findViewById(R.id.rv_menu);
        // Tap handling does not check the item's enabled flag; every row reports its position.
        BaseQuickAdapter adapter=new MenuAdapter(items);
        rvMenu.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onItemClick(baseQuickAdapter, view, i));
    }

    private void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
        // The listener is called only after the close finishes.
        dismissWith(()->notifyItemSelected(position));
    }
}
