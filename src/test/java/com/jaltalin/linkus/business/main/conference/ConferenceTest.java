package com.jaltalin.linkus.business.main.conference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceInCallFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** L5: conference rooms run by the PBX, as the user meets them. */
public class ConferenceTest extends AppTestBase {

    /** L5: another extension's conference rings; answered, the room shows its members and the PBX has the user in. */
    @Test
    public void aConferenceInviteRingsAndAnsweringJoinsTheRoom() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        String id = Pbx.conferenceInvite("1002", "Weekly", "1003");
        Intent[] call = new Intent[1];
        assertTrue(waitFor(() -> (call[0] = callScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                shadowOf(main).getNextStartedActivity())) != null));
        CallContainerActivity screen = Robolectric.buildActivity(CallContainerActivity.class, call[0]).setup().get();
        assertTrue(waitFor(() -> screen.findViewById(R.id.iv_ring_accept) != null && screen.findViewById(R.id.iv_ring_accept).isShown()));
        screen.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConferenceInCallFragment)));
        assertTrue(waitFor(() -> member(id, "1001") != null && member(id, "1001").getIntValue("status") == 1));
        View room = screen.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(room, text("Weekly")) != null));
        for (String member : new String[]{"Bob Jones", "Carol White", "Alice Smith"}) {
            assertNotNull(member + " in the room", find(room, text(member)));
        }
    }

    private static JSONObject member(String conference, String number) {
        for (Object o : Pbx.list("conferences")) {
            JSONObject c = (JSONObject) o;
            if (conference.equals(c.getString("id"))) {
                for (Object m : c.getJSONArray("members")) {
                    if (number.equals(((JSONObject) m).getString("number"))) {
                        return (JSONObject) m;
                    }
                }
            }
        }
        return null;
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

    private static Predicate<View> text(String text) {
        return v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
