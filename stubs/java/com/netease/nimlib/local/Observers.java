package com.netease.nimlib.local;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/** The observers of one kind of event; each event is handed to them on the main thread. */
public class Observers<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<Observer<T>> list = new ArrayList<>();

    public synchronized void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    public void tell(final T event) {
        MAIN.post(() -> {
            List<Observer<T>> copy;
            synchronized (Observers.this) {
                copy = new ArrayList<>(list);
            }
            for (Observer<T> o : copy) {
                o.onEvent(event);
            }
        });
    }

    public synchronized int size() {
        return list.size();
    }
}
