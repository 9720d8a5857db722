package com.jaltalin.linkus.business.main.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.daren.ring.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testing.AppTestBase;
import testing.Screen;

/**
 * I3: an extension's details, opened from the organization tree: its chat, then a call to its number. In a
 * class of its own: the call leaves work running that would meet the next test's start.
 */
public class ExtensionDetailTest extends AppTestBase {

    @Test
    public void extensionDetailsShowItsNumbersOpenItsChatAndCallIt() throws Exception {
        Activity dave = DirectoryTest.davesDetails();
        String shown = Screen.texts(dave);
        assertTrue(shown, shown.contains("Dave Brown|Support") && shown.contains("1004") && shown.contains("5550004"));
        Screen.rowOf(dave, "1004").findViewById(R.id.iv_tag1).performClick();
        android.content.Intent chat = shadowOf(dave).getNextStartedActivity();
        assertEquals("com.jaltalin.linkus.im.business.session.activity.P2PImActivity", chat.getComponent().getClassName());
        assertEquals("im1004", chat.getStringExtra("account"));
        // The row's icons ignore a second tap within half a second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        Screen.rowOf(dave, "1004").findViewById(R.id.iv_tag2).performClick();
        assertTrue(waitFor(() -> isCallScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                || isCallScreen(shadowOf(dave).getNextStartedActivity())));
    }

    private static boolean isCallScreen(android.content.Intent intent) {
        return intent != null && intent.getComponent() != null
                && com.jaltalin.linkus.business.call.CallContainerActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
