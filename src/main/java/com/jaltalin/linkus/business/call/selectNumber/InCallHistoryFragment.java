/*
 * Shows the call history during a call, with an All or Missed filter. findView reads "type" into
 * callType, loads the grouped logs once into allItems and missedItems, and sets up the adapter and
 * toolbar. onResume shows the list chosen by currentTab and starts extension status observation,
 * and onPause stops it. Tapping the header opens a popup, and the choice updates selectedType, the
 * header text and currentTab, then swaps the list.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.os.BaseBundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;
import com.jaltalin.linkus.widget.popup.group.GroupItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.login.CallLogManager;

import app.directory.ExtensionStatusManager;

import com.lxj.xpopup.XPopup;

/**
 * 通话记录的碎片。
 * 此片段显示拨打历史记录列表及相关功能。
 */
public class InCallHistoryFragment extends BaseFragment {
    /**
     * Passed to InCallHistoryAdapter when the list is built in findView.
     */
    private int callType;
    /**
     * 1 selects allItems and 2 selects missedItems. Any other value makes onResume leave the list
     * as it is.
     */
    public int currentTab = 1;

    /**
     * Filled by loadCallLogs with one row per log group. These lists are handed to the adapter
     * with setList.
     */
    private ArrayList<AlphaListItem> allItems = new ArrayList<>();
    private ArrayList<AlphaListItem> missedItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private InCallHistoryAdapter adapter;
    private LinearLayout switchMsgType;
    private TextView headerText;
    /**
     * Resolved once, when the fragment is constructed. The same strings serve as popup labels, as
     * header text and as the equality key in onFilterSelected.
     */
    private String allText = App.getInstance().getAppContext().getString(R.string.voicemail_all);
    private String missedText = App.getInstance().getAppContext().getString(R.string.cdr_miss);
    /**
     * Starts as the All label, matching currentTab 1.
     */
    private String selectedType = allText;
    private List<String> filterOptions = Arrays.asList(allText, missedText);

    public InCallHistoryFragment() {
        super(R.layout.fragment_incall_history);
    }

    /**
     * 根据下拉侧开选项数据源组装 List<GroupItem>
     */
    private List<GroupItem> buildFilterItems() {
        // Makes one GroupItem per option and flags only the one equal to selectedType. After
        // Missed is chosen, for example, this yields (All, false) and (Missed, true).
        List<GroupItem> items = new ArrayList<>();

        for (String it : filterOptions) {
            if (Objects.equals(it, selectedType)) {
                items.add(new GroupItem(it, true));
            } else {
                items.add(new GroupItem(it, false));
            }

        }
        return items;
    }

    /**
     * 加载所有/未接通话记录列表
     */
    private void loadCallLogs() {
        // Works on a copy of the log list and groups it twice. The call with false fills allItems,
        // and the call with true fills missedItems.
        ArrayList<CallLogModel> orderlist = new ArrayList<>(CallLogManager.getInstance().getCallLogs());
        ArrayList<ArrayList<CallLogModel>> all = CallLogManager.getInstance().groupCallLogs(orderlist, false);
        ArrayList<ArrayList<CallLogModel>> miss = CallLogManager.getInstance().groupCallLogs(orderlist, true);

        int allSize = all.size();
        int missSize = miss.size();

        // Each group becomes one row whose name, sort letters, pinyin and number come from its
        // first entry, and the whole group is kept as the row's call list. Rows are appended, and
        // these lists are never cleared here.
        if (allSize > 0) {
            for (ArrayList<CallLogModel> items : all) {
                AlphaListItem item = new AlphaListItem();
                item.setName(items.get(0).getName());
                item.setSortLetters(items.get(0).getSortModel().getSortLetters());
                item.setPinyin(items.get(0).getSortModel().getPinyin());
                item.setNumber(items.get(0).getNumber());
                item.setCallLogList(items);
                allItems.add(item);
            }
            // Only the final row is flagged as last. The size check skips this step for an empty
            // result, so the index is never -1.
            allItems.get(allSize - 1).setLast(true);
        }

        if (missSize > 0) {
            for (ArrayList<CallLogModel> items : miss) {
                AlphaListItem item = new AlphaListItem();
                item.setName(items.get(0).getName());
                item.setSortLetters(items.get(0).getSortModel().getSortLetters());
                item.setPinyin(items.get(0).getSortModel().getPinyin());
                item.setNumber(items.get(0).getNumber());
                item.setCallLogList(items);
                missedItems.add(item);
            }
            missedItems.get(missSize - 1).setLast(true);
        }
    }

    private void setupListeners() {
        switchMsgType.setOnClickListener(this::showFilterPopup);
    }

    private void onFilterSelected(List items, int index) {
        // Picking index 1 sets selectedType to the Missed label, which sets currentTab to 2 and
        // shows missedItems. Any name other than the All label counts as Missed.
        selectedType = ((GroupItem) items.get(index)).getName();
        headerText.setText(selectedType);
        if (Objects.equals(allText, selectedType)) {
            currentTab = 1;
            showAllCalls();
        } else {
            currentTab = 2;
            showMissedCalls();
        }
    }

    /**
     * 显示通话记录筛选下拉框
     */
    private void showFilterPopup(View anchor) {
        List items = buildFilterItems();
        // The popup is destroyed on dismiss, and its items are rebuilt on every open, so the check
        // mark always follows selectedType.
        new XPopup.Builder(anchor.getContext())
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(true)
                .asCustom(new GroupPopupView(anchor.getContext(), items, index -> onFilterSelected(items, index)))
                .show();
    }

    private void onBackClick(View view) {
        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * 显示所有通话记录
     */
    public void showAllCalls() {
        // The adapter is given the stored list and then told that the whole data set changed.
        adapter.setList(allItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void findView(View view) {
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            callType = arguments.getInt("type", 0);
        }
        // A newly created view starts on the All list, and onResume, which runs after findView,
        // then shows it.
        currentTab = 1;
        recyclerView = view.findViewById(R.id.tab_dial_calllog_rv);
        switchMsgType = view.findViewById(R.id.ll_switch_msg_type);
        headerText = view.findViewById(R.id.tv_select_header);
        setupListeners();
        // The logs are loaded before the adapter exists, but the adapter receives a list only in
        // onResume.
        loadCallLogs();
        adapter = new InCallHistoryAdapter(activity, callType);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        setupToolbar();
        if (SystemUtils.isNightMode(this.activity)) {
            StatusBarUtils.setColor(this.activity, ContextCompat.getColor(this.activity, R.color.toolbar_background), 1);
            StatusBarUtils.setDarkMode(this.activity);
        } else {
            StatusBarUtils.setLightMode(this.activity);
        }
    }

    /**
     * 显示未接通电话的通话记录
     */
    public void showMissedCalls() {
        adapter.setList(missedItems);
        adapter.notifyDataSetChanged();
    }

    public void setupToolbar() {
        setBack(R.drawable.icon_toolbar_back, this::onBackClick);
        setActionBarTitle(R.string.cdr_calllogs);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Status observation runs only while this page is resumed, and the call in onResume
        // restarts it.
        ExtensionStatusManager.getInstance().stopStatusObserveService();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserveService();
        // Re-binds the list for the current filter each time the page comes back to the
        // foreground.
        if (currentTab == 1) {
            showAllCalls();
        } else if (currentTab == 2) {
            showMissedCalls();
        }
    }
}
