/*
 * Shows a list of MsgTypeItem rows in a bottom popup and reports the tapped position to an
 * ItemSelectListener. The data list is handed straight to a MsgTypeAdapter in onCreate. A tap
 * closes the popup first, and the listener is only told once the dismissal has finished.
 */
package com.jaltalin.linkus.message.msgType;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;

import listener.ItemSelectListener;

import java.util.List;

import com.jaltalin.linkus.libs.utils.ScreenUtils;

public class MsgTypePopupView extends BottomPopupView {

    private ItemSelectListener listener;
    private Context context;
    private List<MsgTypeItem> items;


    public MsgTypePopupView(@NonNull Context context, List<MsgTypeItem> data, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.items = data;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_group;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        VerticalRecyclerView rvGroup = findViewById(R.id.rv_group);
        BaseQuickAdapter adapter = new MsgTypeAdapter(items);
        rvGroup.setAdapter(adapter);

        // notifySelected runs as the dismissWith callback, so the caller acts only after the popup
        // is gone. The reported index is the adapter position within the items list.
        adapter.setOnItemClickListener((adapter1, view, position) -> dismissWith(() -> notifySelected(position)));
    }



    @Override
    protected int getMaxHeight() {
        // Caps the sheet at 70% of the screen height, so a 2000 px screen gives at most 1400 px.
        return (int) (ScreenUtils.getScreenHeight(context) * 0.7f);
    }

    private void notifySelected(int pos) {
        if (listener != null) {
            listener.onItemSelected(pos);
        }
    }
}
