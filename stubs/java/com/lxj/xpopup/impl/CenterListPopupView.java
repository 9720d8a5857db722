// Stand-in for XPopup (com.github.li-xiaojun:XPopup), class
// com.lxj.xpopup.impl.CenterListPopupView: the centred list XPopup.Builder.asCenterList builds;
// picking an entry tells the listener and closes the popup.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class CenterListPopupView extends CenterPopupView {
    private CharSequence title;
    private String[] data = new String[0];
    private int[] iconIds;
    private OnSelectListener selectListener;

    public CenterListPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_center_impl_list;
    }

    public CenterListPopupView setStringData(CharSequence title, String[] data, int[] iconIds) {
        this.title = title;
        this.data = data == null ? new String[0] : data;
        this.iconIds = iconIds;
        return this;
    }

    public CenterListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        boolean dark = popupInfo != null && popupInfo.isDarkTheme;
        findViewById(R.id.xpopup_list_root).setBackgroundColor(dark ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE);
        TextView titleView = findViewById(R.id.xpopup_tv_title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        titleView.setTextColor(dark ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));

        RecyclerView recyclerView = findViewById(R.id.xpopup_recycler);
        TextListAdapter adapter = new TextListAdapter(0, data, iconIds, dark ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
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
