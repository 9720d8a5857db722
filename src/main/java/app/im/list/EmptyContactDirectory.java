/*
 * Search presenter with no contacts. It starts with an empty list, neither filters nor delays
 * searches, and answers every keyword search with null.
 */
package app.im.list;

import com.jaltalin.linkus.business.main.directory.BaseSearchPresenter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

public class EmptyContactDirectory extends BaseSearchPresenter {


    @Override
    public void initData() {
        allSortModels = new ArrayList<>();
    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }

    @Override
    public boolean isDelaySearch() {
        return false;
    }

    @Override
    public  List<AlphaListItem> searchContactsFromDB(String searchKeyword) {
        // Callers get null, not an empty list.
        return null;
    }
}
