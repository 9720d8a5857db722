/*
 * A process-wide list of observers that are told when a session's messages are cleared;
 * registering the same observer twice keeps one entry.
 */
package com.jaltalin.linkus.im.business.session.helper;

import java.util.ArrayList;
import java.util.List;

/** Tells the open message lists that a session's messages were cleared. */
public class MessageListPanelHelper {
    private static final MessageListPanelHelper INSTANCE = new MessageListPanelHelper();
    private final List<LocalMessageObserver> observers = new ArrayList<>();

    public interface LocalMessageObserver {
        void onClearMessages(String account);
    }

    public static MessageListPanelHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void registerObserver(LocalMessageObserver observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void notifyClearMessages(String account) {
        List<LocalMessageObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        // Observers are called outside the lock on a copy, so one may unregister itself or others
        // during the call without disturbing the loop; calls run on the caller's thread.
        for (LocalMessageObserver o : copy) {
            o.onClearMessages(account);
        }
    }
}
