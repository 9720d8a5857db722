/*
 * Hosts MessageFragment for a single conversation. Callers launch it through startWithTarget,
 * startForTarget or startWithDid, which all pack a CnvCacheVo under "cnv_cache_vo". findView also
 * accepts a "cnv_id" and "name" pair instead. Either way, the resulting CnvCacheVo is stored as
 * the current conversation in ConversationManager before the fragment is shown, and onDestroy
 * clears it again. Activity results are forwarded to the fragment, and a successful result for
 * request 100011 closes this screen as well.
 */
package com.jaltalin.linkus.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.UserVo;

import app.login.ConversationManager;

public class MessageActivity extends ToolBarActivity {
    /**
     * Created in findView, then replaced by whatever switchContent returns.
     */
    private MessageFragment messageFragment;

    public MessageActivity() {
        super(R.layout.activity_message);
    }

    public static void startWithTarget(Context context, Object target, String did_number, String to, String channel, String type) {
        // A null target launches nothing.
        if (target == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        UserVo userVo = null;
        ConversationVo conversationVo = null;
        CnvCacheVo cnvCacheVo = new CnvCacheVo();
        // A ConversationVo supplies the name, the recipient number and the type from to_user,
        // which must be non-null here. A UserVo supplies only the name. Any other target type gets
        // only the DID fields below, if they are given.
        if (target instanceof ConversationVo) {
            conversationVo = (ConversationVo) target;
            UserVo to_user = conversationVo.getTo_user();
            cnvCacheVo.setName(to_user.getName());
            cnvCacheVo.setTo(conversationVo.getTo_user().getUser_no());
            cnvCacheVo.setType(conversationVo.getType());
        } else if (target instanceof UserVo) {
            userVo = (UserVo) target;
        }

        if (conversationVo != null) {
            cnvCacheVo.setConversationVo(conversationVo);
        } else if (userVo != null) {
            cnvCacheVo.setUserVo(userVo);
            cnvCacheVo.setName(userVo.getName());
        }

        // A non-empty did_number overrides the to and type taken from the conversation.
        // startForTarget passes nulls, so it never reaches this block.
        if (!TextUtils.isEmpty(did_number)) {
            cnvCacheVo.setDid_number(did_number);
            cnvCacheVo.setTo(to);
            cnvCacheVo.setChannel(channel);
            cnvCacheVo.setType(type);
        }

        intent.putExtra("cnv_cache_vo", cnvCacheVo);
        context.startActivity(intent);
    }

    public static void startWithDid(Context context, String did_number, String to, String channel, String type) {
        Intent extras = new Intent();
        extras.setClass(context, MessageActivity.class);

        CnvCacheVo cnvCacheVo = new CnvCacheVo();
        cnvCacheVo.setDid_number(did_number);
        cnvCacheVo.setTo(to);
        cnvCacheVo.setChannel(channel);
        // The recipient number also serves as the display name, since no contact name is available
        // here.
        cnvCacheVo.setName(to);
        cnvCacheVo.setType(type);

        extras.putExtra("cnv_cache_vo", cnvCacheVo);
        context.startActivity(extras);
    }

    private void showMessageFragment(boolean isPush) {
        messageFragment.setContainerId(R.id.cl_message_fragment_container);
        Bundle arguments = new Bundle();
        // isPush is false for the cnv_cache_vo path and true for the cnv_id path in findView.
        arguments.putBoolean("extra_is_push", isPush);
        messageFragment.setArguments(arguments);

        // Arguments and container id are set before switchContent, and the field then tracks the
        // fragment it returns.
        messageFragment = (MessageFragment) switchContent(messageFragment);
    }

    public static void startForTarget(Context context, Object target) {
        startWithTarget(context, target, null, null, null, null);
    }

    @Override
    public void findView() {
        // Created before the extras check, so onActivityResult can forward to it even when no
        // extras arrived and nothing was shown.
        messageFragment = new MessageFragment();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // When both keys are present, cnv_cache_vo takes priority and cnv_id is ignored.
        if (bundle.containsKey("cnv_cache_vo")) {
            CnvCacheVo cnvCacheVo = CompatUtils.getSerializableCompat(bundle, "cnv_cache_vo", CnvCacheVo.class);
            ConversationManager.getInstance().setCurrentCnvCache(cnvCacheVo);
            showMessageFragment(false);
        } else if (bundle.containsKey("cnv_id")) {
            long cnv_id = bundle.getLong("cnv_id");
            String name = bundle.getString("name");

            CnvCacheVo temp = new CnvCacheVo();
            temp.setName(name);
            temp.setCnvId(cnv_id);
            ConversationManager.getInstance().setCurrentCnvCache(temp);
            showMessageFragment(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }

        // A successful result for request 100011 closes this activity as well, after the fragment
        // has seen the result.
        if (requestCode == 100011) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the current conversation so that ConversationManager no longer reports it once
        // this screen is gone.
        ConversationManager.getInstance().setCurrentCnvCache(null);
    }
}
