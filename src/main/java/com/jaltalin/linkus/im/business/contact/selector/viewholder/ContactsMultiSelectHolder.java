/*
 * A contact-picking row holder that always runs in multi-select mode, so each row shows its
 * checkbox.
 */
package com.jaltalin.linkus.im.business.contact.selector.viewholder;

/**
 * Func: 联系人多选 ViewHolder
 */

public class ContactsMultiSelectHolder extends ContactsSelectHolder {

    public ContactsMultiSelectHolder() {
        super(true);
    }
}
