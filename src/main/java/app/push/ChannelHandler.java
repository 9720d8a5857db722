package app.push;

/**
 * Receives what a push channel reports through MessageChannelRegistry.dispatch: the channel name
 * (push mode, e.g. "firebase" or "huawei") and its message, the channel's push token.
 */
public interface ChannelHandler {

    void onMessage(String channel, String message);
}
