// Stand-in for a phone's Telecom service asked whether a self-managed app may report a new incoming
// call: a phone permits it for a calling account the app has registered (and not otherwise); Robolectric's
// host has no Telecom service to ask and always refuses. A new incoming call is handed over as a phone
// hands it (a call into the system's Telecom service, which binds the app's ConnectionService on the
// app's main thread), so the app may report it from any thread. Everything else is left to Robolectric.
package stubs.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class ShadowPhoneTelecom extends ShadowTelecomManager {

    @Implementation
    protected boolean isIncomingCallPermitted(PhoneAccountHandle handle) {
        return handle != null && getPhoneAccount(handle) != null;
    }

    @Implementation
    @Override
    protected void addNewIncomingCall(PhoneAccountHandle handle, Bundle extras) {
        new Handler(Looper.getMainLooper()).post(() -> {
            super.addNewIncomingCall(handle, extras);
            // a permitted call goes on to the app's ConnectionService (Robolectric only records it)
            if (isIncomingCallPermitted(handle)) {
                allowIncomingCall(getLastIncomingCall());
            }
        });
    }
}
