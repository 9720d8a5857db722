/*
 * Detail page for one phone contact, opened inside InfoContainerActivity with the contact
 * serialized under "contact" in a bundle, passed as the "data" extra with type 11. findView reads
 * the contact, then builds the views, fills them and binds listeners, in that order, because
 * binding needs the views and the number adapter created while filling. Each number row offers
 * message, SMS, audio-call and video-call actions, and a long press on the call icon goes to
 * CallDialogs. The avatar opens a photo page, and a button, shown only when contacts are enabled,
 * creates a contact from this one.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.PhotoActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.message.MessageCreateActivity;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.MobileNumberModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import app.login.CallManager;

import app.blur.CallDialogs;

import app.contacts.pseries.ContactsManager;

import app.support.AppManager;

public class MobileDetailFragment extends BaseFragment {
    /**
     * Null when there are no arguments or they hold no contact; findView then sets nothing up.
     */
    private MobileContactModel contact;
    private AvatarImageView avatarView = null;
    private TextView nameView = null;
    private RecyclerView numberList = null;
    private MobileDetailAdapter numberAdapter;
    private TextView addToContactsButton;

    public MobileDetailFragment() {
        super(R.layout.activity_mobile_contact_detail);
    }

    public static void start(Context context, MobileContactModel contact) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, InfoContainerActivity.class);
        bundle.putSerializable("contact", contact);
        intent.putExtra("type", 11);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    public void findView(View view) {
        readArguments();
        // Without a contact there is nothing to show; the page is being closed
        if (contact == null) {
            return;
        }
        initViews(view);
        bindContactInfo();
        bindListeners();
    }

    private void bindContactInfo() {
        String contactPhotoJson = AppManager.getContactPhotoJson(contact);
        avatarView.loadAvatar(contactPhotoJson);
        String[] contactNumber = contact.getNumberStrArray();
        nameView.setText(contact.getName());
        // A contact with no number array gets no list and no adapter, which is why bindListeners
        // checks numberAdapter.
        if(contactNumber==null){
            numberList.setVisibility(View.GONE);
        }else {
            numberList.setVisibility(View.VISIBLE);
            // Numbers and keys are parallel arrays, so number i is paired with key i and the key
            // array must be at least as long. For example, numbers {a, b} with keys {k0, k1} give
            // the rows (a, k0) and (b, k1).
            int[] keyArray = contact.getNumberKeyArray();
            List<MobileNumberModel> contactNumbers = new ArrayList<>();
            for (int i = 0; i < contactNumber.length; i++) {
                contactNumbers.add(new MobileNumberModel(contactNumber[i], keyArray[i]));
            }
            numberAdapter = new MobileDetailAdapter(contactNumbers);
            numberList.setAdapter(numberAdapter);
            numberList.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // Missing arguments leave contact null; a bundle present but without a contact also closes
        // the host activity.
        if (arguments != null) {
            contact = CompatUtils.getSerializableCompat(arguments, "contact", MobileContactModel.class);
            if(contact==null){
                Logger.info("手机联系人信息为null，结束页面");
                activity.finish();
            }
            Logger.info("手机联系人通话信息:具体="+contact);
        }
    }

    private void initViews(View view){
        setActionBarTitle(R.string.contacts_contact_detail);
        avatarView = view.findViewById(R.id.tab_mobile_avatar_civ);
        nameView = view.findViewById(R.id.tab_mobile_name_tv);
        nameView.setSelected(true);
        numberList = view.findViewById(R.id.rvMobileNumber);

        addToContactsButton = view.findViewById(R.id.tv_add2contacts);
        if(ContactsManager.getInstance().isContactsEnabled()){
            addToContactsButton.setVisibility(View.VISIBLE);
        }else{
            addToContactsButton.setVisibility(View.GONE);
        }
    }

    public void bindListeners() {
        setBack(R.drawable.icon_toolbar_back,this::onBackClick);
        avatarView.setOnClickListener(this::onAvatarClick);
        addToContactsButton.setOnClickListener(this::onAddToContactsClick);
        if(numberAdapter==null){
            return;
        }
        numberAdapter.setOnItemChildClickListener(this::onNumberChildClick);
        numberAdapter.setOnItemChildLongClickListener(this::onNumberChildLongClick);
    }

    // ===================== 点击事件处理 =====================

    private void onBackClick(View view) {
        activity.finish();
    }

    private void onAvatarClick(View view) {
        // The HD photo JSON is passed to PhotoActivity as its "data" extra.
        String photoJson = AppManager.getPhotoHdJson(contact);
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra("data", photoJson);
        startActivity(intent);
    }

    private void onAddToContactsClick(View view) {
        CreateContactActivity.startFromMobile(activity,contact);
    }

    private void onNumberChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MobileNumberModel numberModel = (MobileNumberModel) adapter.getItem(position);
        String value = numberModel.getValue();
        int viewId = view.getId();

        // Dispatch by icon view id: iv_tag0 opens a new message to the number, and iv_tag1 sends
        // an SMS through the system, skipped when the value is empty. iv_tag2 places an audio call
        // and iv_tag3 a video call, both labelled with the contact name.
        if (viewId == R.id.iv_tag0) {
            MessageCreateActivity.startWithNumber(activity, value);
        } else if (viewId == R.id.iv_tag2) {
            CallManager.getInstance().dialAudio(activity, value, contact.getName());
        } else if (viewId == R.id.iv_tag1) {
            if (!TextUtils.isEmpty(value)) {
                SystemUtils.sendSms(activity, value);
            }
        }else if(viewId == R.id.iv_tag3) {
            CallManager.getInstance().dialVideo(activity, value, contact.getName());
        }
    }

    private boolean onNumberChildLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MobileNumberModel numberModel = (MobileNumberModel) adapter.getItem(position);
        // A long press on the call icon goes to CallDialogs.dial for the number; returning true
        // marks the long click as handled.
        CallDialogs.dial(activity, numberModel.getValue(), contact.getName());
        return true;
    }


}
