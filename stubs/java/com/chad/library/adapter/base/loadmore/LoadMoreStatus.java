// Stand-in for BaseRecyclerViewAdapterHelper 3.x, enum
// com.chad.library.adapter.base.loadmore.LoadMoreStatus: the state the load-more row shows.
package com.chad.library.adapter.base.loadmore;

public enum LoadMoreStatus {
    /** A page arrived; more may follow. */
    Complete,
    /** The next page was asked for and has not arrived. */
    Loading,
    /** The last page failed; tapping the row asks again. */
    Fail,
    /** Nothing more to load. */
    End
}
