package stubs.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;
import java.util.function.Consumer;

/**
 * What the push SDKs' messaging-service stand-ins (Firebase, Honor, HMS) share: the app's
 * subclass is found, as the SDKs find it, by the manifest service that handles the SDK's action;
 * it is created, given the application context and handed a message or a new token, then
 * destroyed.
 */
public abstract class PushSdkService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs call on the app's service for action. Returns false when the app declares none. */
    protected static <S extends PushSdkService> boolean runService(Context context, String action, Class<S> type, Consumer<S> call) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(action).setPackage(appContext.getPackageName());
        List<ResolveInfo> services = appContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return false;
        }
        S service;
        try {
            service = type.cast(Class.forName(services.get(0).serviceInfo.name, true,
                    appContext.getClassLoader()).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create " + services.get(0).serviceInfo.name, e);
        }
        service.attachBaseContext(appContext);
        service.onCreate();
        try {
            call.accept(service);
        } finally {
            service.onDestroy();
        }
        return true;
    }
}
