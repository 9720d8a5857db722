/*
 * Shows a bottom sheet of call devices in switch or flip mode. After the popup dismisses, it hands
 * the chosen row's CallDeviceVo to a DeviceSelectListener. It registers on the default EventBus in
 * onCreate and unregisters in onDestroy. Each CallDeviceEvent rebuilds the list from CallManager
 * for the current mode, and refreshDevices rebinds it. refreshDevices updates the subtitle in
 * switch mode and closes the popup when the list is empty.
 */
package com.jaltalin.linkus.widget.popup.call.switch_flip;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.vo.CallDeviceVo;

import app.login.CallManager;

import listener.DeviceSelectListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.CallDeviceEvent;

public class SwitchAndFlipPopupView extends BottomPopupView {
    /**
     * Fixed at construction. It picks both the layout and which CallManager list builder the
     * refreshes call.
     */
    private boolean switchMode;
    private Context context;
    private List<SwitchAndFlipItem> devices;
    private SwitchAndFlipAdapter adapter;
    private DeviceSelectListener listener;

    private TextView subtitleView;

    public SwitchAndFlipPopupView(@NonNull Context context, List<SwitchAndFlipItem> devices, boolean switchMode,
                                  DeviceSelectListener listener) {
        super(context);
        this.switchMode = switchMode;
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    private void dispatchDeviceClick(BaseQuickAdapter<?, ?> adapter, int position) {
        if (listener != null) {
            // Reads the item from the adapter's current data at click time, so a list swapped in
            // by an event is respected. The cast holds because only SwitchAndFlipItem lists are
            // set on this adapter.
            CallDeviceVo device = ((SwitchAndFlipItem) adapter.getData().get(position)).getDevice();
            listener.onDeviceSelected(device);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return switchMode ? R.layout.layout_popup_call_switch : R.layout.layout_popup_call_flip;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Pairs with the unregister in onDestroy. From here on, device events on the main thread
        // trigger refreshDevices.
        EventBus.getDefault().register(this);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(CollectionUtils.getTypeface());
        subtitleView = findViewById(R.id.tv_call_switch_subtitle);
        VerticalRecyclerView recyclerView = findViewById(R.id.rv);
        adapter = new SwitchAndFlipAdapter(devices);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> dismissWith(() -> dispatchDeviceClick(adapter1, position)));
        // The adapter and subtitleView must be assigned before this call, because refreshDevices
        // uses both. An empty initial list ends in smartDismiss() right away.
        refreshDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getMaxHeight() {
        int height = (int) (ScreenUtils.getScreenHeight(context) * 0.7f);
        return height;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallDeviceNotify(CallDeviceEvent event) {
        // The event's contents are not read. It only signals that the device lists may have
        // changed, and the list is rebuilt from CallManager for the current mode.
        if (switchMode) {
            devices = CallManager.getInstance().buildSwitchableDeviceList();
        } else {
            devices = CallManager.getInstance().buildFlipDeviceList();
        }
        refreshDevices();
    }

    private void refreshDevices() {
        if (CollectionUtils.isNotEmpty(devices)) {
            // Flip mode leaves the subtitle alone and only rebinds the list.
            if (switchMode) {
                // Two or more devices get the generic subtitle. Exactly one device gets the detail
                // subtitle, formatted with that device's extension name.
                if (devices.size() > 1) {
                    subtitleView.setText(R.string.call_switch_detail_title1);
                } else {
                    SwitchAndFlipItem first = devices.get(0);
                    String subTitle = context.getString(R.string.call_switch_detail_title2, first.getExtName());
                    subtitleView.setText(subTitle);
                }
            }
            // setList replaces the adapter's data with the rebuilt list; the following
            // notifyDataSetChanged redraws every row.
            adapter.setList(devices);
            adapter.notifyDataSetChanged();
            return;
        }
        // nothing left to pick from
        smartDismiss();
    }
}
