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

/**
 * The contacts tab: its title and actions, the organization tree (I2), an extension's details and
 * its favourite star (I4), the phone's contacts (K1) and the search of everything (I5).
 */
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

    @Test
    public void organizationTreeShowsDepartmentsAndOpensADepartmentsMembers() throws Exception {
        Activity main = contactsTab();
        Screen.frames();
        String tree = Screen.texts(main);
        assertTrue(tree, tree.contains("Acme|Sales|(1)|Support|(4)"));
        assertTrue(tree, tree.contains("Favorites|(2)"));

        Screen.tapRow(main, "Support");
        Activity support = next(main);
        assertTrue(waitFor(() -> Screen.texts(support).contains("Dave Brown")));
        assertTrue(Screen.texts(support), Screen.texts(support).contains("Frank Black"));
        assertTrue(!Screen.texts(support).contains("Bob Jones"));
    }

    /** Dave Brown's details, opened from the Support department of the organization tree. */
    static Activity davesDetails() throws InterruptedException {
        Activity main = contactsTab();
        Screen.frames();
        Screen.tapRow(main, "Support");
        Activity support = next(main);
        waitFor(() -> Screen.texts(support).contains("Dave Brown"));
        Screen.tapRow(support, "Dave Brown");
        Activity dave = next(support);
        waitFor(() -> Screen.texts(dave).contains("1004"));
        return dave;
    }

    @Test
    public void starringAnExtensionMakesItAFavouriteOnThePbx() throws Exception {
        Activity dave = davesDetails();
        dave.findViewById(R.id.civ_star).performClick();
        assertTrue(waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).equals("Added to favorites")));
        // The PBX now lists Dave among Alice's favourites: the app's next sync reads three.
        app.login.FavoriteManager.getInstance().syncFavorites();
        assertEquals(3, app.login.FavoriteManager.getInstance().getFavoriteCount());
    }

    @Test
    public void phoneContactsPageListsThePhonesContacts() throws Exception {
        Activity main = contactsTab();
        Screen.tapTitle(main, "Phone Contacts");
        assertTrue(waitFor(() -> Screen.texts(main).contains("Alicia Keys")));
        String shown = Screen.texts(main);
        assertTrue(shown, shown.contains("Zed Zero"));
        assertTrue(shown, !shown.contains("()"));
    }
}
