/*
 * findView reads the "type" extra, which defaults to -1 when it is absent, and asks createFragment
 * for a matching fragment. Unknown types are logged and the screen finishes. The chosen fragment
 * gets the "data" bundle, or an empty one, as its arguments. It is also given the container id
 * before it is committed, tagged with its simple class name. onBackPressed drains the fragment
 * back stack before leaving the screen.
 */
package com.jaltalin.linkus.business;

import android.content.Intent;
import android.os.Bundle;

import com.daren.ring.R;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.search.ExtSearchFragment;
import com.jaltalin.linkus.business.main.directory.im.ImContentDetailFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileDetailFragment;
import com.jaltalin.linkus.business.setting.SettingPrefixDetailFragment;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;

import log.Logger;

/**
 * Hosts one detail or picker fragment in R.id.info_container, chosen by the "type" extra, with
 * the "data" bundle as its arguments: 9 server contact, 10 extension, 11 phone contact,
 * 12 conference member picker, 13 dial prefix, 14 organization, 15 extension search,
 * 16 IM content detail. Back leaves the fragment's own back stack first, then the screen.
 */
public class InfoContainerActivity extends ToolBarActivity {

    public InfoContainerActivity() {
        super(R.layout.activity_info_container);
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", -1);
        BaseFragment fragment = createFragment(type);
        if (fragment == null) {
            Logger.info("InfoContainerActivity unknown type %d", type);
            finish();
            return;
        }
        Bundle data = intent.getBundleExtra("data");
        // An empty bundle stands in for a missing "data" extra, so the hosted fragment always has
        // arguments.
        fragment.setArguments(data != null ? data : new Bundle());
        fragment.setContainerId(R.id.info_container);
        // commitNow attaches the fragment synchronously and puts nothing on the back stack. The
        // first fragment therefore never counts toward onBackPressed's entry count.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.info_container, fragment, fragment.getClass().getSimpleName())
                .commitNow();
    }

    /**
     * Returns null for -1, which is what a missing extra yields, and for any value outside 9 to
     * 16.
     */
    private static BaseFragment createFragment(int type) {
        switch (type) {
            case 9:
                return new ContactsDetailFragment();
            case 10:
                return new ExtensionDetailFragment();
            case 11:
                return new MobileDetailFragment();
            case 12:
                return new ConferenceContactsMainFragment();
            case 13:
                return new SettingPrefixDetailFragment();
            case 14:
                return new OrganizationDetailFragment();
            case 15:
                return new ExtSearchFragment();
            case 16:
                return new ImContentDetailFragment();
            default:
                return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Entries pushed by the hosted fragment are popped one per press. At zero entries, back
        // closes the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        super.onBackPressed();
    }
}
