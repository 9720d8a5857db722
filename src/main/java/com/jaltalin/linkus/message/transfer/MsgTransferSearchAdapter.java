/*
 * Renders mixed search results: queue rows, extension rows and show-more rows, each through the
 * provider that matches the item's own type. The queue and extension providers are built with
 * true, unlike the false used by the plain list adapters.
 */
package com.jaltalin.linkus.message.transfer;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.business.main.directory.ShowMoreAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import provider.ExtensionItemProvider;
import provider.QueueItemProvider;

public class MsgTransferSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    public MsgTransferSearchAdapter() {
        QueueItemProvider queueProvider = new QueueItemProvider(true);
        ExtensionItemProvider extProvider = new ExtensionItemProvider(true);
        ShowMoreAdapter showAllProvider = new ShowMoreAdapter();
        addItemProvider(queueProvider);
        addItemProvider(extProvider);
        addItemProvider(showAllProvider);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Each row's view type is the AlphaListItem's getType, so the data decides which
        // registered provider draws it.
        return data.get(position).getType();
    }


    /**
     * Replaces the whole list through the library's setList.
     */
    public void setData(@NonNull List<AlphaListItem> data) {
        super.setList(data);
    }
}
