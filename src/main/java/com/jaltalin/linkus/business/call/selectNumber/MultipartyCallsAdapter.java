/*
 * Binds each InCallModel in a conference to a row that shows the avatar, name, number, mute state
 * and a remove icon. The mute, remove and quality icons are registered as child click targets.
 * showQuality stores one call id and one quality level. convert draws the quality icon only on the
 * row whose call id matches, so the indicator appears once the list is rebound.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.support.AppManager;

import java.util.Objects;

public class MultipartyCallsAdapter extends BaseQuickAdapter<InCallModel, BaseViewHolder> {
    /**
     * Set by showQuality and never cleared in this class.
     */
    boolean qualityVisible;
    int callId, quality;

    public MultipartyCallsAdapter() {
        super(R.layout.item_multi_party_call_manager);
        addChildClickViewIds(R.id.ivMute, R.id.ivRemove, R.id.ivQuailty);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, InCallModel item) {
        AvatarImageView ivAvatar = holder.getView(R.id.ivAvatar);
        String name = item.getCallName();
        String extension = item.getCallNumber();
        ivAvatar.loadAvatar(AppManager.getPhotoJson(extension));
        // The number line is hidden when it equals the name, so the same text is not shown twice.
        holder.setGone(R.id.tvNumber, Objects.equals(name, extension));
        holder.setText(R.id.tvName, name);
        holder.setText(R.id.tvNumber, extension);
        holder.setImageResource(R.id.ivMute, item.isMute() ? R.mipmap.icon_mute_small : R.mipmap.icon_unmute_small);
        holder.setImageResource(R.id.ivRemove, R.mipmap.icon_call_remove);
        if (qualityVisible && callId == item.getCallId()) {
            // Levels 1 or 2 show bad, 3 or 4 poor and 5 good; any other level sets no image.
            switch (this.quality) {
                case 1:
                case 2:
                    holder.setImageResource(R.id.ivQuailty, R.mipmap.icon_quality_bad);
                    break;
                case 3:
                case 4:
                    holder.setImageResource(R.id.ivQuailty, R.mipmap.icon_quality_poor);
                    break;
                case 5:
                    holder.setImageResource(R.id.ivQuailty, R.mipmap.icon_quality_good);
                    break;
            }
        }
    }

    public void showQuality(int callId, int quality) {
        this.qualityVisible = true;
        this.callId = callId;
        this.quality = quality;
    }
}
