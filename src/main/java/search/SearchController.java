package search;

import com.jaltalin.linkus.business.main.directory.BaseSearchPresenter;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import app.login.ConversationManager;

/**
 * Search over the targets a message conversation can be transferred to: extensions (searched
 * anew on each pass by the base class) and, with messaging on, the transfer queues (type 18),
 * which are the fixed part of the list. Phone and third-party contacts are not transfer targets.
 */
public class SearchController extends BaseSearchPresenter {

    @Override
    public List<AlphaListItem> searchContactsFromDB(String keyword) {
        return null;
    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }

    @Override
    public void initData() {
        extensionCount = 0;
        organizationCount = 0;
        mobileCount = 0;
        contactsCount = 0;
        allSortModels = new ArrayList<>();
        if (ConversationManager.getInstance().isMessageFeatureEnabled()) {
            List<AlphaListItem> queues = ConversationManager.getInstance().getTransferQueues();
            if (CollectionUtils.isNotEmpty(queues)) {
                allSortModels.addAll(queues);
            }
        }
    }
}
