/*
 * Binds status tips to rows in the tip bar. Each item type gets its own layout. For normal tips,
 * the tip type picks the message, the background colour and white text, and the text then scrolls
 * as a marquee. Call-switch items get their own layout, but convert sets nothing on them.
 */
package com.jaltalin.linkus.business.main.tip;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.TipModel;

import java.util.List;

public class TipBarAdapter extends BaseMultiItemQuickAdapter<TipModel, BaseViewHolder> {

    public TipBarAdapter( List<TipModel> tipModels) {
        super(tipModels);
        // one type define one layout
        addItemType(TipModel.TYPE_NORMAL, R.layout.item_tip_bar);
        addItemType(TipModel.TYPE_CALL_SWITCH, R.layout.item_tip_bar_call_swtich);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TipModel tipModel) {
        int itemType = tipModel.getItemType();

        if(itemType == TipModel.TYPE_NORMAL) {
            // Types 0, 1, 2, 5 and 6 use the connect-failed background. For example, 0 shows the
            // no-network text and 1 shows the reconnect text. Type 3 uses the conference
            // background with the rejoin text. Other values set no text or colour here.
            switch (tipModel.getTipType()) {
                case 0:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(),R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.nonetworktip_error);
                    break;

                case 1:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(),R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.connectiontip_reconnect);

                    break;
                case 2:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(),R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.im_tip_chat_stop);
                    break;
                case 5:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(),R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.message_tip_chat_stop);
                    break;
                case 3:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(),R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.exception_conference_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.conference_tip_rejoin);
                    break;
                case 6:
                    holder.setTextColor(R.id.tv_tip_content, ContextCompat.getColor(getContext(),R.color.white));
                    holder.setBackgroundResource(R.id.ll_tip, R.color.connect_failed_tip_bg);
                    holder.setText(R.id.tv_tip_content, R.string.im_tip_disaster_recovery);
                    break;
            }

            TextView textView = holder.getView(R.id.tv_tip_content);
            // A marquee scrolls only when the text is on one line and the view is selected, so all
            // of these settings are needed together.
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }


    }
}
