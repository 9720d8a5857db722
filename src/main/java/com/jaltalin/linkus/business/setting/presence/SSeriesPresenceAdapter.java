/*
 * Shows presence cards and highlights the one whose presenceid equals its currentid with a blue
 * card, the selected option icon and the title text color. Taps on the option icon are reported as
 * child clicks. Ids "0" to "4" choose each card's label and status icon.
 */
package com.jaltalin.linkus.business.setting.presence;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.PresenceModel;

import java.util.List;
import java.util.Objects;

/**
 * The type S series presence adapter.
 */
public class SSeriesPresenceAdapter extends BaseQuickAdapter<PresenceModel, BaseViewHolder> {


    SSeriesPresenceAdapter(List<PresenceModel> data) {
        super(R.layout.item_presence, data);
        // Registers ivOption so taps on it reach the adapter's child click listener rather than
        // the item click listener.
        addChildClickViewIds(R.id.ivOption);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PresenceModel presenceModel) {
        String presenceId = presenceModel.getPresenceid();
        String currentId = presenceModel.getCurrentid();
        CardView cv_presence = (CardView) holder.getView(R.id.cv_presence);
        // Objects.equals compares the two ids by value, so two equal id strings mark the card as
        // current.
        if (Objects.equals(presenceId, currentId)) {
            cv_presence.setCardBackgroundColor(getContext().getResources().getColor(R.color.blue_6));
            holder.setImageResource(R.id.ivOption, R.drawable.icon_more_selected);
            holder.setTextColorRes(R.id.tvDesc, R.color.text_presence_title);
        } else {
            cv_presence.setCardBackgroundColor(getContext().getResources().getColor(R.color.background_2));
            holder.setImageResource(R.id.ivOption, R.drawable.icon_more);
            holder.setTextColorRes(R.id.tvDesc, R.color.gray_9);
        }
        // Maps "0" available, "1" away, "2" do not disturb, "3" lunch break and "4" business trip;
        // any other id sets no text or icon, so the views keep whatever they already showed.
        switch (presenceId) {
            case "0":
                holder.setText(R.id.tvDesc, R.string.presence_available);
                holder.setImageResource(R.id.ivTag, R.drawable.status_available);
                break;
            case "2":
                holder.setText(R.id.tvDesc, R.string.presence_dnd);
                holder.setImageResource(R.id.ivTag, R.drawable.status_dnd);
                break;
            case "1":
                holder.setText(R.id.tvDesc, R.string.presence_away);
                holder.setImageResource(R.id.ivTag, R.drawable.status_away);
                break;
            case "3":
                holder.setText(R.id.tvDesc, R.string.presence_lunch_break);
                holder.setImageResource(R.id.ivTag, R.drawable.status_lunch_break);
                break;
            case "4":
                holder.setText(R.id.tvDesc, R.string.presence_business_trip);
                holder.setImageResource(R.id.ivTag, R.drawable.status_on_trip);
                break;

        }
    }

}
