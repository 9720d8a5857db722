/*
 * Feeds a grid of chat actions: the adapter reads the given list directly, and getView fills one
 * cell per action with that action's icon and name resources, reusing a recycled cell when the
 * grid offers one.
 */
package actiongrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daren.ring.R;

import java.util.List;

import app.chat.action.BaseAction2;

/**
 * One page of the chat input's actions: each cell shows the action's icon and name.
 */
public class ActionGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<BaseAction2> actions;

    public ActionGridAdapter(Context context, List<BaseAction2> actions) {
        this.context = context;
        this.actions = actions;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands as the id, so ids follow list order rather than the action itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is assumed to come from the same item layout, so only its icon and text
        // are reset here.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_chat_action, parent, false);
        BaseAction2 action = actions.get(position);
        ((ImageView) view.findViewById(R.id.iv_action_icon)).setImageResource(action.getIconResId());
        ((TextView) view.findViewById(R.id.tv_action_name)).setText(action.getNameResId());
        return view;
    }
}
