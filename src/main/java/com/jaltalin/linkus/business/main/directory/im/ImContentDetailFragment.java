/*
 * Lists every message in one session that matches a search query and opens the chosen message in
 * its chat. launch packs the query, session type, session id and title into a bundle and starts
 * InfoContainerActivity with page type 16. initData reads the fragment's arguments, searches the
 * session block off the main thread, wraps each record in an AlphaListItem and hands the list to
 * the adapter on completion. Tapping a row jumps to that message in a P2P or team chat.
 */
package com.jaltalin.linkus.business.main.directory.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

public class ImContentDetailFragment extends BaseFragment {
    private ImContentDetailAdapter adapter;
    private VerticalRecyclerView recyclerView;

    public ImContentDetailFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * sessionType follows the convention read back in initData: 1 means P2P and any other value
     * means team.
     */
    public static void launch(Context fromContext, String query, int sessionType, String sessionId, String title) {
        Intent intent = new Intent(fromContext, InfoContainerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        bundle.putInt("sessionType", sessionType);
        bundle.putString("sessionId", sessionId);
        bundle.putString("title", title);
        intent.putExtra("data", bundle);
        intent.putExtra("type", 16);
        fromContext.startActivity(intent);
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.rv);

        adapter = new ImContentDetailAdapter();
        // Records whose session type is neither P2P nor team do nothing on tap.
        adapter.setOnItemClickListener((quickAdapter, view1, position) -> {
            MsgIndexRecord record = (MsgIndexRecord) ((AlphaListItem) quickAdapter.getItem(position)).getData();
            IMMessage message = record.getMessage();
            if (record.getSessionType() == SessionTypeEnum.P2P) {
                P2PImActivity.jump2Message(getContext(), record.getSessionId(), SessionHelper.getMyP2pCustomization(), message);
            } else if (record.getSessionType() == SessionTypeEnum.Team) {
                TeamImActivity.jump2Message(getContext(), record.getSessionId(), SessionHelper.getTeamCustomization(), message);
            }
        });
        recyclerView.setAdapter(adapter);

        initData();
    }

    /**
     * Without arguments, nothing is searched and the list stays empty.
     */
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            setActionBarTitle(bundle.getString("title"));

            new BackgroundTask<Void, Void, ArrayList<AlphaListItem>>() {

                @Override
                protected ArrayList<AlphaListItem> doInBackground(Void... voids) {
                    String query = bundle.getString("query");
                    int sessionType = bundle.getInt("sessionType");
                    String sessionId = bundle.getString("sessionId");
                    // Any session type other than 1 is treated as a team session.
                    SessionTypeEnum type = sessionType == 1 ? SessionTypeEnum.P2P : SessionTypeEnum.Team;
                    List<MsgIndexRecord> records =
                            NIMClient.getService(LuceneService.class).searchSessionBlock(query, type, sessionId);

                    ArrayList<AlphaListItem> items = new ArrayList<>();
                    // An empty result produces an empty list, and no item gets the first or last
                    // flags.
                    int size = records.size();
                    MsgIndexRecord record;
                    AlphaListItem item;
                    for (int i = 0; i < size; i++) {
                        record = records.get(i);
                        item = new AlphaListItem();
                        // The first and last flags mark the list edges. In a single-record result,
                        // one item is both.
                        item.setFirst(i == 0);
                        item.setLast(i == size - 1);
                        item.setData(record);
                        // Every item gets type 10.
                        item.setType(10);
                        items.add(item);
                    }

                    return items;
                }

                @Override
                protected void onPostExecute(ArrayList<AlphaListItem> result) {
                    super.onPostExecute(result);
                    adapter.setList(result);
                    adapter.notifyDataSetChanged();
                }
            }.executeParallel();
        }
    }

}
