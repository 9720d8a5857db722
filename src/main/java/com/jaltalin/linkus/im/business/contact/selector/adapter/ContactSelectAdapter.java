/*
 * Adds selection to the contact list. Selected rows are remembered by contact id, so a selection
 * follows the contact, not its position, when the rows are replaced.
 */
package com.jaltalin.linkus.im.business.contact.selector.adapter;

import com.jaltalin.linkus.im.business.contact.core.item.ContactItem;
import com.jaltalin.linkus.im.business.contact.core.model.ContactDataAdapter;
import com.jaltalin.linkus.im.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

/** A contact list whose rows can be selected (by contact id). */
public class ContactSelectAdapter extends ContactDataAdapter {
    /**
     * Insertion order is kept, and selecting the same contact twice keeps one entry.
     */
    private final Set<String> selected = new LinkedHashSet<>();

    public ContactSelectAdapter(Supplier<? extends AbsContactViewHolder<ContactItem>> holderFactory) {
        super(holderFactory);
    }

    public boolean isSelected(int position) {
        return selected.contains(getItem(position).getContact().getContactId());
    }

    public void selectItem(int position) {
        selected.add(getItem(position).getContact().getContactId());
        // Redraws so the row holders can show the new selection.
        notifyDataSetChanged();
    }
}
