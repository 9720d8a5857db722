package com.jaltalin.linkus.im.business.contact.core.model;

/** A contact of the selector: a buddy (type 1), a team (type 2) or a team member (type 3). */
public interface IContact {
    String getContactId();

    int getContactType();

    String getDisplayName();
}
