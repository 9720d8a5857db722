/*
 * Multi-type list adapter over AlphaListItem that registers one provider, CodecAdapter, and routes
 * each row by the type stored on its item.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import list.adapter.CodecAdapter;

public class DestinationOthersAdapter extends BaseProviderMultiAdapter<AlphaListItem> {
    public DestinationOthersAdapter() {
        addItemProvider(new CodecAdapter());
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Each item must carry a type that a registered provider handles.
        return data.get(position).getItemType();
    }
}
