package search;

import android.text.TextUtils;

import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;

import app.login.ConversationManager;
import log.Logger;

/**
 * Searches the message conversations a message can be forwarded to. Each filter call asks the
 * server for the conversations matching the keyword and gives the matches (rows holding a
 * ConversationVo) to the listener on the main thread; an empty keyword gives no matches.
 */
public class SearchHelper {
    private FilterCompleteListener listener;
    private int searchGeneration;

    public void setOnFilterCompleteListener(FilterCompleteListener listener) {
        this.listener = listener;
    }

    public void filter(String keyword) {
        final int generation = ++searchGeneration;
        if (TextUtils.isEmpty(keyword)) {
            deliver(new ArrayList<>());
            return;
        }
        new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected List<AlphaListItem> doInBackground(Void... voids) {
                ResultModel resultModel = ConversationManager.getInstance().searchContacts(keyword, true);
                Logger.debug("forward search keyword=%s code=%d", keyword, resultModel.getCode());
                if (resultModel.isSuccess() && resultModel.getObject() != null) {
                    return (List<AlphaListItem>) resultModel.getObject();
                }
                return new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> matches) {
                if (generation == searchGeneration) {
                    deliver(matches);
                }
            }
        }.executeParallel();
    }

    private void deliver(List<AlphaListItem> matches) {
        if (listener != null) {
            listener.filterComplete(new SearchResult(matches, 0, matches.size(), true));
        }
    }
}
