package com.jaltalin.linkus.im.business.contact.core.model;

/** A contact of the selector: a buddy (type 1), a team (type 2) or a team member (type 3). */
public interface IContact {
    int TYPE_BUDDY = 1;
    int TYPE_TEAM = 2;
    int TYPE_TEAM_MEMBER = 3;

    String getContactId();

    int getContactType();

    String getDisplayName();
}
