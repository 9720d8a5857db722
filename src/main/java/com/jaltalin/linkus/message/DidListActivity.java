/*
 * Lets the user choose the number a conversation is sent from. start opens the screen for a result
 * with the current number. findView loads the list through the SDK on a background thread and
 * fills the adapter on the main thread. A tap copies the chosen entry's number, channel and type
 * into the result and finishes. Each row compares its number with currentDid to decide whether its
 * check mark shows.
 */
package com.jaltalin.linkus.message;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.databinding.ActivityDidListBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.model.ResultModel;

import java.util.Objects;

import app.login.SdkApiHolder;

/**
 * Picks the number (DID) of mine a new conversation is sent from: the PBX's message numbers of
 * the user, the current one checked. The choice returns (request 100009) as did_number, channel
 * and type.
 */
public class DidListActivity extends ToolBarBindingActivity<ActivityDidListBinding> {
    private String currentDid;
    private DidAdapter adapter;

    public static void start(Activity activity, String currentDid) {
        Intent intent = new Intent(activity, DidListActivity.class);
        intent.putExtra("did_number", currentDid);
        // The caller's onActivityResult has to match 100009 to read the choice.
        activity.startActivityForResult(intent, 100009);
    }

    @Override
    public ViewBinding createBinding() {
        return ActivityDidListBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.message_send_from);
        // This is null when the caller passed no number. Objects.equals then matches only an entry
        // whose number is also null, so normally no row is checked.
        currentDid = getIntent().getStringExtra("did_number");
        adapter = new DidAdapter();
        adapter.setOnItemClickListener((a, view, position) -> onDidClick(adapter.getItem(position)));
        getBinding().rvDidList.setAdapter(adapter);
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                // Runs off the main thread, and the empty JSONObject means the call carries no
                // parameters.
                return SdkApiHolder.getInstance().getSdkApi().goApiJniOperateBlock("message/did/list", new JSONObject());
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                // A null, failed or empty result ends in a toast and leaves the list empty.
                if (result == null || !result.isSuccess() || result.getObject() == null) {
                    showToast(R.string.public_loading_failed);
                    return;
                }
                // The payload is re-parsed from its string form, and its dids array is turned into
                // JSONObjects that the rows read by key.
                adapter.setList(JSON.parseObject(result.getObject().toString()).getJSONArray("dids").toJavaList(JSONObject.class));
            }
        }.execute();
    }

    /**
     * A key missing from the entry gives a null string, so the matching extra is null.
     */
    private void onDidClick(JSONObject did) {
        Intent data = new Intent();
        data.putExtra("did_number", did.getString("number"));
        data.putExtra("channel", did.getString("channel"));
        data.putExtra("type", did.getString("type"));
        setResult(RESULT_OK, data);
        finish();
    }

    /** One number: the number, its channel, and a check on the one in use. */
    private class DidAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        DidAdapter() {
            super(R.layout.item_did);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, JSONObject did) {
            holder.setText(R.id.tv_did_number, did.getString("number"));
            holder.setText(R.id.tv_did_channel, did.getString("channel"));
            holder.setVisible(R.id.iv_did_checked, Objects.equals(did.getString("number"), currentDid));
        }
    }
}
