package app.call;

import java.lang.ref.WeakReference;

/**
 * Base of the call screen's presenter: holds the view it draws on, weakly, so a destroyed
 * fragment is not kept alive by a presenter still running a call task.
 */
public abstract class BasePresenter {
    private WeakReference<InCallView> viewRef;

    protected void attach(InCallView view) {
        viewRef = new WeakReference<>(view);
    }

    protected boolean isAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void clear() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
