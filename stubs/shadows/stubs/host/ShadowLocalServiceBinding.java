// Stand-in for the device's binding of the app's own services: on a phone, bindService on one of the
// app's services creates it and hands its onBind binder to the connection; Robolectric's host hands
// null unless told. Likewise a foreground service of the app's own runs from startForegroundService
// (created once, each start delivered) until stopService destroys it; Robolectric only records both.
// Other bindings and services are left to Robolectric.
package stubs.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowLocalServiceBinding extends ShadowContextImpl {

    /** The app's foreground services running, by class name. */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        ComponentName started = super.startForegroundService(intent);
        ComponentName component = intent.getComponent();
        if (component != null && RuntimeEnvironment.getApplication().getPackageName().equals(component.getPackageName())) {
            try {
                Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // a service left running by an earlier app (test) went with its process
                    running.values().removeIf(s -> s.get().getApplication() != RuntimeEnvironment.getApplication());
                    running.computeIfAbsent(cls.getName(), n -> Robolectric.buildService(cls, intent).create())
                            .withIntent(intent).startCommand(0, 1);
                });
            } catch (ClassNotFoundException e) {
                // no such service here: Robolectric's record of the start stands
            }
        }
        return started;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        if (intent.getComponent() != null) {
            String name = intent.getComponent().getClassName();
            new Handler(Looper.getMainLooper()).post(() -> {
                ServiceController<? extends Service> service = running.remove(name);
                if (service != null) {
                    service.destroy();
                }
            });
        }
        return super.stopService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = intent.getComponent();
        if (component == null || !RuntimeEnvironment.getApplication().getPackageName().equals(component.getPackageName())) {
            return super.bindService(intent, connection, flags);
        }
        try {
            Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(cls, intent).create().get();
            IBinder binder = service.onBind(intent);
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(component, binder));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
