/*
 * Lists contact search results with load-more support; every row is drawn by one item provider
 * built from the search key.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import app.directory.list.ContactsItemAdapter;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class ContactsSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements LoadMoreModule {

    public ContactsSearchAdapter(String mKey) {
        addItemProvider(new ContactsItemAdapter(mKey));
    }

    /**
     * Replaces the whole list through setList rather than appending to it.
     */
    public void setData(ArrayList<AlphaListItem> data) {
        super.setList(data);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Every position maps to type 4, the single view type here, so the provider added in the
        // constructor handles every row.
        return 4;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        // Delegates to the interface's default implementation so the load-more module attaches to
        // this adapter.
        return LoadMoreModule.DefaultImpls.addLoadMoreModule(this, adapter);
    }

}
