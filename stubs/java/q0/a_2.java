// Stand-in for BaseRecyclerViewAdapterHelper 3.x, class
// com.chad.library.adapter.base.loadmore.BaseLoadMoreView under the shrunk name the callers use
// (q0.a_2): the views of the load-more row. f builds the row, e is its "loading" view and b, c, d
// its "page complete", "no more data" and "load failed" views; a shows the one for a status.
package q0;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class a_2 {

    /** Shows the view that belongs to the status and hides the others. */
    public void a(@NonNull BaseViewHolder holder, int position, @NonNull LoadMoreStatus status) {
        // One view may serve several states; the later line wins, so the end view is set last.
        e(holder).setVisibility(status == LoadMoreStatus.Loading ? View.VISIBLE : View.GONE);
        b(holder).setVisibility(status == LoadMoreStatus.Complete ? View.VISIBLE : View.GONE);
        d(holder).setVisibility(status == LoadMoreStatus.Fail ? View.VISIBLE : View.GONE);
        c(holder).setVisibility(status == LoadMoreStatus.End ? View.VISIBLE : View.GONE);
    }

    /** The view shown after a page arrived. */
    @NonNull
    public abstract View b(@NonNull BaseViewHolder holder);

    /** The view shown when there is nothing more to load. */
    @NonNull
    public abstract View c(@NonNull BaseViewHolder holder);

    /** The view shown when loading the next page failed. */
    @NonNull
    public abstract View d(@NonNull BaseViewHolder holder);

    /** The view shown while the next page loads. */
    @NonNull
    public abstract View e(@NonNull BaseViewHolder holder);

    /** The whole row, inflated into parent without attaching it. */
    @NonNull
    public abstract View f(@NonNull ViewGroup parent);
}
