// Stand-in for XPopup (com.github.li-xiaojun:XPopup), class
// com.lxj.xpopup.impl.AttachListPopupView: the list placed at a view that
// XPopup.Builder.asAttachList builds; picking an entry tells the listener and closes the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends AttachPopupView {
    private final int bindLayoutId;
    private final int bindItemLayoutId;
    private String[] data = new String[0];
    private int[] iconIds;
    private OnSelectListener selectListener;

    /** bindLayoutId / bindItemLayoutId replace the list's and the rows' layouts (0 = default). */
    public AttachListPopupView(@NonNull Context context, int bindLayoutId, int bindItemLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        this.bindItemLayoutId = bindItemLayoutId;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId != 0 ? bindLayoutId : R.layout.xpopup_attach_impl_list;
    }

    public AttachListPopupView setStringData(String[] data, int[] iconIds) {
        this.data = data == null ? new String[0] : data;
        this.iconIds = iconIds;
        return this;
    }

    public AttachListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        boolean dark = popupInfo != null && popupInfo.isDarkTheme;
        RecyclerView recyclerView = findViewById(R.id.xpopup_recycler);
        recyclerView.setBackgroundColor(dark ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE);
        TextListAdapter adapter = new TextListAdapter(bindItemLayoutId, data, iconIds,
                dark ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
        adapter.setOnItemClickListener((a, view, position) -> {
            if (selectListener != null) {
                selectListener.onSelect(position, adapter.getItem(position));
            }
            if (popupInfo == null || Boolean.TRUE.equals(popupInfo.autoDismiss)) {
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
