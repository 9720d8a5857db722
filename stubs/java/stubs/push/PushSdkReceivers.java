package stubs.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * What the push SDKs' receiver stand-ins (vivo, Xiaomi) share: the app's subclass is found, as
 * the SDKs find it, by the manifest receiver that handles the intent's action, and a new instance
 * gets each broadcast.
 */
public final class PushSdkReceivers {

    private PushSdkReceivers() {
    }

    /** Hands intent to the app's receiver for it. Returns false when the app declares none. */
    public static boolean broadcast(Context context, Intent intent) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        intent.setPackage(appContext.getPackageName());
        List<ResolveInfo> receivers = appContext.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            return false;
        }
        String name = receivers.get(0).activityInfo.name;
        BroadcastReceiver receiver;
        try {
            receiver = (BroadcastReceiver) Class.forName(name, true, appContext.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create " + name, e);
        }
        receiver.onReceive(appContext, intent);
        return true;
    }
}
