package listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Told which row of a list adapter was picked: the contact and organization pickers pass their
 * adapter's item or child taps on through this.
 */
public interface OnExtensionSelectListener {
    void onItemSelected(BaseQuickAdapter adapter, View view, int position);
}
