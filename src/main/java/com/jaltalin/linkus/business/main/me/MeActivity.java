/*
 * Opens the "me" screen: the activity puts a new MeFragment into ll_content, and then calls
 * AppUpdateHelper.markUpdateSeen on itself once the screen is built.
 */
package com.jaltalin.linkus.business.main.me;

import android.content.Context;
import android.content.Intent;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.update.AppUpdateHelper;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;

public class MeActivity extends ToolBarActivity {


    public MeActivity() {
        super(R.layout.activity_me, R.string.public_me);
    }

    /**
     * Only the context is needed; the intent has no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        BaseFragment baseFragment = new MeFragment();
        baseFragment.setContainerId(R.id.ll_content);
        switchContent(baseFragment);
        AppUpdateHelper.markUpdateSeen(activity);
    }
}
