/*
 * These tests cover the contacts tab as extension 1001: the search of extensions and phone
 * contacts, the organization tree and its departments, the extension list when the PBX turns the
 * tree off and presence changes, the PBX's visibility rules, favourites, an extension's details,
 * the phone's contacts page, and adding a dialled number to the phone's contacts. The
 * package-visible helpers contactsTab, settleSearch and davesDetails are also called from
 * ContactsTest, ContactDetailTest and ExtensionDetailTest, so changing what they return or wait
 * for affects those classes. Changes on the stub PBX side, such as visibility rules, are set up
 * before contactsTab logs in. Changes the tests make during a run, such as turning the
 * organization off or a presence change, are followed by waiting until the open screen shows them.
 */
package com.jaltalin.linkus.business.main.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.daren.ring.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.host.PhoneContacts;
import stubs.pbx.Pbx;
import testing.AppTestBase;
import testing.Screen;

/**
 * The contacts tab: its title and actions, the organization tree (I2), an extension's details and
 * its favourite star (I4), the phone's contacts (K1), a phone contact added to the PBX's contacts
 * (K2), a number added to the phone's contacts (K3) and the search of everything (I5).
 */
public class DirectoryTest extends AppTestBase {

    /** Logs in as 1001, the phone's contacts readable, and opens the contacts tab. */
    static Activity contactsTab() throws InterruptedException {
        // The permission is granted before login, so the phone contacts page and the search can
        // read the phone's contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        main.findViewById(R.id.tab_contacts).performClick();
        waitFor(() -> true);
        return main;
    }

    /** Lets the debounced search (500 ms) and its filter run. */
    static boolean settleSearch(Activity activity, String text) throws InterruptedException {
        // This advances the main looper 600 ms on Robolectric's clock, which is 100 ms past the
        // 500 ms debounce, so the delayed search has run. The wait for the text then covers the
        // filtering; callers assert the boolean it returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return waitFor(() -> Screen.texts(activity).contains(text));
    }

    @Test
    public void contactsTabIsTitledAndSearchFindsExtensionsAndPhoneContacts() throws Exception {
        Activity main = contactsTab();
        assertEquals("Contacts", ((TextView) main.findViewById(R.id.tv_main_toolbar)).getText().toString());

        // The main toolbar's first right action opens the search of everything.
        main.findViewById(R.id.civ_main_right_toolbar).performClick();
        Activity search = next(main);
        // "Al" should match extensions (Alice Smith, Alan Turing) and the phone contact Alicia
        // Keys, whose number is shown with her.
        type(search, R.id.cet_search_toolbar, "Al");
        assertTrue(Screen.texts(search), settleSearch(search, "Alice Smith"));
        String found = Screen.texts(search);
        assertTrue(found, found.contains("Alicia Keys") && found.contains("5553001") && found.contains("Alan Turing"));
        // A missing field would show up as the text "null"; names that don't contain "Al" must be
        // absent.
        assertTrue(found, !found.contains("Bob Jones") && !found.contains("Zed Zero") && !found.contains("null"));
    }

    @Test
    public void organizationTreeShowsDepartmentsAndOpensADepartmentsMembers() throws Exception {
        Activity main = contactsTab();
        Screen.frames();
        String tree = Screen.texts(main);
        // The texts come in screen order: the company, then each department with its member count
        // (Sales 1, Support 4).
        assertTrue(tree, tree.contains("Acme|Sales|(1)|Support|(4)"));
        // The Favorites row counts 2, the same two that favouritesRowOpensTheFavouritesThePbxKeeps
        // expects.
        assertTrue(tree, tree.contains("Favorites|(2)"));

        Screen.tapRow(main, "Support");
        Activity support = next(main);
        assertTrue(waitFor(() -> Screen.texts(support).contains("Dave Brown")));
        assertTrue(Screen.texts(support), Screen.texts(support).contains("Frank Black"));
        // Bob Jones is not in Support, so he must not appear among its members.
        assertTrue(!Screen.texts(support).contains("Bob Jones"));
    }

    @Test
    public void withTheOrganizationTurnedOffTheExtensionListFiltersByGroupAndFollowsPresence() throws Exception {
        Activity main = contactsTab();
        Screen.frames();
        assertTrue(Screen.texts(main).contains("Acme|Sales|(1)|Support|(4)"));
        // An administrator turns the department tree off: the first page becomes the extension
        // list, on the first extension group.
        Pbx.switchOrganization(false);
        // With the tree off, the first page shows the first extension group, Sales, with its count
        // of 2.
        assertTrue(Screen.texts(main), waitFor(() -> Screen.texts(main).contains("Sales|(2)")));
        String sales = Screen.texts(main);
        assertTrue(sales, sales.contains("Alice Smith") && sales.contains("Bob Jones") && !sales.contains("Dave Brown"));

        // More than one ll_header can exist in the view tree; only the one that is shown opens the
        // group choice.
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.ll_header && v.isShown()).performClick();
        Screen.frames();
        tap(main, "Support");
        // The list switches to the picked group, and waits for both its title and a member.
        assertTrue(Screen.texts(main), waitFor(() -> Screen.texts(main).contains("Support|(3)")
                && Screen.texts(main).contains("Carol White")));
        String support = Screen.texts(main);
        assertTrue(support, support.contains("Dave Brown") && !support.contains("Bob Jones"));
        // Carol's presence text is trimmed before comparing, while Dave's is compared exactly.
        assertEquals("[Away]", presenceOf(main, "Carol White").trim());
        assertEquals("[Busy]", presenceOf(main, "Dave Brown"));

