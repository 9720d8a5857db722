/*
 * Lists the conferences kept by ConferenceManager. A tap opens the detail screen, a long press
 * offers deletion, and an empty list turns the empty-state button into a link to create one.
 * refreshList runs on every resume and on each permission event except value 4. When feature 7 is
 * missing, the list is replaced by a no-permission view. EventBus registration follows resume and
 * pause, so permission events are handled only while the fragment is in the foreground.
 * conferences and the adapter's data are both reset from ConferenceManager on each refresh, so
 * positions from clicks always index the list currently shown.
 */
package com.jaltalin.linkus.business.main.conference;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.daren.ring.R;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ConferenceModel;

import app.conference.item.ConferenceCombineItem;
import app.holder.FeatureManager;
import app.holder.IntHolder;
import app.login.ConferenceManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

public class ConferenceFragment extends BaseFragment {

    private ListView conferenceListView = null;
    private View noPermissionView;
    private List<ConferenceModel> conferences = new ArrayList<>();
    private kale.adapter.CommonAdapter conferenceAdapter;

    public ConferenceFragment() {
        super(R.layout.fragment_conference);
    }

    /**
     * position is used directly on conferences. This relies on the adapter's data always being
     * replaced together with that list.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConferenceModel model = conferences.get(position);
        Intent intent = new Intent(activity, ConferenceDetailActivity.class);
        intent.putExtra("conference", model);
        startActivity(intent);
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(position);
        return true;
    }

    /**
     * Deletion goes through ConferenceManager, and the list is then reloaded from it instead of
     * removing one entry locally. The cast assumes getConferenceList returns an ArrayList. A row
     * with an empty id is ignored.
     */
    private void deleteConference(int position, DialogInterface dialog, int which) {
        String conferenceId = conferences.get(position).getConferenceId();
        if (TextUtils.isEmpty(conferenceId)) return;
        ConferenceManager.getInstance().deleteConference(conferenceId);
        conferences = ConferenceManager.getInstance().getConferenceList(activity);
        conferenceAdapter.setData((ArrayList<ConferenceModel>) conferences);
        conferenceAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void openCreateConference(View view) {
        ConferenceDetailActivity.start(activity);
    }

    private void showDeleteDialog(int position) {
        String[] arr = {getString(R.string.public_delete)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(arr, (dialog, which) -> deleteConference(position, dialog, which));
        builder.show();
    }

    @Override
    public void findView(View mainView) {
        conferenceListView = mainView.findViewById(R.id.conference_list);
        noPermissionView = mainView.findViewById(R.id.view_no_permission);
        conferences = ConferenceManager.getInstance().getConferenceList(activity);
        // The second argument gives the adapter one view type, so every row is a
        // ConferenceCombineItem.
        conferenceAdapter = new kale.adapter.CommonAdapter<ConferenceModel>(conferences, 1) {
            @Override
            @NonNull
            public kale.adapter.item.AdapterItem createItem(Object type) {
                return new ConferenceCombineItem();
            }

        };
        conferenceListView.setAdapter(conferenceAdapter);
        bindListeners();
        setStateViewResId(R.drawable.default_page_conference, R.string.conference_defaultpage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(IntHolder holder) {
        Logger.info("handlePbxPermissionEvent ConferenceFragment");
        if (holder.getValue() == 4) {
            return;
        }

        refreshList();
    }

    /**
     * Expects the empty layout's fourth child to be a TextView. It becomes the create-conference
     * button.
     */
    private void updateEmptyView() {
        if (CollectionUtils.isNotEmpty(conferences)) {
            showDataView();
        } else {
            TextView view = (TextView) ((ViewGroup) stateView.showEmpty()).getChildAt(3);
            view.setText(R.string.conference_defaultpage_create);
            view.setBackgroundResource(R.drawable.selector_button_blue);
            view.setOnClickListener(this::openCreateConference);
        }
    }

    /**
     * The adapter's data is replaced only when the new list is non-empty. updateEmptyView then
     * decides between the data view and the empty view.
     */
    private void refreshList() {
        if (!FeatureManager.getInstance().hasFeature(7)) {
            showDataView();
            conferenceListView.setVisibility(View.GONE);
            noPermissionView.setVisibility(View.VISIBLE);
            return;
        }

        conferenceListView.setVisibility(View.VISIBLE);
        noPermissionView.setVisibility(View.GONE);
        conferences = ConferenceManager.getInstance().getConferenceList(activity);
        if (CollectionUtils.isNotEmpty(conferences)) {
            conferenceAdapter.setData(conferences);
            conferenceAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Refreshes before registering, so permission changes made while paused are picked up through
     * the reload. The guard keeps registration to one.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();

        if (!EventBus.getDefault().isRegistered(ConferenceFragment.this)) {
            EventBus.getDefault().register(ConferenceFragment.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void bindListeners() {
        conferenceListView.setOnItemClickListener(this::onItemClick);
        conferenceListView.setOnItemLongClickListener(this::onItemLongClick);
    }
}
