// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.module.BaseUpFetchModule under the shrunk name the callers use
// (r0.g_2): when a row at or above the start position binds, the listener is asked for older rows.
package r0;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnUpFetchListener;

public class g_2 {
    private final BaseQuickAdapter<?, ?> adapter;
    private OnUpFetchListener listener;
    private boolean upFetchEnable = false;
    private boolean upFetching = false;
    private int startUpFetchPosition = 1;

    public g_2(@NonNull BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /** isUpFetching. */
    public boolean b() {
        return upFetching;
    }

    /** setOnUpFetchListener. */
    public void c(OnUpFetchListener listener) {
        this.listener = listener;
    }

    /** setStartUpFetchPosition: rows at or above this position ask for older rows. */
    public void d(int position) {
        startUpFetchPosition = position;
    }

    /** setUpFetchEnable. */
    public void e(boolean enable) {
        upFetchEnable = enable;
    }

    /** setUpFetching: true while older rows are being fetched (no new ask meanwhile). */
    public void f(boolean upFetching) {
        this.upFetching = upFetching;
    }

    /** Called as each row binds. */
    public void autoUpFetch(int position) {
        if (!upFetchEnable || upFetching || listener == null || position > startUpFetchPosition) {
            return;
        }
        RecyclerView recyclerView = adapter.getRecyclerViewOrNull();
        if (recyclerView != null) {
            recyclerView.post(() -> listener.onUpFetch());
        } else {
            listener.onUpFetch();
        }
    }
}
