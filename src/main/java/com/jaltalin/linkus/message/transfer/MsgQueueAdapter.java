/*
 * Lists queue rows with a single QueueItemProvider built with false; getItemType reports type 18
 * at every position, so each row renders through that provider.
 */
package com.jaltalin.linkus.message.transfer;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import provider.QueueItemProvider;

public class MsgQueueAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    public MsgQueueAdapter() {
        addItemProvider(new QueueItemProvider(false));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // A constant, so the item's own getType is never consulted here.
        return 18;
    }
}
