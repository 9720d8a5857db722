/*
 * Shows a centered popup that lists audio routes and reports the position of the tapped row to an
 * ItemSelectListener. The constructor combines the parallel names, icons and values into SoundItem
 * entries. It marks as selected each entry whose value equals CallManager's current audio route.
 * onCreate hands that list to an AudioAdapter.
 */
package com.jaltalin.linkus.widget.popup.audio;

import android.content.Context;

import androidx.annotation.NonNull;

import app.login.CallManager;

import com.daren.ring.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

import listener.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class AudioPopupView extends CenterPopupView {

    private List<SoundItem> items;
    private ItemSelectListener listener;


    public AudioPopupView(@NonNull Context context, List<String> names, int[] icons, int[] values, ItemSelectListener listener) {
        super(context);

        this.listener = listener;
        items = new ArrayList<>();
        int total = names.size();
        for (int i = 0; i < total; i++) {
            // icons and values are indexed by position in names, so each array must be at least
            // names.size() long. Only the final index gets the last flag: with three names, i == 2
            // is last.
            items.add(new SoundItem(names.get(i), icons[i], values[i] == CallManager.getInstance().getAudioRoute(), i == total - 1, values[i]));
        }
    }

    private void dispatchSelect(int position) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_sound;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        VerticalRecyclerView recyclerView = findViewById(R.id.rv_sound);
        AudioAdapter adapter = new AudioAdapter(items);
        recyclerView.setAdapter(adapter);
        // dispatchSelect runs as the dismiss callback and passes the row position, not the route
        // value. With a null listener, a tap only closes the popup.
        adapter.setOnItemClickListener((adapter1, view, position) -> dismissWith(() -> dispatchSelect(position)));
    }
}
