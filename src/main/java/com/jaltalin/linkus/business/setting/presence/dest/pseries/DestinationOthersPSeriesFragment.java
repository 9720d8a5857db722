/*
 * Loads the choices for one menu kind (the "from" argument) from the server and shows them as a
 * checkable list, checking the one whose text equals number. initData runs fetchOptions on a
 * background task: it sends a JSON request, reads the option array that belongs to from, and
 * buildItems turns it into list items. onPostExecute then shows the data, an empty view or a retry
 * view. An item click first calls the host's listener, then moves the check to the clicked item;
 * updateNumber does the same for a number set from outside. Tapping the search bar hands the
 * loaded items to SelectCallback, and hasSelection, set by buildItems, enables the toolbar's right
 * button.
 */
package com.jaltalin.linkus.business.setting.presence.dest.pseries;

import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.DiffSortCallback;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationOthersAdapter;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.PersonalMenuOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.directory.ExtensionManager;
import log.Logger;

public class DestinationOthersPSeriesFragment extends BaseTabFragment {
    private LinearLayout container;
    private VerticalRecyclerView recyclerView;
    private DestinationOthersAdapter adapter;
    private OnItemClickListener itemClickListener;
    private SelectCallback callback;

    private String number;
    private String from;
    /**
     * Set by each buildItems call: true when some option's text equals number. It drives
     * setRightTvEnable.
     */
    private boolean hasSelection;

    /**
     * Replaced as a whole on each rebuild instead of being changed in place.
     */
    private List<AlphaListItem> items = new ArrayList<>();
    /**
     * Non-null while a load is running, so initData won't start a second one.
     */
    private BackgroundTask<Void, Void, Integer> loadTask;

    /**
     * Stays null until a successful response holds the key for from, and keeps its old value when
     * a later response lacks that key.
     */
    private List<PersonalMenuOption> options = null;

    public DestinationOthersPSeriesFragment(SelectCallback callback) {
        super(R.layout.fragment_dest_others);
        this.callback = callback;
    }

    private List<AlphaListItem> buildItems() {
        List<AlphaListItem> list = new ArrayList<>();
        hasSelection = false;

        if (CollectionUtils.isNotEmpty(options)) {
            for (PersonalMenuOption mo : options) {
                AlphaListItem item = new AlphaListItem();
                item.setType(16);
                // For example, text "Sales" with text2 "6300" shows "6300-Sales"; with empty text2
                // it shows just "Sales".
                if (TextUtils.isEmpty(mo.getText2())) {
                    item.setName(mo.getText());
                } else {
                    item.setName(mo.getText2() + "-" + mo.getText());
                }

                // Matching is by text, not value, because the activity stores the option's text as
                // number. Options that share a text are all checked.
                if (Objects.equals(number, mo.getText())) {
                    item.setChecked(true);
                    hasSelection = true;
                } else {
                    item.setChecked(false);
                }

                item.setData(mo);
                list.add(item);
            }
        }

        // The first and last items are flagged; a single item gets both flags.
        if (CollectionUtils.isNotEmpty(list)) {
            list.get(0).setFirst(true);
            list.get(list.size() - 1).setLast(true);
        }

        return list;
    }

