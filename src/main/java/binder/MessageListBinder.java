package binder;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.message.list.MsgAdapter;

/**
 * Keeps a chat list on its newest message when the screen's content area shrinks (the keyboard or
 * the action pages open): if the last message was in view, the list scrolls to it again once the
 * layout settles.
 */
public class MessageListBinder {
    private final Activity activity;
    private final RecyclerView messageList;
    private final MsgAdapter adapter;
    private final Handler handler;
    private boolean atBottom = true;

    public MessageListBinder(Activity activity, View rootView, RecyclerView messageList, MsgAdapter adapter, Handler handler) {
        this.activity = activity;
        this.messageList = messageList;
        this.adapter = adapter;
        this.handler = handler;
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                atBottom = !recyclerView.canScrollVertically(1);
            }
        });
        rootView.addOnLayoutChangeListener(this::onRootLayoutChange);
    }

    private void onRootLayoutChange(View v, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean shrunk = oldBottom - oldTop > bottom - top;
        if (shrunk && atBottom && !activity.isFinishing() && adapter.getItemCount() > 0) {
            handler.post(() -> messageList.scrollToPosition(adapter.getItemCount() - 1));
        }
    }
}
