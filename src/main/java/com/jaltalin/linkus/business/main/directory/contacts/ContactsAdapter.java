/*
 * Adapter for the contacts list: every row is drawn by one ContactListAdapter provider, clicks on
 * the R.id.cl child are reported as child clicks, and paging comes from the library's load-more
 * module.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import contacts.adapter.ContactListAdapter;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class ContactsAdapter extends SortAdapter implements LoadMoreModule {

    ContactsAdapter(int type) {
        addItemProvider(new ContactListAdapter(type));
        // ContactsFragment routes child clicks to its selection listener, so this id is what makes
        // a row pickable.
        addChildClickViewIds(R.id.cl);
    }

    @Override
    public int getItemSpan(int position) {
        return 1;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // Delegates to the library's default implementation to attach the load-more module.
        return LoadMoreModule.DefaultImpls.addLoadMoreModule(this, baseQuickAdapter);
    }

    @Override
    public boolean isItemSelectable(int position) {
        // A position is selectable only when it is in range, load more is off, there is no empty
        // view, and the item is a header.
        return position <= getItemCount() && !getLoadMoreModule().isEnableLoadMore() && !hasEmptyView() && position >= 0
                && getItem(position).isHeader();
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Every position reports type 1 whatever the data, so all rows are handled alike.
        return 1;
    }

}
