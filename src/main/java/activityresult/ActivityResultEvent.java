package activityresult;

import android.content.Context;

/**
 * Answers or rejects a ringing call (the ring screen's call controller); the call is known by its
 * SDK call id and, to the system's call UI, by its number.
 */
public interface ActivityResultEvent {

    void answer(int callId, String confId, String number);

    void reject(Context context, int callId, String number);
}
