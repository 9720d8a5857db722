// Stand-in for the device's binding of the app's own services: on a phone, bindService on one of the
// app's services creates it and hands its onBind binder to the connection; Robolectric's host hands
// null unless told. Other bindings are left to Robolectric.
package stubs.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowLocalServiceBinding extends ShadowContextImpl {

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
