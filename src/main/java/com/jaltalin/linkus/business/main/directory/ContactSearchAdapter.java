/*
 * Multi-type list adapter for a search results page. It registers one item provider per kind of
 * row and picks the provider for each row from that AlphaListItem's own item type. A searchType of
 * 5 switches the item providers into pagination mode. Load-more support comes from the
 * LoadMoreModule interface.
 */
package com.jaltalin.linkus.business.main.directory;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.conference.item.ConferenceListItem;
import app.directory.list.ContactsItemAdapter;
import app.directory.list.ExtensionItemAdapter;
import app.directory.list.MobileItemAdapter;
import app.im.list.ImGroupAdapter;
import app.im.list.ImSearchMessageAdapter;

import contacts.organization.adapter.OrganizationItemProvider;

import java.util.List;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class ContactSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements LoadMoreModule {

    /**
     * @param searchType 搜索类型，为5时各条目按分页方式展示
     */
    ContactSearchAdapter(AllContactSearchActivity searchActivity, int viewType, int searchType) {
        super();
        // Only searchType 5 turns pagination on; every other value leaves it off for all
        // providers.
        boolean pagination = false;
        if (searchType == 5) {
            pagination = true;
        }
        // viewType is passed on only to the extension, mobile and contacts providers.
        ExtensionItemAdapter extensionItemAdapter = new ExtensionItemAdapter(viewType, pagination);
        addItemProvider(extensionItemAdapter);

        //组织
        OrganizationItemProvider organizationItemProvider = new OrganizationItemProvider(pagination);
        addItemProvider(organizationItemProvider);

        MobileItemAdapter mobileItemAdapter = new MobileItemAdapter(viewType, pagination);
        addItemProvider(mobileItemAdapter);

        ContactsItemAdapter contactsItemAdapter = new ContactsItemAdapter(viewType, pagination);
        addItemProvider(contactsItemAdapter);

        ImGroupAdapter imItemAdapter = new ImGroupAdapter(pagination);
        addItemProvider(imItemAdapter);

        ImSearchMessageAdapter imSearchMessageAdapter = new ImSearchMessageAdapter(pagination);
        addItemProvider(imSearchMessageAdapter);

        MessageSearchAdapter messageSearchAdapter = new MessageSearchAdapter(pagination);
        addItemProvider(messageSearchAdapter);

        ConferenceListItem conferenceListItem = new ConferenceListItem(pagination);
        addItemProvider(conferenceListItem);

        // The last provider gets the search activity itself rather than a pagination flag.
        ShowMoreAdapter showMoreAdapter = new ShowMoreAdapter(searchActivity);
        addItemProvider(showMoreAdapter);

    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        // Kotlin interface default methods are not inherited from Java, so this delegates
        // explicitly to the DefaultImpls implementation.
        return LoadMoreModule.DefaultImpls.addLoadMoreModule(this, adapter);
    }


    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // The row's own item type selects which registered provider draws it.
        int type = data.get(position).getItemType();
        return type;
    }
}
