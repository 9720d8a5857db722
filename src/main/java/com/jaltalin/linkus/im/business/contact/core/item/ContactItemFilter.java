package com.jaltalin.linkus.im.business.contact.core.item;

import java.io.Serializable;

/** Picks out rows of the contact selector (left out, or shown disabled): true for a row it applies to. */
public interface ContactItemFilter extends Serializable {
    boolean filter(ContactItem item);
}
