/*
 * Binds one row per phone number of a contact: its label from the number key, the value, and the
 * message, call and video icons. Clicks on the four icon views and long clicks on iv_tag2 are
 * reported to the adapter's child listeners, which MobileDetailFragment handles.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.MobileNumberModel;

import java.util.List;

import app.login.ConversationManager;
import app.login.LoginManager;

import app.blur.ContactListHelper;

public class MobileDetailAdapter extends BaseQuickAdapter<MobileNumberModel, BaseViewHolder> {

    /**
     * Same list object as the adapter data; used only to find the last row.
     */
    private final List<MobileNumberModel> contactNumbers;
    MobileDetailAdapter(@Nullable List<MobileNumberModel> data) {
        super(R.layout.item_contact_detail, data);
        contactNumbers = data;
        addChildClickViewIds(R.id.iv_tag0,R.id.iv_tag1, R.id.iv_tag2, R.id.iv_tag3);
        addChildLongClickViewIds(R.id.iv_tag2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MobileNumberModel item) {
        helper.setText(R.id.tv_tag, ContactListHelper.getLabelResId(item.getNumberKey()));
        helper.setText(R.id.tv_value, item.getValue());
        helper.setImageResource(R.id.iv_tag1,R.drawable.icon_message);
        helper.setImageResource(R.id.iv_tag2,R.drawable.icon_call);
        helper.setImageResource(R.id.iv_tag3, R.mipmap.icon_cdr_video);
        // The video icon is hidden unless video calls are possible.
        helper.setGone(R.id.iv_tag3, !LoginManager.getInstance().isVideoCallable());

        int position = getItemPosition(item);

        // iv_tag0 shows only while ConversationManager is connected and privacy is not accepted.
        // The divider is hidden on the last row, for example at position 2 of 3 numbers.
        helper.setGone(R.id.iv_tag0,!ConversationManager.getInstance().isConnected()||LoginManager.getInstance().isPrivacyAccepted());
        helper.setGone(R.id.divider, position == contactNumbers.size() - 1);
    }
}
