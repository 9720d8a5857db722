package com.jaltalin.linkus.business.main.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.daren.ring.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testing.AppTestBase;
import testing.PhoneContacts;
import testing.Screen;

/** The contacts tab: its title and actions, and the search of everything (I5). */
public class DirectoryTest extends AppTestBase {

    /** Logs in as 1001 with two phone contacts on the phone, and opens the contacts tab. */
    static Activity contactsTab() throws InterruptedException {
        PhoneContacts.install(new Object[]{7L, "Alicia Keys", "5553001", Phone.TYPE_MOBILE},
                new Object[]{8L, "Zed Zero", "5553002", Phone.TYPE_HOME});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        main.findViewById(R.id.tab_contacts).performClick();
        waitFor(() -> true);
        return main;
    }

    /** Lets the debounced search (500 ms) and its filter run. */
    static boolean settleSearch(Activity activity, String text) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return waitFor(() -> Screen.texts(activity).contains(text));
    }

    @Test
    public void contactsTabIsTitledAndSearchFindsExtensionsAndPhoneContacts() throws Exception {
        Activity main = contactsTab();
        assertEquals("Contacts", ((TextView) main.findViewById(R.id.tv_main_toolbar)).getText().toString());

        main.findViewById(R.id.civ_main_right_toolbar).performClick();
        Activity search = next(main);
        type(search, R.id.cet_search_toolbar, "Ali");
        assertTrue(Screen.texts(search), settleSearch(search, "Alice Smith"));
        assertTrue(Screen.texts(search), Screen.texts(search).contains("Alicia Keys"));
        assertTrue(!Screen.texts(search).contains("Bob Jones"));
    }
}
