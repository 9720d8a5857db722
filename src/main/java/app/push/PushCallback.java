/*
 * Receives pushes and expired-login notices forwarded by PushMessageHandler.
 */
package app.push;

import android.content.Context;

public interface PushCallback {

    void onPush(Context context, PushMessage pushMessage);

    void onLoginExpired(Context context, String content);

}
