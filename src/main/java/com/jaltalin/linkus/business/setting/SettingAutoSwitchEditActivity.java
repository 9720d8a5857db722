/*
 * Lets the user pick which presence status one of four automatic-switch settings moves to, shows
 * the seven choices as a single-choice list and saves the pick through the SDK. start packs a
 * title, a type number and a bundle holding all four current switch values into the Intent;
 * findView reads them back, picks the current value by type and builds the list through initData.
 * A tap maps the row position to a key and calls saveSwitch, which writes the field matching the
 * type in the background and, on success, rebuilds the items so the check mark moves to the new
 * value.
 */
package com.jaltalin.linkus.business.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.LoginStateManager;

import app.directory.ExtensionManager;
import app.holder.FeatureManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import log.Logger;
import presence.SwitchItem;

/**
 *设置页 ：自动切换 设置
 */
public class SettingAutoSwitchEditActivity extends ToolBarActivity {
    /**
     * Chooses the setting being edited: 6 is the break-time switch, 7 the holiday switch, 5 the
     * office-time switch, and any other value, including -1 when the extra is missing, the
     * other-time switch.
     */
    private int switchType;
    /**
     * The four switch values come from the start bundle; saveSwitch overwrites the one matching
     * switchType before the request is sent, whatever its result.
     */
    private String otherTimeSwitch;
    private String breakTimeSwitch;
    private String holidaySwitch;
    private AutoSwitchAdapter adapter;
    private String officeTimeSwitch;
    /**
     * Key currently checked; initData compares it with Objects.equals, so a null or unknown value
     * leaves no row checked.
     */
    private String selectedValue;
    private ListView listView;
    /**
     * Row labels, index-aligned with switchKeys: row i shows labelIds[i] and saves switchKeys[i].
     * Both arrays must keep seven entries in the same order, because initData loops to 7 and the
     * adapter hides the divider at position 6.
     */
    private static final int[] labelIds = new int[]{
            R.string.settings_presence_conditional_status_disabled,
            R.string.presence_available,
            R.string.presence_away,
            R.string.presence_dnd,
            R.string.presence_lunch_break,
            R.string.presence_business_trip,
            R.string.settings_presence_off_work
    };

    // 对应的 Key
    private static final String[] switchKeys = new String[]{
            "disable",
            "available",
            "away",
            "do_not_disturb",
            "launch",
            "business_trip",
            "off_work"
    };
    /**
     * Replaced by a new list on each initData call, so the adapter only sees it after setItems.
     */
    private List<SwitchItem> switchItems;

    public SettingAutoSwitchEditActivity() {
        super(R.layout.activity_setting_auto_switch_edit);
    }

