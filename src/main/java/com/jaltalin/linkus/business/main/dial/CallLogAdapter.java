/*
 * Adapter for call log rows, with a single item provider, CallLogItemAdapter, built from the given
 * activity.
 */
package com.jaltalin.linkus.business.main.dial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import app.directory.list.CallLogItemAdapter;

/**
 * CDR Adapter
 */
public class CallLogAdapter extends BaseProviderMultiAdapter<AlphaListItem> {


    public CallLogAdapter(Activity context) {
        addItemProvider(new CallLogItemAdapter(context));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Every position reports type 2, so all rows go to the provider registered for that type.
        return 2;
    }
}
