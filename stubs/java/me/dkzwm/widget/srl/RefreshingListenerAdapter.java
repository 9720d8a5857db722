package me.dkzwm.widget.srl;

/**
 * Stand-in for SmoothRefreshLayout's RefreshingListenerAdapter (me.dkzwm.widget.srl): an
 * OnRefreshListener whose methods do nothing, so a caller overrides only the one it needs.
 */
public abstract class RefreshingListenerAdapter implements SmoothRefreshLayout.OnRefreshListener {
    @Override
    public void onRefreshing() {
    }

    @Override
    public void onLoadingMore() {
    }
}
