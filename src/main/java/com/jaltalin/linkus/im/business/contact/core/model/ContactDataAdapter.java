/*
 * Backs an Android list of contact rows. setItems replaces the rows and redraws; getView builds or
 * reuses a row holder from the factory and refreshes it with the row's item; isEnabled asks the
 * disable filter whether a row can be tapped. Each holder travels with its view as the view's tag,
 * so a recycled view brings its own holder back.
 */
package com.jaltalin.linkus.im.business.contact.core.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltalin.linkus.im.business.contact.core.item.ContactItem;
import com.jaltalin.linkus.im.business.contact.core.item.ContactItemFilter;
import com.jaltalin.linkus.im.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A list of contacts, each row shown by a holder the factory makes; rows the disable filter picks are disabled. */
public class ContactDataAdapter extends BaseAdapter {
    private final List<ContactItem> items = new ArrayList<>();
    private final Supplier<? extends AbsContactViewHolder<ContactItem>> holderFactory;
    private ContactItemFilter disableFilter;

    public ContactDataAdapter(Supplier<? extends AbsContactViewHolder<ContactItem>> holderFactory) {
        this.holderFactory = holderFactory;
    }

    /**
     * The given list is copied, so later changes to it are not seen here; null leaves the adapter
     * empty.
     */
    public void setItems(List<ContactItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The filter is read on each isEnabled call; setting it does not by itself ask the list to
     * redraw.
     */
    public void setDisableFilter(ContactItemFilter disableFilter) {
        this.disableFilter = disableFilter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row order, not the contact.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // With no filter every row is enabled; a row the filter returns true for is disabled.
        return disableFilter == null || !disableFilter.filter(items.get(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactViewHolder<ContactItem> holder;
        // A new row view gets its holder from the factory, and create stores that holder as the
        // tag that is read back below when the view is recycled.
        if (convertView == null) {
            holder = holderFactory.get();
            convertView = holder.create(parent.getContext());
        } else {
            holder = (AbsContactViewHolder<ContactItem>) convertView.getTag();
        }
        holder.refresh(this, position, items.get(position));
        return convertView;
    }
}
