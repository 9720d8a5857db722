package com.jaltalin.linkus.business.call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jaltalin.linkus.business.call.ring.RingFragment;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** E1: a call from another extension, raised by the PBX through the SDK's callback, rings on the call screen. */
public class IncomingCallTest extends AppTestBase {

    @Test
    public void anIncomingCallOpensTheCallScreen() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        Pbx.incomingCall("1002", "Bob Jones");
        Intent[] call = new Intent[1];
        assertTrue(waitFor(() -> (call[0] = callScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                shadowOf(main).getNextStartedActivity())) != null));

        CallContainerActivity screen = Robolectric.buildActivity(CallContainerActivity.class, call[0]).setup().get();
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RingFragment)));
    }

    private static Intent callScreen(Intent... intents) {
        for (Intent intent : intents) {
            if (intent != null && intent.getComponent() != null
                    && CallContainerActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
