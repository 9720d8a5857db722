/*
 * Callbacks for contact changes; each one passes the affected accounts as a list, except the mute
 * change, which names one account.
 */
package com.jaltalin.linkus.im.api.model.contact;

import java.util.List;

/** Told when contacts (friends, black list, mute) change. */
public interface ContactChangedObserver {
    void onAddedOrUpdatedFriends(List<String> accounts);

    void onDeletedFriends(List<String> accounts);

    void onAddUserToBlackList(List<String> accounts);

    void onRemoveUserFromBlackList(List<String> accounts);

    void onMuteChangedList(String account);
}
