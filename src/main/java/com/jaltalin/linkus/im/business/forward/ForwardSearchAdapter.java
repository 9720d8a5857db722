/*
 * Multi-type adapter for forward search results. The type stored on each item picks the provider
 * that binds it: type 0 for extensions and type 1 for group chats.
 */
package com.jaltalin.linkus.im.business.forward;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.ArrayList;
import java.util.List;

public class ForwardSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    public ForwardSearchAdapter() {
        super();
        ForwardExtItemProvider extItemProvider = new ForwardExtItemProvider();
        ForwardGroupItemProvider groupItemProvider = new ForwardGroupItemProvider();
        // The raw casts let providers typed on Object be registered on an adapter typed on
        // AlphaListItem.
        addItemProvider((BaseItemProvider) extItemProvider);
        addItemProvider((BaseItemProvider) groupItemProvider);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Only types 0 and 1 have a registered provider here. Items of any other type, such as the
        // type 2 used for recent contacts, have no provider to bind them.
        return data.get(position).getItemType();
    }

    public void setData(ArrayList<AlphaListItem> data) {
        super.setList(data);
    }
}
