package com.jaltalin.linkus.business.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.media.sample.TimerService;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.VoiceRecordModel;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import app.media.LoadMoreFooter;
import app.media.MediaManager;
import app.media.PageCacheManager;
import app.media.PlaybackSeekListener;
import app.media.VoiceRecordView;

import playback.AudioPlayerManager;
import playback.PlayPositionFinder;

import log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.login.LoginManager;
import app.login.SdkApiHolder;
import app.login.VoiceMailManager;

import app.blur.CallDialogs;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.CacheErrorEvent;
import event.CacheProgressEvent;
import event.CallLogRefreshEvent;
import event.ExtensionEvent;
import event.MediaPlayerEvent;
import event.ProxyUrlEvent;

public class VoiceMailListFragment extends BaseTabFragment implements VoiceRecordView {
    private VerticalRecyclerView recyclerView;
    private LinearLayout headerLayout;
    private TextView headerText;
    private TrackRefreshLayout refreshLayout;
    private VoiceMailListAdapter adapter;

    private final List<VoiceRecordModel> voiceRecords = new ArrayList<>();
    private final List<VoiceRecordModel> pageRecords = new ArrayList<>();
    private int pageIndex = 1;
    private final String allLabel = App.getInstance().getAppContext().getString(R.string.voicemail_all);
    private final String readLabel = App.getInstance().getAppContext().getString(R.string.voicemail_read);
    private final String unreadLabel = App.getInstance().getAppContext().getString(R.string.voicemail_unread);
    private String currentFilter = allLabel;
    private final List<String> filterLabels = Arrays.asList(allLabel, readLabel, unreadLabel);
    private final List<String> filterValues = Arrays.asList("all", "read", "unread");

