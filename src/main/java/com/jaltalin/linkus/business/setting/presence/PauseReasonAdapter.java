/*
 * Binds pause-reason rows with their reason text and a check icon, and returns the code of the
 * selected reason.
 */
package com.jaltalin.linkus.business.setting.presence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.vo.PauseReasonVo;

import java.util.List;

public class PauseReasonAdapter extends BaseQuickAdapter<PauseReasonVo, BaseViewHolder> {

    PauseReasonAdapter(@Nullable List<PauseReasonVo> data) {
        // Reuses the agent-action row layout, so it has the same tag, value, check and divider
        // views.
        super(R.layout.item_agent_action, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, PauseReasonVo model) {
        baseViewHolder.setText(R.id.tvTag, model.getReason());
        // The value column is always hidden, and only the reason text shows.
        baseViewHolder.setGone(R.id.tvValue, true);
        baseViewHolder.setVisible(R.id.ivSelect, model.isSelect());
        // The divider is hidden on the first row only.
        baseViewHolder.setVisible(R.id.line, getItemPosition(model) != 0);
    }

    /**
     * Returns the code of the first selected reason. If none is selected, or the list is empty, it
     * returns an empty string.
     */
    String getSelectedCode() {
        List<PauseReasonVo> list = getData();
        for (PauseReasonVo model : list) {
            if (model.isSelect()) {
                return model.getCode();
            }
        }
        return "";
    }
}
