// Stand-in for BaseRecyclerViewAdapterHelper 3.x, interface
// com.chad.library.adapter.base.module.LoadMoreModule under the shrunk name the callers use
// (r0.j_2): an adapter that implements it gets a load-more row; b builds its module (i_2.a).
package r0;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface j_2 {
    @NonNull
    f_2 b(@NonNull BaseQuickAdapter<?, ?> adapter);
}
