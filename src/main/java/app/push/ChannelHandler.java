package app.push;

/**
 * Receives what a push channel delivers through MessageChannelRegistry.dispatch: the channel
 * (push mode) name and its message, e.g. a new push token.
 */
public interface ChannelHandler {
    void onMessage(String channel, String message);
}
