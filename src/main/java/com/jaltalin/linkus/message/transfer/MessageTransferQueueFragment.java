/*
 * Lists transfer queues that ConversationManager has already loaded, with separate states for a
 * failed load, an empty list and data. On failure a retry button reloads the queues in the
 * background and runs the same rendering again. Taps on rows go to the OnItemClickListener set
 * through setOnItemClickListener.
 */
package com.jaltalin.linkus.message.transfer;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import app.login.ConversationManager;

import com.chad.library.adapter.base.listener.OnItemClickListener;

public class MessageTransferQueueFragment extends BaseTabFragment {

    private OnItemClickListener itemClickListener;

    public MessageTransferQueueFragment() {
        super(R.layout.fragment_message_transfer_queue);
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_extension,R.string.contacts_defaultpage);
        loadQueues(view);
    }

    private void loadQueues(View view) {
        List<AlphaListItem> groups = ConversationManager.getInstance().getTransferQueues();

        // A null list is treated as a failed load, which is different from an empty list and shows
        // the retry state.
        if (groups == null) {
            setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error,
                    R.string.public_reload, R.drawable.selector_button_blue, v -> retryLoad(view, v));
            return;
        }

        if (groups.isEmpty()) {
            showEmptyView();
            return;
        }

        showDataView();
        VerticalRecyclerView contacts = view.findViewById(R.id.vrv_queue);
        BaseQuickAdapter<AlphaListItem, BaseViewHolder> adapter = new MsgQueueAdapter();
        adapter.setList(groups);
        contacts.setAdapter(adapter);

        // The listener is attached only when the list is built, so it must be set before findView
        // or a retry. Setting it later does not reach the adapter that already exists.
        OnItemClickListener listener = this.itemClickListener;
        if (listener != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    private void retryLoad(View view, View finalView) {
        showLoadingView();
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                ConversationManager.getInstance().loadTransferQueues();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs the same three-way check again with the reloaded data, so a second failure
                // shows the retry state once more.
                loadQueues(view);
            }
        }.execute();
    }

    /**
     * See loadQueues for when this takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
