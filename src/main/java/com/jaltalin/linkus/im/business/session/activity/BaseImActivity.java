package com.jaltalin.linkus.im.business.session.activity;

import com.daren.ring.R;
import com.jaltalin.linkus.im.business.session.fragment.ImFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * A chat screen: the session comes from the intent (a "recentContact" extra, else "account"), and the chat fragment
 * that fragment() builds is put into the screen's message_fragment_container.
 */
public abstract class BaseImActivity extends ToolBarActivity {
    protected String sessionId;
    protected RecentContact recentContact;
    private ImFragment messageFragment;

    public BaseImActivity(int layoutResId) {
        super(layoutResId);
    }

    /** Builds the chat fragment of this session (with its arguments and container id). */
    protected abstract ImFragment fragment();

    @Override
    public void findView() {
        recentContact = CompatUtils.getSerializableExtraCompat(getIntent(), "recentContact", RecentContact.class);
        sessionId = recentContact != null ? recentContact.getContactId() : getIntent().getStringExtra("account");
        messageFragment = fragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.message_fragment_container, messageFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (messageFragment != null && messageFragment.isAdded() && messageFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null && messageFragment.isAdded()) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
