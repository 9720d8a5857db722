/*
 * Feeds call-history rows to a RecyclerView. The constructor registers a single
 * InCallHistoryItemProvider built with the activity and callType. getItemType reports type 2 for
 * every position, so every row is bound by the provider registered for type 2.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import provider.InCallHistoryItemProvider;

/**
 * Adapter 用于显示所有/未接通话记录列表
 */
public class InCallHistoryAdapter extends BaseProviderMultiAdapter<AlphaListItem> {
    InCallHistoryAdapter(Activity activity, int callType) {
        addItemProvider(new InCallHistoryItemProvider(activity, callType));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> list, int position) {
        return 2;
    }
}
