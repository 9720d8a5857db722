/*
 * Keeps one static channel-to-handler map, shared by every subclass and created on the first
 * register. dispatch forwards a message only when the map is non-empty, contains the channel and
 * the message is non-empty; otherwise it returns silently. Subclasses supply init and release.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.jaltalin.linkus.libs.utils.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageChannelRegistry {

    protected static Map<String, ChannelHandler> handlers;

    public static void clearHandlers() {
        if (CollectionUtils.isNotEmpty(handlers)) {
            handlers.clear();
        }
    }

    public static void dispatch(String channel, String message) {

        if (!CollectionUtils.isNotEmpty(handlers)) {
            return;
        }

        if (!handlers.containsKey(channel)) {
            return;
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        handlers.get(channel).onMessage(channel, message);

    }

    public abstract void init(Context context);

    public abstract void release(Context context);

    public void register(String channel, ChannelHandler handler) {

        if (handlers == null)
            handlers = new HashMap<>();

        // Registering a channel again replaces its earlier handler.
        handlers.put(channel, handler);
    }

}
