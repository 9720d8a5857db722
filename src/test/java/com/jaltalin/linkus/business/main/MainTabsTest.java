package com.jaltalin.linkus.business.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.CustomClipPagerTitleView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testing.AppTestBase;

/** After login each tab of the main screen opens and shows its words: calls, contacts, conference and me. */
public class MainTabsTest extends AppTestBase {

    @Test
    public void eachTabOpensAndShowsItsWords() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));

        // the calls tab opens first: its pages' titles over the call log from the PBX
        assertShows(main, R.id.tab_calls, "Calls", "Voicemail", "All", "Carol White");
        // the extensions page opens on the favourites the PBX keeps for 1001 (two), above the organization
        assertShows(main, R.id.tab_contacts, "Extensions", "Phone Contacts", "Contacts", "Favorites", "(2)");
        assertShows(main, R.id.tab_conference, "No conferences", "Create a conference");
        assertShows(main, R.id.tab_me, "Alice Smith", "Extension: 1001", "Available",
                "Personal Information", "Help & Feedback", "Settings");
    }

    private static void assertShows(Activity main, int tab, String... words) throws InterruptedException {
        main.findViewById(tab).performClick();
        List<String> shown = new ArrayList<>();
        boolean all = waitFor(() -> {
            shown.clear();
            collect(main.findViewById(R.id.main_container), shown);
            for (String word : words) {
                if (!shown.contains(word)) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(((TextView) main.findViewById(tab)).getText() + " tab shows " + shown, all);
    }

    /** The words a user sees: texts of shown views, tab titles included. */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getHeight() > 0 && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof CustomClipPagerTitleView) {
            out.add(((CustomClipPagerTitleView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
