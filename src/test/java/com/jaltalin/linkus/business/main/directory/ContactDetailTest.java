package com.jaltalin.linkus.business.main.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.daren.ring.R;

import org.junit.Test;

import testing.AppTestBase;

/**
 * J3: a PBX contact's details, opened from the contacts page, starred and unstarred, and a call to one of its numbers. In
 * a class of its own: the call leaves work running that would meet the next test's start.
 */
public class ContactDetailTest extends AppTestBase {

    @Test
    public void contactDetailsShowTheNumbersStarTheContactAndCallOne() throws Exception {
        Activity main = DirectoryTest.contactsTab();
        testing.Screen.tapTitle(main, "Contacts");
        waitFor(() -> testing.Screen.texts(main).contains("Grace Hopper"));
        testing.Screen.rowOf(main, "Grace Hopper").findViewById(R.id.cl).performClick();
        testing.Screen.frames();
        Activity grace = next(main);
        assertTrue(waitFor(() -> testing.Screen.texts(grace).contains("5551001")));
        String shown = testing.Screen.texts(grace);
        assertTrue(shown, shown.contains("Grace Hopper") && shown.contains("Navy Labs") && shown.contains("5559001"));
        androidx.recyclerview.widget.RecyclerView numbers = grace.findViewById(R.id.rv_numbers);
        numbers.scrollToPosition(numbers.getAdapter().getItemCount() - 1); // the user scrolls down to her e-mail
        testing.Screen.frames();
        assertTrue(testing.Screen.texts(grace), testing.Screen.texts(grace).contains("grace@navy.example"));
        assertEquals(android.view.View.GONE, grace.findViewById(R.id.ll_remark).getVisibility()); // she has no remark
        grace.findViewById(R.id.civ_star).performClick();
        assertTrue(waitFor(() -> "[1]".equals(String.valueOf(stubs.pbx.Pbx.list("contacts").getJSONObject(0).get("favorite_of")))));
        assertTrue(waitFor(() -> "Added to favorites".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())))); // shown once the PBX has answered
        grace.findViewById(R.id.civ_star).performClick();
        assertTrue(waitFor(() -> "[]".equals(String.valueOf(stubs.pbx.Pbx.list("contacts").getJSONObject(0).get("favorite_of")))));
        assertTrue(waitFor(() -> "Removed from favorites".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())))); // shown once the PBX has answered
        grace.findViewById(R.id.tv_add2contacts).performClick(); // "Add to Personal Contacts": a copy of hers of 1001's
        assertTrue(waitFor(() -> "Contact added".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        assertEquals(1, stubs.pbx.Pbx.list("contacts").stream().filter(o -> "personal".equals(((com.alibaba.fastjson.JSONObject) o).getString("type"))
                && "Grace".equals(((com.alibaba.fastjson.JSONObject) o).getString("first_name"))
                && ((com.alibaba.fastjson.JSONObject) o).getIntValue("owner") == 1).count());
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        ((ViewGroup) grace.findViewById(R.id.rv_numbers)).getChildAt(0).findViewById(R.id.iv_tag2).performClick();
        assertTrue(waitFor(() -> isCallScreen(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity())
                || isCallScreen(shadowOf(grace).getNextStartedActivity())));
    }

    private static boolean isCallScreen(android.content.Intent intent) {
        return intent != null && intent.getComponent() != null
                && com.jaltalin.linkus.business.call.CallContainerActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