    /**
     * Builds a map with the login extension id plus the one field that matches switchType,
     * serializes it to JSON and sends it with AppSdk.updatePSeriesPersonalInfo, showing a progress
     * dialog while it runs.
     */
    private void saveSwitch(final String value) {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                Map<String, Object> data = new HashMap<>();
                data.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());// 扩展id
                if (switchType == 6) {
                    // 午休时间切换状态
                    breakTimeSwitch = value;
                    data.put("presence_break_time_switch", breakTimeSwitch);
                } else if (switchType == 7) {
                    //假日切换状态
                    holidaySwitch = value;
                    data.put("presence_holiday_switch", holidaySwitch);
                } else if (switchType == 5) {
                    //office time切换状态
                    officeTimeSwitch = value;
                    data.put("presence_office_time_switch", officeTimeSwitch);
                } else {
                    //其他时间切换状态
                    otherTimeSwitch = value;
                    data.put("presence_other_time_switch", otherTimeSwitch);
                }
                String jsonParam = JSON.toJSONString(data);
                Logger.info("保存auto switch:%s", jsonParam);
                // Returns -1 without calling the SDK when not connected, which falls to the
                // default branch and shows the failure toast.
                if (!LoginStateManager.isSdkConnected(activity)) {
                    return -1;
                }
                return AppSdk.updatePSeriesPersonalInfo(jsonParam).getCode();
            }

            @Override
            protected void onPostExecute(Integer resultCode) {
                Logger.info("保存presence自动切换 状态码" + resultCode);
                closeProgressDialog();
                switch (resultCode) {
                    case 0: {
                        // Only code 0 moves the check mark: selectedValue is set, the items are
                        // rebuilt and pushed into the adapter, and the list's enabled state is
                        // read again from hasPermission(15).
                        selectedValue = value;
                        initData();
                        adapter.setItems(switchItems);
                        adapter.notifyDataSetChanged();
                        listView.setEnabled(FeatureManager.getInstance().hasPermission(15));
                        showToast(R.string.public_succeed);
                    }
                    break;

                    // Code 15 gets its own message; every other non-zero code, including the -1
                    // above, shows public_failed.
                    case 15:
                        showToast(R.string.login_forgetpassword_error_ras);
                        break;

                    default:
                        showToast(R.string.public_failed);
                        break;
                }
            }
        }.executeParallel();

    }

    private void  handleItemClick(AdapterView<?> parent, View view, int position, long id){
        // The row position is used directly as an index into switchKeys, so rows and keys must
        // stay aligned; tapping the row already checked still sends a save.
        saveSwitch(switchKeys[position]);
    }

    /**
     * Draws one row per SwitchItem with a title and a check icon shown only for the selected item.
     * It reads whatever list setItems last gave it, so callers must call notifyDataSetChanged
     * after a swap.
     */
    class AutoSwitchAdapter extends BaseAdapter {
        private List<SwitchItem> items;
        private final Context context;

        public AutoSwitchAdapter(Context context, List<SwitchItem> items) {
            this.context = context;
            this.items = items;
        }

        public void setItems(List<SwitchItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position, never the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AutoSwitchViewHolder holder;
            // Only a fresh row inflates and caches its child views in a holder; a recycled row
            // takes the holder from its tag, so every visual property below must be set again each
            // time.
            if (convertView == null) {
                holder = new AutoSwitchViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_switch, parent, false);
                holder.titleText = convertView.findViewById(R.id.tv_setting_auto_switch);
                holder.stateIcon = convertView.findViewById(R.id.iv_setting_auto_switch);
                holder.divider = convertView.findViewById(R.id.line_divider);
                convertView.setTag(holder);
            } else {
                holder = (AutoSwitchViewHolder) convertView.getTag();
            }
            SwitchItem item=items.get(position);
            holder.titleText.setText(item.getTitleRes());
            holder.stateIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

            // Position 6 is the last of the seven rows, so its divider is hidden.
            if (position == 6) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    // ViewHolder for recycled views
    static class AutoSwitchViewHolder {
        TextView titleText;
        ImageView stateIcon;
        View divider;
    }

    /**
     * The title id goes under name and the switch type under data, and mBundle's entries are
     * merged into the same extras, where findView expects the four presence_*_switch strings.
     */
    public static void start(Activity activity, @StringRes int titleId, int state, Bundle mBundle) {
        Intent intent = new Intent(activity, SettingAutoSwitchEditActivity.class);
        intent.putExtra("name", titleId);
        intent.putExtra("data", state);
        intent.putExtras(mBundle);
        activity.startActivity(intent);
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        if (intent != null) {
            int intExtra = intent.getIntExtra("name", -1);
            // Expects the extras that start always adds; the four switch strings are read from
            // them.
            Bundle extras = intent.getExtras();
            breakTimeSwitch = extras.getString("presence_break_time_switch");
            holidaySwitch = extras.getString("presence_holiday_switch");
            officeTimeSwitch = extras.getString("presence_office_time_switch");
            otherTimeSwitch = extras.getString("presence_other_time_switch");
            switchType = intent.getIntExtra("data", -1);
            // Same type mapping as saveSwitch, so the checked row matches the field that a tap
            // will write.
            if (switchType == 6) {
                selectedValue = breakTimeSwitch;
            } else if (switchType == 7) {
                selectedValue = holidaySwitch;
            } else if (switchType == 5) {
                selectedValue = officeTimeSwitch;
            } else {
                selectedValue = otherTimeSwitch;
            }
            setActionBarTitle(intExtra);
        }
        // Runs after selectedValue is set so the right row is checked from the start; with a null
        // Intent no row is checked.
        initData();
        listView = findViewById(R.id.lv_auto_switch);
        adapter = new AutoSwitchAdapter(activity, switchItems);
        listView.setAdapter(adapter);
        // Taps only work when hasPermission(15) is true; otherwise the list is shown but disabled.
        listView.setEnabled(FeatureManager.getInstance().hasPermission(15));
        listView.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));
    }


    public void initData() {
        switchItems = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Pairs each label with its key; e.g. with selectedValue "away" only index 2 is marked
            // selected.
            SwitchItem item = new SwitchItem(labelIds[i], switchKeys[i], Objects.equals(selectedValue, switchKeys[i]));
            switchItems.add(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
