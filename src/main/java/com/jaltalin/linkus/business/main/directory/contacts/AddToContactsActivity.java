/*
 * Lets the user pick an existing contact to receive a phone number passed in the intent, by
 * embedding a ContactsFragment in selection mode and opening EditContactActivity for the picked
 * row. The number and optional request code are read in findView, which must run before
 * setListener because the listener needs both the fragment and the number. The activity closes
 * itself on a save or delete event from EventBus, and passes an OK result for request code 100011
 * back to its caller.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.contacts.modify.EditContactActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;

import app.contacts.pseries.ContactsManager;
import app.login.LoginManager;

import log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加到contacts
 */
public class AddToContactsActivity extends ToolBarActivity {

    /**
     * Phone number from the "number" extra, handed unchanged to both the search page and the edit
     * page.
     */
    private String number;
    private ContactsFragment contactsFragment;
    private LinearLayout searchLayout;
    /**
     * Stays 0 when launched through start(Context, String), because that path puts no
     * "request_code" extra; any value above 0 switches the edit page to startForResult.
     */
    private int requestCode;

    public AddToContactsActivity() {
        super(R.layout.activity_add_to_mobile, R.string.cdr_contact_add);
    }

    /**
     * True only when the phone book feature is enabled and the contact's phone books include a
     * tagged one; the selection listener treats a true result as a reason to refuse editing.
     */
    private boolean canEditContact(ContactsModel contactsModel) {
        return LoginManager.getInstance().isPhoneBookEnabled() && ContactsManager.getInstance().hasTaggedPhoneBook(contactsModel.getPhoneBookModels());
    }

    public static void start(Context context, String number) {
        Intent intent = new Intent(context, AddToContactsActivity.class);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        Intent data = getIntent();
        if (data != null) {
            number = data.getStringExtra("number");
            requestCode = data.getIntExtra("request_code", 0);
        }

        searchLayout = findViewById(R.id.ll_search_tv);

        FragmentManager fragmentManager = getSupportFragmentManager();
        contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        // The "from" flag puts the fragment in search mode, so it keeps its own group selection
        // and resets the shared data source when it is created and when it is destroyed.
        bundle.putBoolean("from", true);
        contactsFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_content, contactsFragment);
        // Commits without a state check, so adding the fragment does not throw if state has
        // already been saved.
        fragmentTransaction.commitAllowingStateLoss();

        // Must come after the fragment is created, because setListener attaches the selection
        // listener to it.
        setListener();

        // The guard stops a second registration if findView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String event) {
        // Closes this page when the event string reports a saved or deleted contact, which is the
        // same pair of events the search page listens for.
        if ("保存Contacts成功".equals(event) || "删除Contacts成功".equals(event)) {
            Logger.i("接收到通知退出Contacts搜索页面:" + event);
            activity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 100011 that carries data is passed back to this
        // activity's caller; any other result is ignored and the page stays open.
        if (resultCode == RESULT_OK && requestCode == 100011) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void setListener() {
        setLeftTv(R.string.public_cancel, view -> finish());

        searchLayout.setOnClickListener(v -> {
            Logger.d("点击了添加到联系人的搜索按钮");
            ContactsSearchActivity.start(this, number);
        });

        setDividerLineVisibility(false);
        contactsFragment.setSelectionListener((adapt, view, position) -> {
            Object item = adapt.getItem(position);
            if (!(item instanceof AlphaListItem)) return;

            // The cast assumes every AlphaListItem in this list wraps a ContactsModel.
            ContactsModel contact = (ContactsModel) ((AlphaListItem) item).getData();
            int contactType = contact.getContactsType();
            boolean hasPermission = ContactsManager.getInstance().hasManagePermission();
            // Type -1 can always be edited, and type 0 needs manage permission and canEditContact
            // returning false. For example, type 0 with permission, phone book enabled and a
            // tagged phone book makes canEditContact true, so the toast appears instead of the
            // edit page.
            if (contactType == -1 || (contactType == 0 && hasPermission && !canEditContact(contact))) {
                if (requestCode > 0) {
                    EditContactActivity.startForResult(this, contact.getId(), contactType, number, requestCode);
                } else {
                    EditContactActivity.startWithNumber(this, contact.getId(), contactType, number);
                }
            } else {
                showToast(R.string.im_tip_chatgroup_permission);
                Logger.i("没有公司联系人编辑权限,无法跳转编辑页面!!!");
            }
        });
    }

    /**
     * The request code goes both into the extra and into startActivityForResult, so findView sees
     * the same value and picks startForResult.
     */
    public static void start(Activity activity, String number, int requestCode) {
        Intent intent = new Intent(activity, AddToContactsActivity.class);
        intent.putExtra("number", number);
        intent.putExtra("request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
