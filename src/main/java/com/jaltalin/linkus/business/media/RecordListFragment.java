/*
 * Shows the voice-mail record list. Refresh fetches page 0 in a BackgroundTask and replaces the
 * list, and load-more fetches the next page and appends it. After each load the records are
 * sorted, reversed and marked with a last item. VoicePlayHelper does the playback work, and row
 * clicks, seek bar callbacks, EventBus events and uiHandler messages are all passed on to it.
 * onResume starts TimerService, refreshes and registers with EventBus; onPause undoes this,
 * releases the media managers and cancels both tasks.
 */
package com.jaltalin.linkus.business.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.media.sample.TimerService;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.media.VoiceRecordView;

import app.media.LoadMoreFooter;
import app.media.MediaManager;
import app.media.PlaybackSeekListener;
import app.media.PageCacheManager;

import log.Logger;

import playback.PlayPositionFinder;
import playback.AudioPlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.login.LoginManager;
import app.login.VoiceMailManager;

import app.blur.CallDialogs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.CacheProgressEvent;
import event.ProxyUrlEvent;
import event.CallLogRefreshEvent;
import event.MediaPlayerEvent;
import event.CacheErrorEvent;

public class RecordListFragment extends BaseTabFragment implements VoiceRecordView {

    private TrackRefreshLayout refreshLayout;
    private RecordListAdapter adapter;
    private VerticalRecyclerView recyclerView;
    /**
     * The same list object is passed to the adapter in findView. showRecords later points this
     * field at the fetched list and hands that list to setList.
     */
    private List<VoiceRecordModel> records = new ArrayList<>();
    /**
     * Non-null while a refresh is running. refresh() does nothing while it is set. It is cleared
     * in onPostExecute, onCancelled and onPause.
     */
    private BackgroundTask<Void, Void, ResultModel> refreshTask;
    private VoicePlayHelper presenter;
    /**
     * Reset to 0 by refresh and raised by one after each successful load-more request. Refresh
     * changes it inside doInBackground, not on the main thread.
     */
    private int pageNumber = 0;
    /**
     * False right away without an LCS login; otherwise set once AppSdk answers. Every value set
     * here is also passed to the presenter.
     */
    private boolean breakPointSupported = true;
    /**
     * Holds the most recent page returned by load-more.
     */
    private List<VoiceRecordModel> pageRecords;
    /**
     * Cleared when the load finishes, when it is cancelled, and in onPause.
     */
    private BackgroundTask<Void, Void, ResultModel> loadMoreTask;

    /*
     * 主线程刷新UI
     * */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first finds the adapter position of the tag AudioPlayerManager reports
            // as playing, then dispatches on msg.what.
            List<VoiceRecordModel> data = adapter.getData();
            String currentTag = AudioPlayerManager.getInstance().getPlayingTag();
            boolean isFound = false;
            int position = PlayPositionFinder.getInstance().findPosition(data, currentTag, isFound);

