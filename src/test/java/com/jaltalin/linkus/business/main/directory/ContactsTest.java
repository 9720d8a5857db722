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
import org.robolectric.shadows.ShadowToast;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** The PBX's company and personal contacts: the contacts page (J1) and a new contact (J4). */
public class ContactsTest extends AppTestBase {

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
        View row = ((ViewGroup) activity.findViewById(listId)).getChildAt(position);
        android.widget.TextView field = row.findViewById(fieldId);
        field.requestFocus();
        field.setText(text);
    }

    private static Activity newContactScreen() throws InterruptedException {
        Activity main = DirectoryTest.contactsTab();
        main.findViewById(R.id.civ_main_right_toolbar2).performClick();
        return next(main);
    }

    @Test
    public void newPersonalContactFromTheContactsTabIsSavedOnThePbx() throws Exception {
        Activity create = newContactScreen();
        create.findViewById(R.id.tv_personal).performClick();
        typeInRow(create, R.id.rv_field, 0, R.id.tv_value, "Katherine");
        typeInRow(create, R.id.rv_field, 1, R.id.tv_value, "Johnson");
        typeInRow(create, R.id.rv_mobiles, 0, R.id.et_number, "5554001");
        create.findViewById(R.id.civ_normal_right_toolbar).performClick();
        assertTrue(waitFor(() -> pbxContact("Katherine") != null));
        JSONObject saved = pbxContact("Katherine");
        assertEquals("Johnson", saved.getString("last_name"));
        assertEquals("personal", saved.getString("type"));
        assertTrue(saved.getJSONArray("number_list").toJSONString().contains("5554001"));
        assertTrue(waitFor(() -> "Contact added".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void newContactWithoutANumberIsRefused() throws Exception {
        Activity create = newContactScreen();
        create.findViewById(R.id.tv_personal).performClick();
        typeInRow(create, R.id.rv_field, 0, R.id.tv_value, "Nobody");
        create.findViewById(R.id.civ_normal_right_toolbar).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter at least one number", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, pbxContact("Nobody"));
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
        assertTrue(shown, !shown.contains("Marie Curie"));
    }
}
