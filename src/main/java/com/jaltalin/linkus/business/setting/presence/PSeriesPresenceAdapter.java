/*
 * Renders the presence-status list with two row types: normal status cards and a temporary-status
 * row. A normal card is highlighted when its status matches the current status. The current status
 * is the one set through setCurrentStatus, or the PresenceManager token when none has been set.
 * The highlighted card also shows an "until" time built from temporaryDuration when that value is
 * non-zero. Both fields are read only during convert, so setting them affects only rows bound
 * afterwards.
 */
package com.jaltalin.linkus.business.setting.presence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.model.PSeriesPresenceModel;

import log.Logger;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.holder.FeatureManager;
import app.login.PresenceManager;

public class PSeriesPresenceAdapter extends BaseMultiItemQuickAdapter<PSeriesPresenceModel, BaseViewHolder> {

    /**
     * A count of seconds that convert turns into milliseconds for an absolute Date shown as the
     * "until" time. 0 means no time is shown.
     */
    private int temporaryDuration;
    /**
     * When null, highlighting compares against the PresenceManager token instead.
     */
    private String currentStatus;

    PSeriesPresenceAdapter(@Nullable List<PSeriesPresenceModel> data) {
        super(data);
        addItemType(PSeriesPresenceModel.TYPE_PRESENCE_NORMAL, R.layout.item_presence);
        addItemType(PSeriesPresenceModel.TYPE_PRESENCE_TEMPORARY, R.layout.item_presence_temporary);
        // Taps on the option icon are reported as child clicks, separately from taps on the row
        // itself.
        addChildClickViewIds(R.id.ivOption);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, PSeriesPresenceModel item) {
        int type = item.getItemType();
        if (type == PSeriesPresenceModel.TYPE_PRESENCE_NORMAL) {
            CardView cardView = baseViewHolder.getView(R.id.cv_presence);
            String status = item.getStatus();
            String token = PresenceManager.getInstance().getToken();
            Logger.info("PSeriesPresenceAdapter presenceId = %s， status = %s， currentStatus = %s", token, status, currentStatus);
            // Objects.equals allows a null status or reference. For example, with currentStatus
            // null and the token "away", only the "away" card gets the highlighted colours.
            if (!Objects.equals(status, currentStatus != null ? currentStatus : token)) {
                cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.background_2));
                baseViewHolder.setImageResource(R.id.ivOption, R.drawable.icon_more);
                baseViewHolder.setTextColorRes(R.id.tvDesc, R.color.gray_9);
                baseViewHolder.setGone(R.id.tvTemporaryDesc, true);
            } else {
                cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.blue_6));
                baseViewHolder.setImageResource(R.id.ivOption, R.drawable.icon_more_selected);
                baseViewHolder.setTextColorRes(R.id.tvDesc, R.color.text_presence_title);
                // Multiplying by 1000L does the arithmetic in long, so large second counts do not
                // overflow int. For example, 90 becomes 90000 ms.
                long duration = temporaryDuration * 1000L;
                if (temporaryDuration != 0) {
                    baseViewHolder.setGone(R.id.tvTemporaryDesc, false);
                    Date date = new Date(duration);
                    baseViewHolder.setText(R.id.tvTemporaryDesc, getContext().getString(R.string.settings_presence_temporary_until, TimeUtil.getStringTime(date)));
                } else {
                    baseViewHolder.setGone(R.id.tvTemporaryDesc, true);
                }
            }
            // Each known status sets its own label and icon. A status not listed here leaves the
            // text and icon untouched.
            switch (status) {
                case "available":
                    baseViewHolder.setText(R.id.tvDesc, R.string.presence_available);
                    baseViewHolder.setImageResource(R.id.ivTag, R.drawable.status_available);
                    break;
                case "off_work":
                    baseViewHolder.setText(R.id.tvDesc, R.string.settings_presence_off_work);
                    baseViewHolder.setImageResource(R.id.ivTag, R.drawable.status_off_work);
                    break;
                case "business_trip":
                    baseViewHolder.setText(R.id.tvDesc, R.string.presence_business_trip);
                    baseViewHolder.setImageResource(R.id.ivTag, R.drawable.status_on_trip);
                    break;
                case "away":
                    baseViewHolder.setText(R.id.tvDesc, R.string.presence_away);
                    baseViewHolder.setImageResource(R.id.ivTag, R.drawable.status_away);
                    break;
                case "do_not_disturb":
                    baseViewHolder.setText(R.id.tvDesc, R.string.presence_dnd);
                    baseViewHolder.setImageResource(R.id.ivTag, R.drawable.status_dnd);
                    break;
                case "launch":
                    baseViewHolder.setText(R.id.tvDesc, R.string.presence_lunch_break);
                    baseViewHolder.setImageResource(R.id.ivTag, R.drawable.status_lunch_break);
                    break;
            }
        } else if (type == PSeriesPresenceModel.TYPE_PRESENCE_TEMPORARY) {
            // The arrow shows only when FeatureManager reports feature 9 as enabled.
            baseViewHolder.setVisible(R.id.iv_arrow, FeatureManager.getInstance().isEnabled(9));
        }
    }

    int getTemporaryDuration() {
        return temporaryDuration;
    }

    void setCurrentStatus(String status) {
        this.currentStatus = status;
    }

    void setTemporaryDuration(int temporaryDuration) {
        this.temporaryDuration = temporaryDuration;
    }
}