            switch (msg.what) {
                // Codes: 0 sets the playing row, 1 resets all play state (sent on
                // pull-to-refresh), 2 updates progress, 3 passes cache progress with the message,
                // and 4 pauses all playing rows. Other codes are ignored.
                case 0:
                    presenter.setPlayingPosition(position);
                    break;
                case 1:
                    presenter.resetAllPlayState();
                    break;
                case 2:
                    presenter.updatePlayProgress(position, currentTag);
                    break;
                case 3:
                    presenter.onCacheProgress(position, currentTag, msg);
                    break;
                case 4:
                    presenter.pauseAllPlaying();
                    break;
            }
        }
    };

    public RecordListFragment() {
        super(R.layout.fragment_record_list);
    }

    @Override
    public void findView(View root) {
        // The presenter is built first because checkBreakPointSupport, without an LCS login, calls
        // presenter.setResumeSupported immediately.
        presenter = new VoicePlayHelper(this, activity, uiHandler, true);
        checkBreakPointSupport();
        refreshLayout = root.findViewById(R.id.trl_record);

        setupRefresh();

        recyclerView = root.findViewById(R.id.rv_list);
        adapter = new RecordListAdapter(records);
        // Assumes the RecyclerView uses a DefaultItemAnimator. Turning off change animations makes
        // notifyItemChanged rebind a row without a crossfade.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // Load-more does not start on its own when the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooter());

        // The presenter needs the adapter and layout manager before any listener can call into it.
        // That is why bindListeners runs last.
        presenter.setAdapter(adapter);
        presenter.setLayoutManager(recyclerView.getLayoutManager());

        bindListeners();
    }

    /**
     * Tapping the callback button pauses playback first, then calls back the record at that
     * position.
     */
    private void onChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (view.getId() == R.id.civ_callback) {
            presenter.pausePlayback();
            presenter.callBackRecord(position);
        }
    }

    /**
     * A long press on the callback button calls through callNumberWithCheck. It returns false in
     * every case.
     */
    private boolean onChildLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (view.getId() == R.id.civ_callback) {
            presenter.callNumberWithCheck(position);
        }
        return false;
    }

    private boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        showItemMenu(position);
        return false;
    }

    /**
     * An empty-view tap only posts CallLogRefreshEvent.
     */
    private static void onEmptyViewClick(View v) {
        EventBus.getDefault().post(new CallLogRefreshEvent());
    }

    /**
     * The three menu actions ignore which, the dialog's choice index. This one calls back the
     * record.
     */
    private void onPlayRequested(int position, int ignored) {
        presenter.callBackRecord(position);
    }

    /**
     * Calls the record's number through callNumberWithCheck.
     */
    private void onPauseRequested(int position, int ignored) {
        presenter.callNumberWithCheck(position);
    }

    /**
     * Deletes the record at position, passing true to deleteRecord.
     */
    private void onStopRequested(int position, int ignored) {
        presenter.deleteRecord(position, true);
    }

    private void loadMoreRecords() {
        if (loadMoreTask == null) {
            loadMoreTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // The next page is requested, so after a refresh the first load-more
                    // asks for page 1.
                    return VoiceMailManager.getInstance().getRecordList2(pageNumber + 1, "");
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    // Cleared first, so a failed or empty load still allows the next request.
                    loadMoreTask = null;

                    if (result != null && result.getCode() == 0) {
                        pageNumber++;
                        pageRecords = (List<VoiceRecordModel>) result.getObject();
                        if (CollectionUtils.isNotEmpty(pageRecords)) {
                            // Rows on the new page that match the playing tag get the player's
                            // current play and cache progress. This way a row loaded during
                            // playback does not show as stopped.
                            String tag = AudioPlayerManager.getInstance().getPlayingTag();
                            for (VoiceRecordModel item : pageRecords) {
                                String tag1 = item.getTag(false);
                                // 判断当前播放的是不是这个record，是的话取出播放进度
                                if (Objects.equals(tag, tag1)) {
                                    item.setPlaying(true);
                                    item.setPlayProgress(AudioPlayerManager.getInstance().getPlayProgress());
                                    item.setCacheProgress(AudioPlayerManager.getInstance().getCacheTimeProgress());
                                }
                            }

                            if (records == null) {
                                records = new ArrayList<>();
                            }
                            records.addAll(pageRecords);
                            // Re-sorts the whole list after appending, so new rows may appear
                            // among the old ones, not only at the end.
                            sortRecords();
                            adapter.setList(records);
                            // A page under 20 and an empty page both take loadMoreEnd(); a full
                            // page takes loadMoreComplete(); a failed request takes loadMoreFail().
                            if (pageRecords.size() < 20) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    } else {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                    super.onPostExecute(result);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadMoreTask = null;
                }
            };
        }
        // Runs the task just created, or the stored one if a load-more is still pending.
        loadMoreTask.execute();
    }

    private void bindListeners() {
        adapter.setPlayListener(new PlaybackSeekListener() {
            @Override
            public void onPlayProgress(int position) {
                presenter.onItemPlayClick(position);
            }

            @Override
            public void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags made by the user on positions below getItemCount() - 1 update the
                // text. With a count of 5, positions 0 to 3 qualify.
                if (fromUser && position < adapter.getItemCount() - 1) {
                    VoiceRecordModel item = adapter.getItem(position);
                    if (item == null) {
                        Logger.log("手动拖动进度条后失败...");
                        return;
                    }
                    String formattedTime = DateTimeUtils.formatDurationHms(progress);
                    // Writes the time into the TextView the adapter stored on the model; the
                    // player is not told here.
                    item.getTvPlayTime().setText(formattedTime);
                }
            }

            @Override
            public void onStartTrackingTouch(int position, SeekBar seekBar) {
                // The drag-release callback from the adapter, passed on as the end of a drag
                // together with the list.
                presenter.onProgressDragStop(position, seekBar, recyclerView);
            }
        });
        adapter.setOnItemChildClickListener(this::onChildClick);
        adapter.setOnItemChildLongClickListener(this::onChildLongClick);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        // The adapter's load-more trigger runs loadMoreRecords.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMoreRecords);
    }

    private void showItemMenu(int position) {
        VoiceRecordModel item = adapter.getItem(position);
        // A long press on a position with no item shows no menu.
        if (item == null) return;

        CallDialogs.showCallbackSheet(activity,
                which -> onPlayRequested(position, which),
                which -> onPauseRequested(position, which),
                which -> onStopRequested(position, which));
    }

    /**
     * Sorting by VoiceRecordModel's natural order and then reversing gives descending order.
     * markLastItem runs last so the last-item flag, which hides a row's divider, fits the final
     * order.
     */
    private synchronized void sortRecords() {
        Collections.sort(records);
        Collections.reverse(records);
        presenter.markLastItem(records);
    }

    private void showRecords(ResultModel result) {
        // The list from the result replaces records, so the next load-more appends to it.
        records = (List<VoiceRecordModel>) result.getObject();
        if (CollectionUtils.isNotEmpty(records)) {
            sortRecords();
            adapter.setList(records);
            adapter.notifyDataSetChanged();
            // The same 20-item rule as load-more: a shorter first page ends paging at once.
            if (records.size() < 20) {
                adapter.getLoadMoreModule().loadMoreEnd();
            } else {
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        } else {
            // With no records, the adapter's list is left as it was and this empty view is set;
            // tapping it posts CallLogRefreshEvent.
            View view = getLayoutInflater().inflate(R.layout.layout_recording_empty, recyclerView, false);
            adapter.setEmptyView(view);
            view.setOnClickListener(v -> {
                onEmptyViewClick(v);
            });
        }
    }

    private void checkBreakPointSupport() {
        boolean lcsLogin = LoginManager.getInstance().isLcsLogin();
        if (lcsLogin) {
            // Only with an LCS login does this ask AppSdk off the main thread. The answer reaches
            // the field and the presenter in onPostExecute.
            new BackgroundTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return AppSdk.isSupportBreakPointBlock();
                }

                @Override
                protected void onPostExecute(Boolean resume) {
                    super.onPostExecute(resume);
                    breakPointSupported = resume;
                    presenter.setResumeSupported(breakPointSupported);
                    Logger.log("是否支持断点续传功能：" + resume);
                }
            }.execute();
        } else {
            breakPointSupported = false;
            presenter.setResumeSupported(false);
        }
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new me.dkzwm.widget.srl.RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A pull refreshes the list and sends message 1, resetting every row's play state.
                refresh();
                uiHandler.sendEmptyMessage(1);
            }
        });
        // Touch tracking on the refresh layout posts CallLogRefreshEvent.
        refreshLayout.setTrackTouch(RecordListFragment::onTrackTouch);
    }

    private static void onTrackTouch() {
        EventBus.getDefault().post(new CallLogRefreshEvent());
    }

    @Override
    public void refresh() {
        // Calls made while a refresh is still running are dropped.
        if (refreshTask == null) {
            refreshTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... params) {
                    pageNumber = 0;
                    return VoiceMailManager.getInstance().getRecordList2(pageNumber, "");
                }

                @Override
                protected void onPostExecute(ResultModel result) {
                    super.onPostExecute(result);
                    refreshTask = null;
                    // The refresh indicator is closed whether or not the load succeeded.
                    refreshLayout.refreshComplete();

                    if (result != null && result.getCode() == 0) {
                        showRecords(result);
                    } else {
                        // On failure or a null result, a retry view is set as the empty view; the
                        // old rows stay in the adapter.
                        View view = getLayoutInflater().inflate(R.layout.layout_recording_retry, recyclerView, false);
                        adapter.setEmptyView(view);
                        view.setOnClickListener(v -> retry(v));
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    refreshLayout.refreshComplete();
                    refreshTask = null;
                }

                // Retry runs a new refresh and posts CallLogRefreshEvent.
                private void retry(View v) {
                    refresh();
                    EventBus.getDefault().post(new CallLogRefreshEvent());
                }
            };
            refreshTask.execute();
        }
    }

    @Override
    public List<VoiceRecordModel> getRecords() {
        return null;
    }

    /**
     * Sticky, so an event posted before register() in onResume is still delivered. onPause removes
     * these sticky events so old state is not delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleCacheError(CacheErrorEvent event) {
        presenter.onCacheFailed(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleCacheProgress(CacheProgressEvent event) {
        presenter.onCacheChanged(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleMediaPlayerEvent(MediaPlayerEvent event) {
        presenter.onMediaPlayerEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProxyUrl(ProxyUrlEvent event) {
        presenter.onProxyUrlEvent(event);
    }

    /**
     * Receives every String posted on the bus, with priority 1, above the default of 0.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void handleSystemRing(String sample_repeat_markOnce) {
        presenter.onSystemCallOrTimer(sample_repeat_markOnce);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pausePlayback();
        // After unregistering, the sticky cache and player events are removed so the next
        // registration does not deliver stale state.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(CacheProgressEvent.class);
        EventBus.getDefault().removeStickyEvent(CacheErrorEvent.class);
        EventBus.getDefault().removeStickyEvent(MediaPlayerEvent.class);
        PageCacheManager.getInstance().release();
        AudioPlayerManager.getInstance().stop();
        MediaManager.getInstance().release();

        // Both tasks are cancelled and cleared, so the refresh in onResume can start a new one.
        if (loadMoreTask != null && !loadMoreTask.isCancelled()) {
            loadMoreTask.cancel(true);
            loadMoreTask = null;
        }

        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        activity.stopService(new Intent(activity, TimerService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.startService(new Intent(activity, TimerService.class));
        // An empty adapter gets autoRefresh(false), which goes through onRefreshing: a refresh
        // plus the reset message. A non-empty list refreshes directly, without resetting play
        // state.
        if (adapter.getData().size() == 0) {
            refreshLayout.autoRefresh(false);
        } else {
            refresh();
        }
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