        // Carol sets herself to do-not-disturb on another client: her row follows.
        Pbx.changePresence("1003", "do_not_disturb");
        // startsWith allows more text after the state; the row updates without any action in the
        // app.
        assertTrue(waitFor(() -> presenceOf(main, "Carol White").startsWith("[Do not disturb]")));
    }

    private static String presenceOf(Activity activity, String name) {
        return ((TextView) Screen.rowOf(activity, name).findViewById(R.id.alphalist_presence_tv)).getText().toString();
    }

    /**
     * The rule is added to the stub before contactsTab logs in, so the app reads it when it loads
     * the tree.
     */
    @Test
    public void organizationTreeHidesADepartmentThePbxsVisibilityRulesHide() throws Exception {
        // The PBX's administrator hides the Sales department from everyone.
        Pbx.list("visibility").add(com.alibaba.fastjson.JSON.parseObject(
                "{\"pos\":2,\"select_type\":0,\"passive_type\":0,\"passive_list\":[{\"t\":\"o\",\"v\":2}]}"));
        Activity main = contactsTab();
        Screen.frames();
        String tree = Screen.texts(main);
        // Sales disappears entirely and Support stays alone under Acme.
        assertTrue(tree, tree.contains("Acme|Support|(4)") && !tree.contains("Sales"));
    }

    @Test
    public void aVisibilityRuleNamingNobodyLeavesTheRulesAfterItInForce() throws Exception {
        // A rule whose list the administrator emptied, then one that hides Sales.
        Pbx.list("visibility").add(com.alibaba.fastjson.JSON.parseObject(
                "{\"pos\":2,\"select_type\":0,\"passive_type\":0,\"passive_list\":[]}"));
        // The second rule comes after one whose passive_list is empty.
        Pbx.list("visibility").add(com.alibaba.fastjson.JSON.parseObject(
                "{\"pos\":3,\"select_type\":0,\"passive_type\":0,\"passive_list\":[{\"t\":\"o\",\"v\":2}]}"));
        Activity main = contactsTab();
        Screen.frames();
        String tree = Screen.texts(main);
        // The expected tree is the same as with the hiding rule alone, so the empty rule does not
        // stop the later one from applying.
        assertTrue(tree, tree.contains("Acme|Support|(4)") && !tree.contains("Sales"));
    }

    @Test
    public void favouritesRowOpensTheFavouritesThePbxKeeps() throws Exception {
        Activity main = contactsTab();
        Screen.frames();
        Screen.tapRow(main, "Favorites");
        Activity favourites = next(main);
        assertTrue(Screen.texts(favourites), waitFor(() -> Screen.texts(favourites).contains("Bob Jones")));
        String shown = Screen.texts(favourites);
        // Only the favourites are listed; Dave Brown is an extension but not one of them.
        assertTrue(shown, shown.contains("Carol White") && !shown.contains("Dave Brown"));
    }

    @Test
    public void extensionDetailsTextTheMobileAndMailTheExtension() throws Exception {
        Activity dave = davesDetails();
        // iv_tag1 on the mobile number's row starts a message intent whose data ends with that
        // number.
        Screen.rowOf(dave, "5550004").findViewById(R.id.iv_tag1).performClick();
        android.content.Intent sms = shadowOf(dave).getNextStartedActivity();
        assertTrue(String.valueOf(sms), sms != null && String.valueOf(sms.getData()).endsWith("5550004"));
        androidx.recyclerview.widget.RecyclerView list = dave.findViewById(R.id.vrv_ext_detail);
        // The e-mail row is last, so the list is scrolled to it to get it laid out before rowOf
        // looks for it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screen.frames();
        // On the e-mail row, iv_tag2 starts an ACTION_SENDTO intent with a mailto URI.
        Screen.rowOf(dave, "dave@acme.example").findViewById(R.id.iv_tag2).performClick();
        android.content.Intent mail = shadowOf(dave).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:dave@acme.example", String.valueOf(mail.getData()));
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
        // The details are ready once the extension number 1004 is shown.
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
        // No text on the phone contacts page may contain an empty pair of parentheses.
        assertTrue(shown, !shown.contains("()"));
    }

    @Test
    public void phoneContactsDetailsAddItToThePbxsPersonalContacts() throws Exception {
        Activity main = contactsTab();
        Screen.tapTitle(main, "Phone Contacts");
        waitFor(() -> Screen.texts(main).contains("Alicia Keys"));
        Screen.rowOf(main, "Alicia Keys").findViewById(R.id.cl).performClick();
        Screen.frames();
        Activity alicia = next(main);
        assertTrue(waitFor(() -> Screen.texts(alicia).contains("5553001")));
        assertTrue(Screen.texts(alicia), Screen.texts(alicia).contains("Alicia Keys"));

        // Phone-contact details offer the action that copies the contact to the PBX.
        assertTrue(Screen.texts(alicia), Screen.texts(alicia).contains("Add to Contacts"));
        alicia.findViewById(R.id.tv_add2contacts).performClick();
        Activity create = next(alicia);
        create.findViewById(R.id.tv_personal).performClick();
        // The count is taken right before saving, so the +1 below counts this save alone.
        int contacts = Pbx.list("contacts").size();
        create.findViewById(R.id.civ_normal_right_toolbar).performClick();
        assertTrue(waitFor(() -> "Contact added".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        assertEquals(contacts + 1, Pbx.list("contacts").size());
        // The new entry is found by its number, because that is the one field known to come from
        // the phone contact.
        assertEquals("Alicia Keys", pbxContactWithNumber("5553001").getString("first_name"));
        // a personal contact is in no company phonebook, and keeps only her number
        assertEquals("[]", pbxContactWithNumber("5553001").getString("phonebook_id_list"));
        assertEquals(1, pbxContactWithNumber("5553001").getJSONArray("number_list").size());
    }

    private static com.alibaba.fastjson.JSONObject pbxContactWithNumber(String number) {
        // The scan runs over toArray(), a copy of the stub's list. A contact matches if the JSON
        // text of its number_list contains the number, so a longer number that contains it also
        // matches. Entries without a number_list are skipped, the first match in list order is
        // returned, and null means none matched.
        for (Object o : stubs.pbx.Pbx.list("contacts").toArray()) {
            com.alibaba.fastjson.JSONObject c = (com.alibaba.fastjson.JSONObject) o;
            if (c.getJSONArray("number_list") != null && c.getJSONArray("number_list").toJSONString().contains(number)) {
                return c;
            }
        }
        return null;
    }

    /** The dial pad's add action for a typed number, then "Add to mobile contacts" and the given choice. */
    private static Activity addToPhoneContacts(String number, int choice) throws InterruptedException {
        // The permission is granted before login, so the picker and search can read the phone's
        // contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        type(main, R.id.widget_dial_input, number);
        main.findViewById(R.id.dial_add_contacts).performClick();
        // The first dialog offers "Add to mobile contacts"; the second dialog then offers the
        // choice given by the caller.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_add2mobile).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // main is returned because one choice opens a picker, which callers get with next, and the
        // other only starts an intent, which callers read from main's shadow.
        return main;
    }

    @Test
    public void dialledNumberIsAddedToAPhoneContactPickedFromTheListInThePhonesContactsApp() throws Exception {
        Activity add = next(addToPhoneContacts("5553333", R.id.add_to_tv));
        assertTrue(waitFor(() -> Screen.texts(add).contains("Alicia Keys")));
        Screen.rowOf(add, "Alicia Keys").findViewById(R.id.cl).performClick();
        // Picking from the list does not save in the app; it starts the phone's contacts app to
        // edit that contact, with the number in the PHONE extra.
        android.content.Intent edit = shadowOf(add).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.contacts/contacts/7", String.valueOf(edit.getData()));
        assertEquals("5553333", edit.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
        // The picker closes once it has handed the number over.
        assertTrue(add.isFinishing());
    }

    @Test
    public void dialledNumberIsSavedToAPhoneContactFoundBySearch() throws Exception {
        Activity add = next(addToPhoneContacts("5553333", R.id.add_to_tv));
        Activity search = open(add, R.id.ll_search_tv);
        type(search, R.id.cet_search_toolbar, "Zed");
        assertTrue(Screen.texts(search), settleSearch(search, "Zed Zero"));
        assertTrue(Screen.texts(search), !Screen.texts(search).contains("Alicia Keys"));
        // Picking a search result writes the number straight into the phone contact, with no edit
        // intent.
        Screen.rowOf(search, "Zed Zero").performClick();
        assertTrue(waitFor(() -> PhoneContacts.numbersOf(8).contains("5553333")));
        // The contact's existing number is kept, and the new one comes after it.
        assertEquals(java.util.Arrays.asList("5553002", "5553333"), PhoneContacts.numbersOf(8));
        // Both the search screen and the picker behind it close.
        assertTrue(waitFor(search::isFinishing) && add.isFinishing());
    }

    @Test
    public void dialledNumberOpensANewPhoneContactInThePhonesContactsApp() throws Exception {
        Activity main = addToPhoneContacts("5553333", R.id.add_new_tv);
        // This choice opens no screen of the app; main starts ACTION_INSERT with the number in the
        // PHONE extra.
        android.content.Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_INSERT, insert.getAction());
        assertEquals("5553333", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
    }
}
