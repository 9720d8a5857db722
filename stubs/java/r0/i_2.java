// Stand-in for BaseRecyclerViewAdapterHelper 3.x, the default body of
// LoadMoreModule.addLoadMoreModule under the shrunk name the callers use (r0.i_2.a).
package r0;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class i_2 {
    private i_2() {
    }

    @NonNull
    public static f_2 a(@NonNull j_2 module, @NonNull BaseQuickAdapter<?, ?> adapter) {
        return new f_2(adapter);
    }
}
