/*
 * Configures the contact search adapter for conference picking by returning false from its hooks
 * for loading mobile contacts, filtering contacts and delaying search; initData only defers to the
 * base class.
 */
package app.conference;

import com.jaltalin.linkus.business.main.conference.ContactSearchAdapter;

public class ConferenceContactPicker extends ContactSearchAdapter {

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public boolean shouldLoadMobileContacts() {
        return false;
    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }

    @Override
    public boolean isDelaySearch() {
        return false;
    }


}
