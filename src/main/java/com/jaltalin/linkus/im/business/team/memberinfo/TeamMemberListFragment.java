/*
 * Shows the group's sorted members in a vertical list, one row per member. findView reads the
 * "from" remove flag and the "contact" admin from the fragment arguments, builds the adapter over
 * the list field, and fills it through notifyData. Clicks and long presses are passed as the
 * tapped row to whatever ItemClickListener the host has set. notifyData uses the adapter, so it
 * works only after findView has run.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.im.api.ItemClickListener;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberListFragment extends BaseFragment{
    /**
     * The same instance is given to the adapter and is only cleared and refilled by notifyData,
     * never reassigned.
     */
    private final List<AlphaListItem> list = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private TeamMemberListAdapter adapter;

    public TeamMemberListFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View containerView) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        RecyclerView rv_view = (VerticalRecyclerView) containerView.findViewById(R.id.rv);
        List<ExtensionModel> all = ImGroupManager.getInstance().getSortList();

        // getArguments() must not be null here; a missing "from" key means normal (non-remove)
        // mode.
        boolean isRemove = getArguments().getBoolean("from", false);
        ExtensionModel admin = CompatUtils.getSerializableCompat(getArguments(), "contact", ExtensionModel.class);

        adapter = new TeamMemberListAdapter(list, isRemove, admin);
        rv_view.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (itemClickListener != null) {
                // The position indexes the adapter's current data list.
                itemClickListener.onItemClick((AlphaListItem) adapter.getData().get(position));
            }
        });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick((AlphaListItem) adapter.getData().get(position));
            }
            // Returning true consumes the long press.
            return true;
        });
        notifyData(all);
    }

    public void notifyData(List<ExtensionModel> data) {
        list.clear();
        if (CollectionUtils.isNotEmpty(data)) {
            int size = data.size();
            int i = 0;
            // The ++i in setLast advances the loop. For three members, row 0 is first, and row 2
            // is last because ++i reaches 3 == size; a single member is both first and last.
            while (i < size) {
                ExtensionModel model = data.get(i);
                AlphaListItem item = new AlphaListItem();
                item.setName(model.getName());
                item.setPinyinModel(model.getPinyinModel());
                item.setSortLetters(model.getSortLetters());
                item.setNumber(model.getExtension());
                item.setItemType(1000);
                item.setGroupId(0);
                item.setModel(model);
                item.setFirst(i == 0);
                item.setLast(++i == size);
                list.add(item);
            }
        }
        // This runs even for null or empty input, so the cleared list shows as empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * The click lambdas read this field at event time, so it can be set before or after findView;
     * while it is null, taps do nothing and long presses are still consumed.
     */
    public void setItemClickListener(ItemClickListener clickListener) {
        itemClickListener = clickListener;
    }
}
