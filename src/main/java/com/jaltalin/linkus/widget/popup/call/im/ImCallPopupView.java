/*
 * Shows a bottom sheet of call menu entries and reports the tapped position to an
 * ItemSelectListener. The caller supplies the finished CallMenuItem list. onCreate styles the
 * title with the shared typeface, binds the list through an ImCallAdapter, and wires clicks so the
 * popup dismisses before notifying. The sheet's height is capped at a share of the screen.
 */
package com.jaltalin.linkus.widget.popup.call.im;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;

import listener.ItemSelectListener;

import java.util.List;

public class ImCallPopupView extends BottomPopupView {

    private Context context;
    private List<CallMenuItem> items;
    private ItemSelectListener listener;

    public ImCallPopupView(@NonNull Context context, List<CallMenuItem> items, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void dispatchSelect(int index) {
        if (this.listener != null) {
            this.listener.onItemSelected(index);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_im_call;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView tvMenuTitle = findViewById(R.id.tv_title);
        tvMenuTitle.setTypeface(CollectionUtils.getTypeface());

        VerticalRecyclerView recyclerView = findViewById(R.id.rv);
        ImCallAdapter adapter = new ImCallAdapter(items);
        recyclerView.setAdapter(adapter);
        // dispatchSelect runs as the dismiss callback, so the listener receives the position while
        // the popup is closing. A null listener makes a tap only dismiss.
        adapter.setOnItemClickListener((adapter1, view, position) -> dismissWith(() -> dispatchSelect(position)));
    }

    @Override
    protected int getMaxHeight() {
        // Caps the sheet at 70% of the screen height, truncated to an int: a 2000 px screen gives
        // 1400 px.
        int height = (int) (ScreenUtils.getScreenHeight(context) * 0.7f);
        return height;
    }

}
