package listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

/**
 * Told which row of a list adapter was picked: the contact and organization pickers pass their
 * adapter's item or child taps on through this, so it serves as an adapter's child-click listener.
 */
public interface OnExtensionSelectListener extends OnItemChildClickListener {
    void onItemSelected(BaseQuickAdapter adapter, View view, int position);

    @Override
    default void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        onItemSelected(adapter, view, position);
    }
}
