package app.hook;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

/**
 * Wraps the main thread handler's earlier callback, so it still runs after the queued-work flush
 * for the listed message codes.
 */
public class MessageHandlerHook implements Handler.Callback {

    private Handler.Callback callback;
    private static QueuedWorkCleaner cleaner;

    public MessageHandlerHook(Handler.Callback callbackHandler) {
        this.callback = callbackHandler;
    }

    /**
     * Uses the V26 cleaner from API 26 (O) onward and the V19 cleaner before that. A new cleaner
     * object is made on every call, but the reflected list is kept in static fields.
     */
    private void flushQueuedWork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cleaner = new QueuedWorkV26Cleaner();
        } else {
            cleaner = new QueuedWorkV19Cleaner();
        }
        cleaner.flush();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // clear pending QueuedWork finishers before these messages reach the original callback
        switch (msg.what) {
            case 115: {
                flushQueuedWork();
            }
            break;
            case 116: {
                flushQueuedWork();
            }
            break;
            case 103:
            case 104: {
                flushQueuedWork();
            }
            break;
            case 101:
            case 102: {
                flushQueuedWork();
            }
            break;
            case 137: {
                flushQueuedWork();
            }
            break;
            default:
                break;

        }

        // Returns the wrapped callback's result, or false when there is none, so Handler
        // still runs its own handleMessage unless the callback handled the message.
        if (callback != null) return callback.handleMessage(msg);

        return false;
    }
}
