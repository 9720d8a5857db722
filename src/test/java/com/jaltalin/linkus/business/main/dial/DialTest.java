package com.jaltalin.linkus.business.main.dial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.daren.ring.R;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testing.AppTestBase;

/** D1: dial an extension from the dial pad; the PBX rings it and the call screen opens. */
public class DialTest extends AppTestBase {

    @Test
    public void dialingFromThePadOpensTheCallScreen() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        DialPadLayout pad = main.findViewById(R.id.dial_pad_layout);
        // The user has allowed the phone, microphone and Bluetooth permissions the call asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        pad.setInputNumber("1002");
        main.findViewById(R.id.tab_dial_call_iv).performClick();
        assertTrue(waitFor(() -> isCallScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                || isCallScreen(shadowOf(main).getNextStartedActivity())));
    }

    private static boolean isCallScreen(Intent intent) {
        return intent != null && intent.getComponent() != null
                && CallContainerActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