    private int fetchOptions() {
        Map<String, Object> m = new HashMap<>();
        m.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        m.put("extension", ExtensionManager.getInstance().getLoginUserName());
        // play_greeting asks the server for the "vm_greeting" menu; every other from value is sent
        // as is.
        m.put("menu", "play_greeting".equals(from) ? "vm_greeting" : from);
        String json = JSON.toJSONString(m);
        String result = AppSdk.getPSeriesPersonalMenuOption(json);
        // A null reply counts as failure (-1). With no items loaded, that leads to the retry view.
        if (result == null) {
            Logger.info("获取下拉框数据 为空");
            return -1;
        } else {
            Logger.debug("获取下拉框数据 = %s", result);
            JSONObject jsonObject = JSON.parseObject(result);
            // A reply with no errcode, or a non-zero one, is a failure, and options and items are
            // left unchanged.
            if (jsonObject.containsKey("errcode") && jsonObject.getIntValue("errcode") == 0) {
                if ("ring_group".equals(from) && jsonObject.containsKey("ring_group_options")) {
                    options = JSON.parseArray(jsonObject.getString("ring_group_options"), PersonalMenuOption.class);
                } else if ("queue".equals(from) && jsonObject.containsKey("queue_options")) {
                    options = JSON.parseArray(jsonObject.getString("queue_options"), PersonalMenuOption.class);
                } else if ("ivr".equals(from) && jsonObject.containsKey("ivr_options")) {
                    options = JSON.parseArray(jsonObject.getString("ivr_options"), PersonalMenuOption.class);
                } else if ("play_greeting".equals(from) && jsonObject.containsKey("vm_greeting_options")) {
                    options = JSON.parseArray(jsonObject.getString("vm_greeting_options"), PersonalMenuOption.class);
                } else if ("group_vm".equals(from) && jsonObject.containsKey("group_vm_options")) {
                    options = JSON.parseArray(jsonObject.getString("group_vm_options"), PersonalMenuOption.class);
                }

                // Items are rebuilt even when no key matched, using whatever options already held.
                items = buildItems();
                return 0;
            }
            return -1;
        }
    }

    private void initData() {
        if (loadTask != null) {
            return;
        }

        loadTask = new BackgroundTask<Void, Void, Integer>() {
            // By the time retry runs, onPostExecute has already cleared loadTask, so initData
            // starts a new load.
            private void retry(View view) {
                showLoadingView();
                initData();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadTask = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return fetchOptions();
            }

            @Override
            protected void onPostExecute(Integer result) {
                // After a failed load, hasSelection still holds the value from the previous build.
                setRightTvEnable(hasSelection);

                // Items from an earlier load stay on screen after a later failure. Only when there
                // are no items does result choose between the empty view (0) and the retry view
                // (-1).
                if (CollectionUtils.isNotEmpty(items)) {
                    showDataView();
                    adapter.setDiffNewData(items);
                } else {
                    if (result == 0) {
                        showEmptyView();
                    } else {
                        setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload,
                                R.drawable.selector_button_blue, v -> retry(v));
                    }
                }
                loadTask = null;
            }
        };
        loadTask.executeParallel();
    }

    @Override
    public void findView(View view) {
        container = view.findViewById(R.id.ll_search_toolbar);
        recyclerView = view.findViewById(R.id.rv);
        stateView = StateView.inject(recyclerView);

        setStateViewResId(R.drawable.default_page_not_found, R.string.settings_presence_no_data);

        // The arguments must be set before the fragment is shown; the activity supplies number and
        // from.
        BaseBundle bundle = getArguments();
        number = bundle.getString("number");
        from = bundle.getString("from");

        adapter = new DestinationOthersAdapter();
        adapter.setDiffCallback(new DiffSortCallback());
        recyclerView.setAdapter(adapter);

        container.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (callback != null) {
                    List<AlphaListItem> list = null;
                    // Passes null when nothing has loaded, so the search page receives no "data".
                    if (CollectionUtils.isNotEmpty(items))
                        list = CollectionUtils.copy(items);
                    callback.onSelected(list);
                }
            }
        });

        adapter.setOnItemClickListener((adapter, itemView, position) -> {
            // The check moves only when a host listener is set. The host runs first, so the
            // activity's model and number are updated before the list is rebuilt.
            OnItemClickListener ic = itemClickListener;
            if (ic != null) {
                ic.onItemClick(adapter, itemView, position);

                AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                PersonalMenuOption mo = (PersonalMenuOption) item.getData();
                // This number mirrors the one the activity stored from the same option's text.
                number = mo.getText();

                List<AlphaListItem> list = buildItems();
                setRightTvEnable(hasSelection);
                this.adapter.setDiffNewData(list);
                this.items = list;
            }
        });

        initData();
    }

    public void updateNumber(String number) {
        // A null or empty number is ignored and the current check stays.
        if (TextUtils.isEmpty(number)) return;

        this.number = number;
        List<AlphaListItem> list = buildItems();
        setRightTvEnable(hasSelection);
        adapter.setDiffNewData(list);
        this.items = list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load that is still running is cancelled, and onCancelled also clears loadTask.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Receives the loaded items, or null when none have loaded.
     */
    public interface SelectCallback {
        void onSelected(List<AlphaListItem> items);
    }
}