    private BackgroundTask<Void, Void, ResultModel> refreshTask;
    private BackgroundTask<Void, Void, ResultModel> loadMoreTask;
    private VoicePlayHelper presenter;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            List<VoiceRecordModel> list = adapter.getData();
            String currentUrl = AudioPlayerManager.getInstance().getPlayingTag();
            final int tempPosition = PlayPositionFinder.getInstance().findPosition(list, currentUrl, true);
            switch (msg.what) {
                case 0x00:
                    presenter.setPlayingPosition(tempPosition);
                    break;
                case 0x01:
                    presenter.resetAllPlayState();
                    break;
                case 0x02:
                    presenter.updatePlayProgress(tempPosition, currentUrl);
                    break;
                case 0x03:
                    presenter.onCacheProgress(tempPosition, currentUrl, msg);
                    break;
                case 0x04:
                    presenter.pauseAllPlaying();
                    break;
            }
        }
    };

    public VoiceMailListFragment() {
        super(R.layout.fragment_voice_mail_list);
    }

    @Override
    public void findView(View view) {
        presenter = new VoicePlayHelper(this, activity, handler, false);
        // 检测是否开启断点续传功能
        checkBreakpointSupport();

        refreshLayout = view.findViewById(R.id.trl_voice);
        initRefresh();
        recyclerView = view.findViewById(R.id.rv_voice);
        headerLayout = view.findViewById(R.id.ll_header);
        headerText = view.findViewById(R.id.tv_header_name);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new VoiceMailListAdapter(voiceRecords, presenter);
        recyclerView.setAdapter(adapter);

        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooter());

        presenter.setAdapter(adapter);
        presenter.setLayoutManager(recyclerView.getLayoutManager());
        initListeners();

        if (LoginManager.getInstance().hasPApiVersion()) {
            initHeaderFilter();
        }
        VoiceMailManager.getInstance().setReady(true);
    }

    private void initHeaderFilter() {
        headerLayout.setVisibility(View.VISIBLE);
        headerText.setText(allLabel);
        currentFilter = "all";
        pageIndex = 1;
        headerLayout.setOnClickListener(this::showFilterPopup);
    }

    private void showFilterPopup(View anchor) {
        final List<GroupItem> items = buildFilterItems();
        new com.lxj.xpopup.XPopup.Builder(anchor.getContext())
                .moveUpToKeyboard(Boolean.FALSE)
                .enableDrag(true)
                .isDestroyOnDismiss(true)
                .asCustom(new GroupPopupView(anchor.getContext(), items, (position) -> onFilterSelected(items, position)))
                .show();
    }

    private void onFilterSelected(List<GroupItem> items, int position) {
        if (Objects.equals(currentFilter, items.get(position).getData().toString())) {
            return;
        }
        currentFilter = items.get(position).getData().toString();
        headerText.setText(items.get(position).getName());
        presenter.pausePlayback();
        PageCacheManager.getInstance().release();
        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (loadMoreTask != null && !loadMoreTask.isCancelled()) {
            loadMoreTask.cancel(true);
            loadMoreTask = null;
        }
        refresh();
    }

    private static void postRefreshEvent() {
        EventBus.getDefault().post(new CallLogRefreshEvent());
    }

    private void initListeners() {
        adapter.setPlayListener(new PlaybackSeekListener() {
            @Override
            public void onPlayProgress(int position) {
                VoiceMailListFragment.this.presenter.onItemPlayClick(position);
            }

            @Override
            public void onStartTrackingTouch(int position, SeekBar seekBar) {
                VoiceMailListFragment.this.presenter.onProgressDragStop(position, seekBar, recyclerView);
            }

            @Override
            public void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser) {
                if (position >= adapter.getItemCount() - 1) {
                    return;
                }
                VoiceRecordModel item = adapter.getItem(position);
                if (fromUser && item != null) {
                    final String formatDurationHms = DateTimeUtils.formatDurationHms(progress);
                    item.getTvPlayTime().setText(formatDurationHms);
                }
            }
        });
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        adapter.setOnItemChildLongClickListener(this::onItemChildLongClick);
    }

    private boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        showItemMenu(position);
        return false;
    }

    private void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (view.getId() == R.id.civ_callback) {
            presenter.pausePlayback();
            presenter.callBackRecord(position);
        }
        if (view.getId() == R.id.iv_info) {
            VoiceRecordModel model = voiceRecords.get(position);
            String callName = presenter.formatCallerName(model);
            presenter.setAutoPlayEnabled(false);
            GVDetailActivity.start(activity, callName, model.getGvReadStatusModelList());
        }
    }

    private boolean onItemChildLongClick(BaseQuickAdapter<?, ?> adpt, View view, int pos) {
        if (view.getId() == R.id.civ_callback) {
            presenter.callNumberWithCheck(pos);
        }
        return false;
    }

    private void loadMore() {
        if (loadMoreTask == null) {
            loadMoreTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    if (LoginManager.getInstance().hasPApiVersion()) {
                        return SdkApiHolder.getInstance().getSdkApi().getVoiceMail("", currentFilter, pageIndex + 1);
                    }

                    VoiceRecordModel adapterData = voiceRecords.get(voiceRecords.size() - 1);
                    String dateTime = adapterData.getDateTime();
                    return SdkApiHolder.getInstance().getSdkApi().getVoiceMail(dateTime, "all", -1);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    if (resultModel != null && resultModel.getCode() == 0) {
                        //noinspection unchecked
                        List<VoiceRecordModel> dataList = (List<VoiceRecordModel>) resultModel.getObject();
                        if (LoginManager.getInstance().hasPApiVersion()) {
                            pageIndex++;
                        }
                        pageRecords.clear();
                        if (CollectionUtils.isNotEmpty(dataList)) {
                            pageRecords.addAll(dataList);
                        }

                        if (CollectionUtils.isNotEmpty(pageRecords)) {
                            voiceRecords.addAll(pageRecords);
                            presenter.markLastItem(voiceRecords);
                            adapter.setList(voiceRecords);
                            adapter.notifyDataSetChanged();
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
                    loadMoreTask = null;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadMoreTask = null;
                }
            };
            loadMoreTask.execute();
        }
    }

    private void showRecords(ResultModel resultModel) {
        //noinspection unchecked
        List<VoiceRecordModel> dataList = (List<VoiceRecordModel>) resultModel.getObject();

        voiceRecords.clear();
        presenter.setListTag(null);

        if (CollectionUtils.isNotEmpty(dataList)) {
            voiceRecords.addAll(dataList);
        }
        presenter.markLastItem(voiceRecords);
        adapter.setList(voiceRecords);
        adapter.notifyDataSetChanged();
        if (CollectionUtils.isNotEmpty(voiceRecords)) {
            if (voiceRecords.size() < 20) {
                adapter.getLoadMoreModule().loadMoreEnd();
            } else {
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        } else {
            View emptyView = getLayoutInflater().inflate(R.layout.layout_voice_mail_empty, recyclerView, false);
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(VoiceMailListFragment::onEmptyViewClick);
        }
    }

    private void showItemMenu(int position) {
        VoiceRecordModel item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        boolean isUnread = TextUtils.equals(item.getIsread(), "no");
        CallDialogs.showVoicemailSheet(
                activity,
                isUnread,
                (type) -> onCallbackAction(position, type),
                (type) -> onDeleteAction(position, type),
                (type) -> onSaveAction(position, type),
                (type) -> onMarkUnreadAction(position, type)
        );
    }

    private void onCallbackAction(int position, int type) {
        presenter.callBackRecord(position);
    }

    private void onDeleteAction(int position, int type) {
        presenter.callNumberWithCheck(position);
    }

    private void onSaveAction(int position, int type) {
        presenter.markReadStatus(position);
    }

    private void onMarkUnreadAction(int position, int type) {
        presenter.deleteRecord(position, false);
    }

    private static void onEmptyViewClick(View view) {
        EventBus.getDefault().post(new CallLogRefreshEvent());
    }

    private void checkBreakpointSupport() {
        if (!LoginManager.getInstance().isLcsLogin()) {
            presenter.setResumeSupported(false);
            return;
        }
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return AppSdk.isSupportBreakPointBlock();
            }

            @Override
            protected void onPostExecute(Boolean supported) {
                super.onPostExecute(supported);
                presenter.setResumeSupported(supported);
                Logger.info("是否支持断点续传功能：" + supported);
            }
        }.execute();
    }

    private void onSttEnableChanged(ExtensionEvent event) {
        String content = event.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(content);
        int enbVoiceMailStt = jsonObject.getIntValue("enb_voicemail_stt");
        boolean enable = enbVoiceMailStt == 1;

        for (int i = 0, size = voiceRecords.size(); i < size; i++) {
            VoiceRecordModel item = voiceRecords.get(i);
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
            // items that are not laid out have no view holder to update
            if (vh != null) {
                BaseViewHolder baseViewHolder = new BaseViewHolder(vh.itemView);
                baseViewHolder.setGone(R.id.civ_transcription, !enable);
                if (item.isExpanded() && item.getSttStatus() == 2 && !enable) {
                    adapter.bindSttContent(baseViewHolder, item);
                }
            }
            item.setSTTEnable(enable);
        }
    }

    private int findIndexByMsgId() {
        int index = -1;
        if (CollectionUtils.isNotEmpty(voiceRecords)) {
            for (int i = 0, size = voiceRecords.size(); i < size; i++) {
                VoiceRecordModel record = voiceRecords.get(i);
                if (Objects.equals(presenter.getListTag(), record.getMsgId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void onSttResult(ExtensionEvent event) {
        int index = -1;
        VoiceRecordModel item = null;
        BaseViewHolder baseViewHolder = null;
        if (TextUtils.isEmpty(presenter.getListTag())) {
            Logger.info("STTEvent msgId is null, ignore!");
            return;
        }

        index = findIndexByMsgId();

        if (index > -1) {
            item = adapter.getItem(index);
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
            if (vh != null) {
                baseViewHolder = new BaseViewHolder(vh.itemView);
            }
        }

        String content = event.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        JSONObject jsonObject = JSON.parseObject(content);
        String type = jsonObject.getString("type");
        String result = jsonObject.getString("result");
        String msgId = jsonObject.getString("msg_id");
        if (!Objects.equals(msgId, presenter.getListTag())) {
            Logger.info("STTEvent msgId not equal, ignore!");
            return;
        }
        if ("success".equals(type)) {
            if (item != null) {
                if (!TextUtils.isEmpty(result)) {
                    item.setSttContent(result);
                    item.setSttStatus(2);
                    adapter.bindSttContent(baseViewHolder, item);
                } else {
                    item.setSttStatus(0);
                    if ("no".equals(item.getIsread())) {
                        presenter.markReadStatus(index);
                    }
                    if (baseViewHolder != null) {
                        adapter.updateSttIcon(item, activity, baseViewHolder.getView(R.id.civ_transcription));
                    }
                    ToastUtils.showBottomToast(R.string.voicemail_tip_stt_empty);
                }
            }
        } else if (item != null) {
            item.setSttStatus(0);
            if (baseViewHolder != null) {
                adapter.updateSttIcon(item, activity, baseViewHolder.getView(R.id.civ_transcription));
            }
            ToastUtils.showBottomToast(R.string.voicemail_tip_stt_failed);
        }
    }

    private List<GroupItem> buildFilterItems() {
        final List<GroupItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (Objects.equals(filterValues.get(i), currentFilter)) {
                items.add(new GroupItem(filterLabels.get(i), filterValues.get(i), true));
            } else {
                items.add(new GroupItem(filterLabels.get(i), filterValues.get(i), false));
            }
        }
        return items;
    }

    @Override
    public void refresh() {
        if (refreshTask == null) {
            refreshTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    if (LoginManager.getInstance().hasPApiVersion()) {
                        pageIndex = 1;
                        return SdkApiHolder.getInstance().getSdkApi().getVoiceMail("0", currentFilter, pageIndex);
                    }
                    return SdkApiHolder.getInstance().getSdkApi().getVoiceMail("0", "all", -1);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    refreshLayout.refreshComplete();
                    if (resultModel != null && resultModel.getCode() == 0) {
                        showRecords(resultModel);
                        VoiceMailManager.getInstance().setReady(false);
                    } else {
                        View emptyView = getLayoutInflater().inflate(R.layout.layout_voice_mail_retry, recyclerView, false);
                        adapter.setEmptyView(emptyView);
                        emptyView.setOnClickListener(this::retry);
                    }
                    refreshTask = null;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    refreshLayout.refreshComplete();
                    refreshTask = null;
                }

                private void retry(View v) {
                    VoiceMailListFragment.this.refresh();
                    EventBus.getDefault().post(new CallLogRefreshEvent());
                }
            };
            refreshTask.execute();
        }
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                VoiceMailListFragment.this.refresh();
                handler.sendEmptyMessage(0x01);
            }
        });
        refreshLayout.setTrackTouch(VoiceMailListFragment::postRefreshEvent);
    }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSTT(ExtensionEvent event) {
        if (event.getType() == 0) {
            onSttEnableChanged(event);
        } else {
            onSttResult(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSystemRing(String callId) {
        presenter.onSystemCallOrTimer(callId);
    }

    @Override
    public List<VoiceRecordModel> getRecords() {
        return voiceRecords;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayerManager.getInstance().stop();
        MediaManager.getInstance().release();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pausePlayback();
        presenter.resetAllPlayState();

        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(CacheProgressEvent.class);
        EventBus.getDefault().removeStickyEvent(CacheErrorEvent.class);
        EventBus.getDefault().removeStickyEvent(MediaPlayerEvent.class);

        AudioPlayerManager.getInstance().stop();
        PageCacheManager.getInstance().release();
        MediaManager.getInstance().release();

        // 停止录音秒级计时服务
        Intent timerService = new Intent(activity, TimerService.class);
        activity.stopService(timerService);

        // 取消正在执行的任务
        if (refreshTask != null && !refreshTask.isCancelled()) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (loadMoreTask != null && !loadMoreTask.isCancelled()) {
            loadMoreTask.cancel(true);
            loadMoreTask = null;
        }

        int expandedPosition = adapter.getExpandedPosition();
        if (expandedPosition > -1 && adapter.getData().size() > expandedPosition) {
            VoiceRecordModel item = adapter.getItem(expandedPosition);
            if (item.getSttStatus() == 1) {
                item.setSttStatus(0);
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(expandedPosition);
                if (vh == null) return;
                BaseViewHolder baseViewHolder = new BaseViewHolder(vh.itemView);
                adapter.updateSttIcon(item, activity, baseViewHolder.getView(R.id.civ_transcription));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开启录音秒级计时服务
        Intent timerService = new Intent(activity, TimerService.class);
        activity.startService(timerService);

        Logger.debug("VoiceMail refresh detail:%b, notify:%b", presenter.isAutoPlay(), VoiceMailManager.getInstance().isReady());
        if (presenter.isAutoPlay() && VoiceMailManager.getInstance().isReady()) {
            if (adapter.getData().isEmpty()) {
                refreshLayout.autoRefresh(false);
            } else {
                refresh();
            }
        }
        presenter.setAutoPlayEnabled(true);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}
