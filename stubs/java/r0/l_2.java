// Stand-in for BaseRecyclerViewAdapterHelper 3.x, the default body of
// UpFetchModule.addUpFetchModule under the shrunk name the callers use (r0.l_2.a).
package r0;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class l_2 {
    private l_2() {
    }

    @NonNull
    public static g_2 a(@NonNull m_2 module, @NonNull BaseQuickAdapter<?, ?> adapter) {
        return new g_2(adapter);
    }
}
