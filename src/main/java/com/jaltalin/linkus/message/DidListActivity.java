package com.jaltalin.linkus.message;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.login.SdkApiHolder;

/**
 * Picks the number (DID) of mine a new conversation is sent from: the PBX's message numbers of
 * the user, the current one checked. The choice returns (request 100009) as did_number, channel
 * and type.
 */
public class DidListActivity extends ToolBarActivity {
    private final List<JSONObject> dids = new ArrayList<>();
    private ListView listView;
    private String currentDid;

    public DidListActivity() {
        super(R.layout.activity_did_list);
    }

    public static void start(Activity activity, String currentDid) {
        Intent intent = new Intent(activity, DidListActivity.class);
        intent.putExtra("did_number", currentDid);
        activity.startActivityForResult(intent, 100009);
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.message_send_from);
        currentDid = getIntent().getStringExtra("did_number");
        listView = findViewById(R.id.lv_did_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> onDidClick(position));
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                return SdkApiHolder.getInstance().getSdkApi().goApiJniOperateBlock("message/did/list", new JSONObject());
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                if (result == null || !result.isSuccess() || result.getObject() == null) {
                    showToast(R.string.public_loading_failed);
                    return;
                }
                showDids(JSON.parseObject(result.getObject().toString()).getJSONArray("dids"));
            }
        }.execute();
    }

    private void showDids(JSONArray array) {
        dids.clear();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject did = array.getJSONObject(i);
            dids.add(did);
            numbers.add(did.getString("number") + " (" + did.getString("channel") + ")");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, numbers));
        for (int i = 0; i < dids.size(); i++) {
            if (Objects.equals(dids.get(i).getString("number"), currentDid)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private void onDidClick(int position) {
        JSONObject did = dids.get(position);
        Intent data = new Intent();
        data.putExtra("did_number", did.getString("number"));
        data.putExtra("channel", did.getString("channel"));
        data.putExtra("type", did.getString("type"));
        setResult(RESULT_OK, data);
        finish();
    }
}
