package listener;

import com.jaltalin.linkus.vo.CallDeviceVo;

/**
 * Told which of the user's devices was picked in the switch / flip popup.
 */
public interface DeviceSelectListener {
    void onDeviceSelected(CallDeviceVo device);
}
