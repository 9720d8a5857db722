/*
 * Shows a list of message-notification options as rows with a label and a radio button, each row
 * bound to one MsgNotifyOptionModel. getView reuses row views through the OptionHolder tag, sets
 * the label from the option type, mirrors the model's checked flag and hides the divider under the
 * last row. setModels swaps the backing list that getCount and getView read.
 */
package ui.notifyoption;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.model.MsgNotifyOptionModel;

import java.util.ArrayList;
import java.util.List;

public class MsgNotifyOptionAdapter extends BaseAdapter {

    private List<MsgNotifyOptionModel> models;
    private Context                    context;

    public MsgNotifyOptionAdapter (Context context, ArrayList<MsgNotifyOptionModel> models) {
        this.models = models;
        this.context = context;
    }

    /**
     * Only the reference is replaced; getCount and getView read the new list on their next call.
     */
    public void setModels (ArrayList<MsgNotifyOptionModel> models) {
        this.models = models;
    }

    @Override
    public int getCount () {
        return models.size();
    }

    @Override
    public Object getItem (int position) {
        return null;
    }

    @Override
    public long getItemId (int position) {
        return 0;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to reuse; its child views are looked up
        // once and kept in the tag.
        OptionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_im_notification, parent, false);
            holder = new OptionHolder();
            holder.typeText = convertView.findViewById(R.id.tv_msg_notify_type);
            holder.selectBox = convertView.findViewById(R.id.rb_select);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        MsgNotifyOptionModel model = models.get(position);
        String type = model.getNotifyType();
        // Only types "0" and "1" set a label.
        switch (type) {
            case "0":
                holder.typeText.setText(R.string.setting_imnotify_always);
                break;
            case "1":
                holder.typeText.setText(R.string.setting_imnotify_never);
                break;
        }
        holder.selectBox.setChecked(model.isChecked());
        // The last row hides its divider and every other row shows one; this is set on each bind
        // because a reused view may come from any position.
        if (position == models.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that a reused row skips findViewById.
     */
    class OptionHolder {
        TextView         typeText;
        RadioButton      selectBox;
        View             divider;
    }

}
