/*
 * These tests drive the contacts screens through the UI as extension 1001 and check the stub PBX's
 * "contacts" list for what each action saved. They cover a new company contact and its phonebooks,
 * a contact refused for having no number, the contacts page's count, an edit, a phonebook
 * unticked, an edit refused for having no name, a delete, and a dialled number added to a contact
 * found by search. The helpers open screens in the order a user would: contactDetails, then
 * contactEditor on the details it returns. Saves finish asynchronously, so checks on the PBX and
 * on toasts go through waitFor.
 */
package com.jaltalin.linkus.business.main.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.pbx.Pbx;
import testing.AppTestBase;
import testing.Screen;

/**
 * The PBX's company and personal contacts: the contacts page (J1), their search (J2), a new contact
 * (J4), a contact edited or deleted (J5) and a number added to an existing contact (J6).
 */
public class ContactsTest extends AppTestBase {

    /**
     * Returns the first stub contact, in list order, whose first_name equals the argument, or null
     * if none does. Tests use the null to prove a contact was never saved or was deleted.
     */
    private static JSONObject pbxContact(String firstName) {
        for (Object o : Pbx.list("contacts")) {
            if (firstName.equals(((JSONObject) o).getString("first_name"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Types into the EditText of the list's row at that position. */
    private static void typeInRow(Activity activity, int listId, int position, int fieldId, String text) {
        // getChildAt takes the index of an attached child view, not an adapter position, so only
        // rows that are currently laid out can be reached.
        View row = ((ViewGroup) activity.findViewById(listId)).getChildAt(position);
        android.widget.TextView field = row.findViewById(fieldId);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * The main toolbar's second right action opens the new-contact screen, which next then
     * returns.
     */
    private static Activity newContactScreen(Activity main) {
        main.findViewById(R.id.civ_main_right_toolbar2).performClick();
        return next(main);
    }

    @Test
    public void newCompanyContactFromTheContactsTabIsSavedOnThePbxInTheTickedPhonebook() throws Exception {
        Activity main = DirectoryTest.contactsTab();
        Screen.tapTitle(main, "Contacts");
        Activity create = newContactScreen(main);
        // Picks the company type, which the later assertion on "type" checks.
        create.findViewById(R.id.tv_company).performClick();
        // Rows 0 and 1 of rv_field hold the first and last name, as the saved first_name and
        // last_name show.
        typeInRow(create, R.id.rv_field, 0, R.id.tv_value, "Katherine");
        typeInRow(create, R.id.rv_field, 1, R.id.tv_value, "Johnson");
        typeInRow(create, R.id.rv_mobiles, 0, R.id.et_number, "5554001");
        tap(create, "Suppliers");
        create.findViewById(R.id.civ_normal_right_toolbar).performClick();
        // The save is asynchronous, so the test waits until the stub holds the contact before
        // reading its fields.
        assertTrue(waitFor(() -> pbxContact("Katherine") != null));
        JSONObject saved = pbxContact("Katherine");
        assertEquals("Johnson", saved.getString("last_name"));
        assertEquals("company", saved.getString("type"));
        // Suppliers, ticked, and Everyone, the phonebook that holds every contact
        assertEquals("[1,3]", saved.getString("phonebook_id_list"));
        // Exactly one number is kept: the one typed into the first mobile row.
        assertEquals(1, saved.getJSONArray("number_list").size());
        assertTrue(saved.getJSONArray("number_list").toJSONString().contains("5554001"));
        assertTrue(waitFor(() -> "Contact added".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // the PBX tells the app its contacts changed: the contacts page lists the new one
        assertTrue(Screen.texts(main), waitFor(() -> Screen.texts(main).contains("Katherine Johnson")
                && Screen.texts(main).contains("All|(5)")));
    }

    @Test
    public void newContactWithoutANumberIsRefused() throws Exception {
        Activity create = newContactScreen(DirectoryTest.contactsTab());
        create.findViewById(R.id.tv_personal).performClick();
        typeInRow(create, R.id.rv_field, 0, R.id.tv_value, "Nobody");
        // Saving with a first name but no number must be refused before anything reaches the PBX.
        create.findViewById(R.id.civ_normal_right_toolbar).performClick();
        // The result of this wait is not asserted; if no toast arrived, the next assertion fails
        // and shows the value it got.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter at least one number", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, pbxContact("Nobody"));
        // The screen stays open so the user can still add a number.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void contactsPageListsCompanyAndPersonalContacts() throws Exception {
        Activity main = DirectoryTest.contactsTab();
        testing.Screen.tapTitle(main, "Contacts");
        assertTrue(waitFor(() -> testing.Screen.texts(main).contains("Grace Hopper")));
        String shown = testing.Screen.texts(main);
        assertTrue(shown, shown.contains("All|(4)"));
        assertTrue(shown, shown.contains("Ada Lovelace") && shown.contains("Alan Turing") && shown.contains("Linus Pauling"));
        // Checking for an absent name as well as the present ones makes a page that lists too much
        // fail too.
        assertTrue(shown, !shown.contains("Marie Curie"));
    }

    /** The details of a contact, opened from the contacts page of the main screen. */
    private static Activity contactDetails(Activity main, String name) throws InterruptedException {
        Screen.tapTitle(main, "Contacts");
        // rowOf needs the row to be laid out, so the test waits for the name first.
        waitFor(() -> Screen.texts(main).contains(name));
        // The click goes to the row's cl child, not the row itself.
        Screen.rowOf(main, name).findViewById(R.id.cl).performClick();
        Screen.frames();
        Activity details = next(main);
        // Waiting for the name again on the details screen makes sure its data has loaded before
        // callers read or edit it.
        waitFor(() -> Screen.texts(details).contains(name));
        return details;
    }

    /** The editor of a contact, opened from its details' edit action. */
    private static Activity contactEditor(Activity details) throws InterruptedException {
        // The details screen's edit action has the same id, civ_normal_right_toolbar, as the
        // editor's save action used by the tests below.
        Activity edit = open(details, R.id.civ_normal_right_toolbar);
        // typeInRow reads rows by child index, so the editor's field list must exist and have rows
        // first, or getChildAt would return null.
        waitFor(() -> edit.findViewById(R.id.rv_field) != null
                && ((ViewGroup) edit.findViewById(R.id.rv_field)).getChildCount() > 0);
        return edit;
    }

    @Test
    public void contactEditedFromItsDetailsIsSavedOnThePbx() throws Exception {
        Activity edit = contactEditor(contactDetails(DirectoryTest.contactsTab(), "Linus Pauling"));
        typeInRow(edit, R.id.rv_field, 1, R.id.tv_value, "Pauling Jr");
        edit.findViewById(R.id.civ_normal_right_toolbar).performClick();
        // The PBX is checked rather than the screen, because the edit is only done once the stub
        // holds the new last name.
        assertTrue(waitFor(() -> "Pauling Jr".equals(pbxContact("Linus").getString("last_name"))));
        assertTrue(waitFor(() -> "Done".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Changing only the name must not drop the contact's existing number.
        assertTrue(pbxContact("Linus").getJSONArray("number_list").toJSONString().contains("5552001"));
    }

    @Test
    public void companyContactTakenOutOfAPhonebookLosesItsTag() throws Exception {
        Activity edit = contactEditor(contactDetails(DirectoryTest.contactsTab(), "Alan Turing"));
        // Tapping a ticked phonebook unticks it.
        tap(edit, "Customers");
        edit.findViewById(R.id.civ_normal_right_toolbar).performClick();
        // With Customers unticked, phonebooks 1 and 3 remain.
        assertTrue(waitFor(() -> "[1,3]".equals(pbxContact("Alan").getString("phonebook_id_list"))));
        // After saving, the editor starts the details screen again; next is only called once a
        // started activity is waiting.
        assertTrue(waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null));
        Activity details = next(edit);
        assertTrue(Screen.texts(details), waitFor(() -> Screen.texts(details).contains("Suppliers")
                && !Screen.texts(details).contains("Customers")));
    }

    @Test
    public void editedContactWithoutAnyNameIsRefused() throws Exception {
        Activity edit = contactEditor(contactDetails(DirectoryTest.contactsTab(), "Linus Pauling"));
        // Both name rows are cleared, which is the case the editor refuses.
        typeInRow(edit, R.id.rv_field, 0, R.id.tv_value, "");
        typeInRow(edit, R.id.rv_field, 1, R.id.tv_value, "");
        edit.findViewById(R.id.civ_normal_right_toolbar).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("First name and last name cannot both be empty.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The refused edit leaves the PBX's old last name in place.
        assertEquals("Pauling", pbxContact("Linus").getString("last_name"));
    }

    @Test
    public void contactDeletedFromItsEditorIsGoneFromThePbx() throws Exception {
        Activity main = DirectoryTest.contactsTab();
        Activity details = contactDetails(main, "Linus Pauling");
        Activity edit = contactEditor(details);
        edit.findViewById(R.id.btn_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> pbxContact("Linus") == null));
        assertTrue(waitFor(() -> "Contact deleted".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The details screen behind the editor closes as well.
        assertTrue(waitFor(details::isFinishing));
        // From All|(4), deleting one contact leaves (3).
        assertTrue(Screen.texts(main), waitFor(() -> !Screen.texts(main).contains("Linus Pauling")
                && Screen.texts(main).contains("All|(3)")));
    }

    /** The dial pad's add action for a typed number, then "Add to contacts", "Add to existing contact". */
    private static Activity addToExistingContact(String number) throws InterruptedException {
        // Each call logs in afresh, so the test starts from the dial pad on the main screen.
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        type(main, R.id.widget_dial_input, number);
        // The add action opens a dialog; each following click reads the newest dialog, because
        // each choice opens the next one.
        main.findViewById(R.id.dial_add_contacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add2contacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_to_tv).performClick();
        Activity add = next(main);
        // The picker is only ready once its contact list has loaded.
        waitFor(() -> Screen.texts(add).contains("Linus Pauling"));
        return add;
    }

    @Test
    public void contactSearchFindsAContactByNameAndOpensItWithTheNumber() throws Exception {
        Activity add = addToExistingContact("5553333");
        Activity search = open(add, R.id.ll_search_tv);
        // "Gra" matches Grace Hopper but not Linus Pauling, which the assertion below also checks.
        type(search, R.id.cet_search_toolbar, "Gra");
        assertTrue(Screen.texts(search), DirectoryTest.settleSearch(search, "Grace Hopper"));
        String found = Screen.texts(search);
        // Each result shows its number with its label, here "[Work] 5551001".
        assertTrue(found, found.contains("[Work] 5551001") && !found.contains("Linus Pauling"));

        Screen.rowOf(search, "Grace Hopper").performClick();
        Activity edit = next(search);
        // The editor opens on the picked contact with the dialled number already filled in, and
        // keeps its surname.
        assertTrue(waitFor(() -> Screen.texts(edit).contains("5553333")));
        assertTrue(Screen.texts(edit).contains("Hopper"));
    }
}
