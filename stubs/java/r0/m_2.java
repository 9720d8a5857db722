// Stand-in for BaseRecyclerViewAdapterHelper 3.x, interface
// com.chad.library.adapter.base.module.UpFetchModule under the shrunk name the callers use
// (r0.m_2): an adapter that implements it can fetch older rows at the top; d builds its module.
package r0;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface m_2 {
    @NonNull
    g_2 d(@NonNull BaseQuickAdapter<?, ?> adapter);
}
