/*
 * Binds the agent-action choices, tags 0 to 3, as labelled rows with a check icon, and reports the
 * value of the selected row.
 */
package com.jaltalin.linkus.business.setting.presence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.TagModel;

import java.util.List;

public class DynamicAgentActionAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {

    DynamicAgentActionAdapter(@Nullable List<TagModel> data) {
        super(R.layout.item_agent_action, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, TagModel model) {
        // Tags 0 to 3 map to no action, login, logout and pause. Any other tag sets no label text.
        if (model.getTag() == 0) {
            baseViewHolder.setText(R.id.tvTag, getContext().getString(R.string.presence_agent_action_no_action));
        } else if (model.getTag() == 1) {
            baseViewHolder.setText(R.id.tvTag, getContext().getString(R.string.presence_agent_action_login));
        } else if (model.getTag() == 2) {
            baseViewHolder.setText(R.id.tvTag, getContext().getString(R.string.presence_agent_action_logout));
        } else if (model.getTag() == 3) {
            baseViewHolder.setText(R.id.tvTag, getContext().getString(R.string.presence_agent_action_pause));
        }
        // The value column in the shared item_agent_action layout is always hidden for these rows.
        baseViewHolder.setGone(R.id.tvValue, true);
        baseViewHolder.setVisible(R.id.ivSelect, model.isSelect());
        baseViewHolder.setVisible(R.id.line, getItemPosition(model) != 0);
    }

    /**
     * Returns the value of the first selected model found. If none is selected, or the list is
     * empty, it returns "no_action".
     */
    String getSelectedValue() {
        List<TagModel> list = getData();
        for (TagModel model : list) {
            if (model.isSelect()) {
                return model.getValue();
            }
        }
        return "no_action";
    }
}
