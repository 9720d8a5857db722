package msgnotify;

/**
 * Told whether a change of the message-notification settings was applied.
 */
public abstract class MsgNotifyListener {
    public abstract void onFailure();

    public abstract void onSuccess();
}
