package com.jaltalin.linkus.business.call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** E1: a call from another extension, raised by the PBX through the SDK's callback, opens the ring screen. */
public class IncomingCallTest extends AppTestBase {

    @Test
    public void anIncomingCallOpensTheCallScreen() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        Pbx.incomingCall("1002", "Bob Jones");
        assertTrue(waitFor(() -> isCallScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                || isCallScreen(shadowOf(main).getNextStartedActivity())));
    }

    private static boolean isCallScreen(Intent intent) {
        return intent != null && intent.getComponent() != null
                && CallContainerActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
