/*
 * Multi-type search-result adapter with two item providers. Each row is routed by the type stored
 * on its AlphaListItem.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import list.adapter.ExtensionDestAdapter;
import list.adapter.HighlightCodecAdapter;

public class DestinationSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> {
    public DestinationSearchAdapter() {
        // Both providers are registered here; which one draws a row depends only on that item's
        // type.
        ExtensionDestAdapter extensionAdapter = new ExtensionDestAdapter();
        HighlightCodecAdapter highlightAdapter = new HighlightCodecAdapter();
        addItemProvider(extensionAdapter);
        addItemProvider(highlightAdapter);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // The type comes from the item itself, so setItemType(15) in filterSelection decides how
        // extension results are drawn.
        return data.get(position).getItemType();
    }
}
