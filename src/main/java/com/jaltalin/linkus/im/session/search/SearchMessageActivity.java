/*
 * Lets the user search the messages of one P2P or team session. start passes the session id and
 * type as intent extras, and findView reads them back. findView also wires a list to the shared
 * records list and runs search on every edit of the query field. search replaces records with the
 * hits of a blocking SDK search and refreshes the list. Tapping a hit opens the matching chat
 * screen at that message.
 */
package com.jaltalin.linkus.im.session.search;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.List;

/** Searches the messages of one session as the user types; tapping a hit opens the chat at that message. */
public class SearchMessageActivity extends ToolBarActivity {
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";

    private String sessionId;
    private SessionTypeEnum sessionType;
    /**
     * Backs the adapter directly: search changes this list and then notifies the adapter, so the
     * two never hold separate copies.
     */
    private final List<MsgIndexRecord> records = new ArrayList<>();
    private ArrayAdapter<MsgIndexRecord> adapter;
    private TextView emptyView;

    public SearchMessageActivity() {
        super(R.layout.nim_search_message_activity);
    }

    public static void start(Activity activity, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(activity, SearchMessageActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        // The enum goes in as a Serializable and comes back through getSerializableExtraCompat in
        // findView.
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        activity.startActivity(intent);
    }

    @Override
    public void findView() {
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        sessionType = CompatUtils.getSerializableExtraCompat(getIntent(), EXTRA_SESSION_TYPE, SessionTypeEnum.class);
        setActionBarTitle(R.string.im_search_history);
        EditText searchEdit = findViewById(R.id.search_text);
        ListView listView = findViewById(R.id.searchResultList);
        emptyView = findViewById(R.id.search_empty);
        adapter = new ArrayAdapter<MsgIndexRecord>(this, R.layout.nim_search_message_item, R.id.search_item_text, records) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                // super.getView fills search_item_text with the record's toString, and both text
                // views are then set by hand over it.
                android.view.View v = super.getView(position, convertView, parent);
                // The header line is the sender's nickname, two spaces, and the message time in
                // its full, non-abbreviated form.
                MsgIndexRecord r = records.get(position);
                ((TextView) v.findViewById(R.id.search_item_name)).setText(ImCache.getNickNameByImId(r.getMessage().getFromAccount())
                        + "  " + TimeUtil.getTimeShowString(getContext(), r.getTime(), false));
                ((TextView) v.findViewById(R.id.search_item_text)).setText(r.getText());
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            MsgIndexRecord r = records.get(position);
            // Any type other than Team opens the P2P chat, including a null type from a missing
            // extra.
            if (sessionType == SessionTypeEnum.Team) {
                TeamImActivity.jump2Message(this, sessionId, SessionHelper.getTeamCustomization(), r.getMessage());
            } else {
                P2PImActivity.jump2Message(this, sessionId, SessionHelper.getMyP2pCustomization(), r.getMessage());
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit with leading and trailing spaces trimmed, so typing "  hi"
                // searches for "hi".
                search(s.toString().trim());
            }
        });
    }

    private void search(String query) {
        // Cleared first, so a query with no hits or a null result leaves an empty list instead of
        // the previous hits.
        records.clear();
        List<MsgIndexRecord> found = NIMClient.getService(LuceneService.class).searchSessionBlock(query, sessionType, sessionId);
        if (found != null) {
            records.addAll(found);
        }
        adapter.notifyDataSetChanged();
        // The empty message shows only for a non-empty query with no hits; an empty query never
        // shows it, whatever the search returned.
        emptyView.setVisibility(records.isEmpty() && !query.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
