/*
 * Lets the user pick an existing phone contact to receive a given number. start() passes the
 * number as the "number" extra, and findView reads it back, adds a MobileContactFragment and wires
 * the fragment's selection listener, the cancel button and the search bar. Picking a contact row
 * adds the number to that contact and closes the page, while the search bar opens
 * MobileSearchActivity with the same number. While alive, the activity is registered on the
 * default EventBus and closes itself when the contacts-saved action string arrives, so a save
 * finished on another page also ends this one.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.MobileContactModel;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

/**
 * 根据号码，选择添加到手机联系人，再点击搜索按钮，进入搜索页面
 */
public class AddToMobileActivity extends ToolBarActivity {

    /**
     * Number to add; null if the activity was started without the "number" extra.
     */
    private String phoneNumber;
    private LinearLayout searchLayout;
    private MobileContactFragment contactFragment;

    public AddToMobileActivity() {
        super(R.layout.activity_add_to_mobile, R.string.cdr_contact_add);
    }

    public static void start(Context context, String number) {
        Intent intent = new Intent(context, AddToMobileActivity.class);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        if (null != intent) {
            phoneNumber = intent.getStringExtra("number");
        }

        searchLayout = findViewById(R.id.ll_search_tv);
        contactFragment = new MobileContactFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fl_content, contactFragment);
        // Allowing state loss keeps the commit from throwing if it runs after the activity state
        // was saved.
        fragmentTransaction.commitAllowingStateLoss();
        setListener();
        // Registered here and unregistered in onDestroy, so handleAction can run for the whole
        // life of the page.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String action) {
        if ("保存Contacts成功".equals(action)) {
            Logger.debug("AddToMobileActivity接收到通知结束页面:" + action);
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setListener() {
        setLeftTv(R.string.public_cancel, v -> finish());
        searchLayout.setOnClickListener(v -> {
            Logger.info("点击了添加到联系人的搜索按钮");
            MobileSearchActivity.start(this, phoneNumber);
        });
        setDividerLineVisibility(false);
        contactFragment.setSelectionListener((adapter, view, position) -> {
            Object item = adapter.getItem(position);
            // Rows that are not AlphaListItem are ignored; for the rest, the wrapped data is cast
            // to MobileContactModel and its id names the contact that gets the number.
            if (!(item instanceof AlphaListItem)) {
                return;
            }
            MobileContactModel contactModel = (MobileContactModel) ((AlphaListItem) item).getData();
            SystemUtils.addNumberToContact(activity, contactModel.getId(), phoneNumber);
            finish();
        });
    }
}
