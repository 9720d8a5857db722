/*
 * ListView adapter over a list of ProblemOptionModel held by the caller. Rows are recycled, and
 * each getView call rewrites both the title and the check box from the model at that position.
 */
package com.jaltalin.linkus.business.setting.bugreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.model.ProblemOptionModel;

import java.util.List;

/**
 * The problem categories of the bug report screen: each row shows the option's title and a check
 * box that mirrors the model's checked state.
 */
public class ProblemOptionAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list itself, not a copy: changes to it appear after notifyDataSetChanged, and
     * its size sets getCount.
     */
    private final List<ProblemOptionModel> options;

    public ProblemOptionAdapter(Context context, List<ProblemOptionModel> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay with positions, not with options, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle; a recycled row's text and check
        // state are both overwritten below, so nothing stale remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_problem_option, parent, false);
        }
        ProblemOptionModel option = options.get(position);
        TextView titleView = convertView.findViewById(R.id.tv_problem_option);
        CheckBox checkBox = convertView.findViewById(R.id.cb_problem_option);
        // getTitleRes is used as a string resource id, so setText(int) loads the text from
        // resources.
        titleView.setText(option.getTitleRes());
        // The box only shows the model's state; no listener is set here, so a tap does not change
        // the model through this adapter.
        checkBox.setChecked(option.isChecked());
        return convertView;
    }
}
