/*
 * Lets one search-result list mix several kinds of contact rows. The constructor registers one
 * item provider per row kind: extension, mobile contact, phone book, external number and a
 * show-more row. Each provider gets the same select mode, request code and remote-search flag. For
 * every position, getItemType reads the row's own type, and the base adapter uses it to pick the
 * provider that draws that row. Load-more support is attached through LoadMoreModule's default
 * implementation.
 */
package com.jaltalin.linkus.business.main.conference;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import items.ExtensionContactItem;
import app.conference.item.ExternalNumberItem;
import app.conference.item.MobileContactItem;
import items.PhoneBookItem;

import com.jaltalin.linkus.business.main.directory.ShowMoreAdapter;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

/**
 * Multi-type list: each row is drawn by the provider whose type matches the row's
 * AlphaListItem.getItemType().
 */
public class CContactSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements LoadMoreModule {

    /**
     * requestCode is forwarded as-is to every provider. CContactSearchResultFragment passes its
     * search type here, so each provider knows which tab it draws for.
     */
    public CContactSearchAdapter(boolean multiSelectMode, int requestCode, boolean enableRemoteSearch) {
        super();
        ExtensionContactItem extensionContactItem = new ExtensionContactItem(requestCode, multiSelectMode, enableRemoteSearch);
        MobileContactItem contactItem = new MobileContactItem(requestCode, multiSelectMode, enableRemoteSearch);
        PhoneBookItem phoneContactItem = new PhoneBookItem(requestCode, multiSelectMode, enableRemoteSearch);
        ExternalNumberItem externalNumberItem = new ExternalNumberItem(requestCode, multiSelectMode, enableRemoteSearch);
        ShowMoreAdapter showMoreAdapter = new ShowMoreAdapter();

        // Registration order is not used for lookup. The base adapter matches a row to a provider
        // by item type, so each provider's type must equal the getItemType value of the rows it
        // draws.
        this.addItemProvider(extensionContactItem);
        this.addItemProvider(contactItem);
        this.addItemProvider(phoneContactItem);
        this.addItemProvider(externalNumberItem);
        this.addItemProvider(showMoreAdapter);
    }

    /**
     * Delegates to the library's default so getLoadMoreModule can create the module used for
     * paging remote results.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter baseQuickAdapter) {
        return LoadMoreModule.DefaultImpls.addLoadMoreModule(this, baseQuickAdapter);
    }

    /**
     * The row's own type decides the provider. A list may therefore mix kinds, as the all-results
     * tab does with show-more rows.
     */
    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        AlphaListItem contactItem = data.get(position);
        return contactItem.getItemType();
    }

    /**
     * Replaces the whole list through setList. Callers still call notifyDataSetChanged afterwards.
     */
    public void setData(@NonNull List<AlphaListItem> list) {
        super.setList(list);
    }
}
