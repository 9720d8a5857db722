/*
 * Turns the typed digits in keyword into a result list. setDialNumber stores the digits and starts
 * a DbContactSearch pass, whose result returns through filterComplete. filterComplete shows it
 * and, when ContactsManager reports its limit reached, loads the PBX's page in the background and
 * posts a RemoteSearchChangeEvent. handleRemoteSearchChange merges that page with the local
 * matches in the background. keyword is the shared state both steps check, so results for older
 * digits are dropped. Call log and extension changes rerun the search.
 */
package com.jaltalin.linkus.business.main.dial;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.DbContactSearch;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchRequest;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.contacts.pseries.ContactsManager;
import app.login.CallManager;
import app.threadpool.ThreadPoolManager;
import event.CallLogChangeEvent;
import event.ExtensionChangeEvent;
import event.RemoteSearchChangeEvent;
import log.Logger;

/**
 * The matches for the digits typed on the dial pad: extensions, phone and server contacts whose
 * number or name matches; a tap dials the match.
 */
public class DialResultFragment extends BaseTabFragment implements FilterCompleteListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Created once with the fragment and reused by every view it builds; show replaces its items.
     */
    private final ResultAdapter adapter = new ResultAdapter();
    private DbContactSearch contactSearcher;
    /**
     * Never null: setDialNumber maps null to "".
     */
    private String keyword = "";

    public DialResultFragment() {
        super(R.layout.fragment_dial_result);
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.tv_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        contactSearcher = new DbContactSearch();
        // The listener is set before the first search, so even the first result reaches
        // filterComplete.
        contactSearcher.setOnFilterCompleteListener(this);
        contactSearcher.initData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Catches up on digits set before the view existed; doSearch returned early then because
        // contactSearcher was still null.
        doSearch();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void setDialNumber(String number) {
        keyword = number == null ? "" : number;
        doSearch();
    }

    private void doSearch() {
        if (contactSearcher == null) {
            return;
        }
        // With no digits, no search runs: an empty result is shown directly. filterComplete then
        // returns at its empty-keyword check, and show hides the empty view.
        if (TextUtils.isEmpty(keyword)) {
            filterComplete(new SearchResult(new ArrayList<>(), 0, 0, true));
            return;
        }
        contactSearcher.doSearchOperation(keyword, 1);
    }

    /**
     * The local matches (extensions, phone and stored contacts); when the phone keeps only part of
     * the PBX's contacts (the limit reached), the PBX's dial-pad match for the same digits follows
     * as a RemoteSearchChangeEvent and joins them.
     */
    @Override
    public void filterComplete(SearchResult result) {
        show(result);
        // The digits of this pass are captured so that the background load and the posted event
        // carry them even if keyword changes meanwhile.
        String typed = keyword;
        if (TextUtils.isEmpty(typed) || !ContactsManager.getInstance().isLimitReached()) {
            return;
        }
        new BackgroundTask<Void, Void, SearchResult>() {
            @Override
            protected SearchResult doInBackground(Void... voids) {
                return ContactsManager.getInstance().loadContactPage(new SearchRequest(0, 1, typed));
            }

            @Override
            protected void onPostExecute(SearchResult searchResult) {
                super.onPostExecute(searchResult);
                // The result travels over the bus and is applied on the main thread by
                // handleRemoteSearchChange, which checks it against the current keyword.
                EventBus.getDefault().post(new RemoteSearchChangeEvent(searchResult, typed));
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getFilterPool(), new Void[0]);
    }

    private void show(SearchResult result) {
        if (recyclerView == null) {
            return;
        }
        // A null match list is treated as empty.
        List<AlphaListItem> matches = result.getMatches() != null ? result.getMatches() : new ArrayList<>();
        // The adapter gets its own copy rather than the result's list.
        adapter.items = new ArrayList<>(matches);
        adapter.notifyDataSetChanged();
        // Example: keyword "12" with no matches shows the empty view; keyword "" hides it whatever
        // the list holds.
        emptyView.setVisibility(matches.isEmpty() && !TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchChangeEvent event) {
        SearchResult result = event.getResult();
        // Drops a page for older digits (the user typed "12" then "123", and the "12" page
        // arrives) and any result whose selected index is not 0.
        if (!Objects.equals(event.getKeyword(), keyword) || result.getSelectedIndex() != 0) {
            return;
        }
        String typed = keyword;
        new BackgroundTask<Void, Void, SearchResult>() {
            @Override
            protected SearchResult doInBackground(Void... voids) {
                // Combines the PBX page with the local matches for the same digits, off the main
                // thread.
                return contactSearcher.filterContactRemote(result, typed);
            }

            @Override
            protected void onPostExecute(SearchResult searchResult) {
                super.onPostExecute(searchResult);
                // Checked again because keyword can change while the merge runs; only a merge for
                // the current digits is shown.
                if (Objects.equals(typed, keyword)) {
                    show(searchResult);
                }
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getFilterPool(), new Void[0]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        doSearch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("DialResultFragment handleExtensionChange");
        // Called before doSearch, so the rerun follows the searcher's refresh.
        contactSearcher.notifyData();
        doSearch();
    }

    private void dial(AlphaListItem item) {
        // Dials an audio call to the match's number and passes its name with it.
        CallManager.getInstance().dialAudio(activity, item.getNumber(), item.getName());
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<AlphaListItem> items = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dial_result, parent, false);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; the row's
            // views are looked up on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AlphaListItem item = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(item.getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_number)).setText(item.getNumber());
            // Rebound on each bind so a recycled row dials the item it now shows, not the one it
            // showed before.
            holder.itemView.setOnClickListener(v -> dial(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
