/*
 * Binds voicemail records to expandable rows of a RecyclerView and keeps each row's play state,
 * read state, seek bar and speech-to-text area in step with flags on its VoiceRecordModel. convert
 * rebuilds a row from those flags. toggleExpanded changes the flags for the whole list so at most
 * one row stays expanded, animates the clicked row, and collapses the previous one either in place
 * or through notifyItemChanged. Transcription runs on a BackgroundTask, and sttStatus (0 idle, 1
 * requesting, 2 transcript ready) is the state shared by that task, bindSttContent and
 * updateSttIcon. Playback is left to the PlaybackSeekListener, which receives row positions and
 * seek bar events.
 */
package com.jaltalin.linkus.business.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.media.PlaybackSeekListener;
import app.media.ViewAnimUtils;

import app.directory.ExtensionManager;
import app.login.FloatWindowManager;
import app.login.SdkApiHolder;

import log.Logger;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import org.greenrobot.eventbus.EventBus;

import event.CallLogRefreshEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音留言列表适配器
 */
public class VoiceMailListAdapter extends BaseRecordAdapter implements LoadMoreModule {
    // 展开时号码行的高度
    private final int contentPaddingPx = (int) App.getInstance().getResources().getDimension(R.dimen.dim_16);
    // 展开区域固定高度
    private final int expandedHeightPx = (int) App.getInstance().getResources().getDimension(R.dimen.dim_101);

    /**
     * Reference to the transcription task most recently started by startSttTask; that task's
     * onCancelled sets it back to null.
     */
    private BackgroundTask<Void, Void, Integer> sttTask;
    /**
     * Position recorded by toggleExpanded, or -1 when no row is expanded; it is bookkeeping only,
     * since rows are drawn from each model's isExpanded flag.
     */
    private int expandedPosition = -1;
    /**
     * May be null; every call through it is guarded, so without a listener play taps and seek
     * moves only affect this adapter's views.
     */
    private PlaybackSeekListener playListener;
    /**
     * Supplies caller name formatting, the list tag for a pending transcription, and read marking
     * for rows.
     */
    private final VoicePlayHelper sttManager;

    /**
     * 构造语音留言列表适配器。
     *
     * @param data 列表数据
     * @param manager 语音转文本与播放辅助对象
     */
    VoiceMailListAdapter(List<VoiceRecordModel> data, VoicePlayHelper manager) {
        super(R.layout.item_voice_mail_list, data);
        this.sttManager = manager;
        // Registers these ids with the base adapter so the host's child click and long click
        // listeners are invoked for them.
        addChildClickViewIds(R.id.civ_callback, R.id.iv_info, R.id.civ_transcription);
        addChildLongClickViewIds(R.id.civ_callback);
    }

    /**
     * 处理列表项点击事件。
     *
     * <br/>点击后切换当前项的展开状态，由 {@link #toggleExpanded(boolean, int, BaseViewHolder)} 统一处理样式刷新。
     *
     * @param position 列表位置
     * @param holder ViewHolder 实例
     * @param v 被点击的子 View
     */
    private void onContainerClick(int position, BaseViewHolder holder, View v) {
        // expandOnly is false here, so tapping an already expanded row collapses it.
        toggleExpanded(false, position, holder);
    }

    /**
     * 将当前行切换成展开态，显示完整信息区域。
     *
     * @param root 行根布局
     * @param holder ViewHolder 实例
     */
    private void applyExpandedStyle(View root, BaseViewHolder holder) {
        root.setBackgroundResource(R.drawable.shape_round_vm);
        // Card look for the expanded row: rounded background, margins of 5 on each side, 8dp top
        // and 10dp side and bottom padding, and a small elevation; applyCollapsedStyle undoes
        // every one of these.
        ScreenUtils.setMargins(root, 5, 5, 5, 5);
        Context context = App.getInstance().getAppContext();
        int top = ScreenUtils.dpToPx(context, 8);
        int horizontal = ScreenUtils.dpToPx(context, 10);
        root.setPadding(horizontal, top, horizontal, horizontal);
        root.setElevation(5);
        root.setTranslationY(1);
        // Hides the divider while the row is drawn as a card; applyCollapsedStyle shows it again.
        holder.setGone(R.id.line_divider, true);
    }

    /**
     * 切换某一条语音留言的展开状态，并在需要时折叠其他已展开项。
     *
     * <br/>该方法负责统一刷新列表项高度、播放按钮、语音转文本图标和详情文本显示。
     *
     * @param expandOnly 是否仅允许展开，不允许从展开恢复为折叠
     * @param position 当前操作的列表位置
     * @param holder ViewHolder 实例
     */
    private void toggleExpanded(boolean expandOnly, int position, BaseViewHolder holder) {
        // Posted on every call, for both expand and collapse, before any model flag changes.
        EventBus.getDefault().post(new CallLogRefreshEvent());
        Context context = App.getInstance().getAppContext();
        int oldExpandedPosition = -1;
        // One pass fixes the flags for the whole list: the clicked row toggles, and every other
        // row is collapsed with its sttStatus reset to 0. For rows A (expanded) and B, tapping B
        // gives oldExpandedPosition 0, collapses A and expands B.
        for (int i = 0; i < getData().size(); i++) {
            VoiceRecordModel voiceRecordModel = getData().get(i);
            if (voiceRecordModel.isExpanded()) {
                oldExpandedPosition = i;
            }

            if (i == position) {
                // With expandOnly true an expanded row stays expanded, so pressing play never
                // collapses it.
                if (voiceRecordModel.isExpanded() && expandOnly) {
                    voiceRecordModel.setExpanded(true);
                } else {
                    voiceRecordModel.setExpanded(!voiceRecordModel.isExpanded());
                }
            } else {
                voiceRecordModel.setExpanded(false);
                voiceRecordModel.setSttStatus(0);
            }
        }
        View rootContainer = holder.getView(R.id.rl_contain);
        View expandView = holder.getView(R.id.expand_layout);
        // The branch follows the row's actual view, not the model flag: a hidden expand layout
        // means expand, and a visible one means collapse unless expandOnly is set.
        if (expandView.getVisibility() == View.GONE) {
            this.setExpandedPosition(position);
            holder.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.gray_9));
            // Animates the number line to contentPaddingPx and the detail area to
            // expandedHeightPx, the same heights convert sets directly on rebind.
            ViewAnimUtils.expandView(holder.getView(R.id.tv_caller_number), contentPaddingPx);
            ViewAnimUtils.expandView(holder.getView(R.id.expand_layout), expandedHeightPx);
            applyExpandedStyle(rootContainer, holder);

            // The transcription icon starts in its not-converted look on each expand.
            holder.setImageResource(R.id.civ_transcription, R.drawable.icon_transcription_normal);

            RecyclerView recyclerView = getRecyclerView();
            if (oldExpandedPosition != -1) {
                // When the old row is on screen it is wrapped in a fresh BaseViewHolder and
                // collapsed with animation. When it is off screen, notifyItemChanged makes convert
                // redraw it from its already cleared flag.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(oldExpandedPosition);

                if (viewHolder != null) {
                    BaseViewHolder oldHolder = new BaseViewHolder(viewHolder.itemView);
                    View oldRootContainer = oldHolder.getView(R.id.rl_contain);
                    refreshItem(context, oldExpandedPosition, oldHolder, oldRootContainer);
                } else {
                    notifyItemChanged(oldExpandedPosition);
                }
            }
        } else if (!expandOnly) {
            // Collapse path: no row is expanded any more, and refreshItem animates this one
            // closed.
            this.setExpandedPosition(-1);
            refreshItem(context, position, holder, rootContainer);
        }
    }

    /**
     * 根据当前播放/收起状态刷新列表项主视图。
     *
     * @param context 上下文对象
     * @param position 列表位置
     * @param holder ViewHolder 实例
     * @param root 行根布局
     */
    private void refreshItem(Context context, int position, BaseViewHolder holder, View root) {
        VoiceRecordModel recordModel = getItem(position);
        // Only a case-insensitive "yes" counts as read; null or any other value is treated as
        // unread.
        boolean alreadyRead = "yes".equalsIgnoreCase(recordModel.getIsread());
        updatePlayState(context, holder, recordModel, alreadyRead);
        applyCollapsedStyle(root, holder);
        // Rows other than the clicked one already had sttStatus reset to 0 by toggleExpanded, so
        // bindSttContent takes its collapse branch for them and hides their transcript.
        bindSttContent(holder, recordModel);
        ViewAnimUtils.collapseView(holder.getView(R.id.tv_caller_number));
        ViewAnimUtils.collapseView(holder.getView(R.id.expand_layout));
    }

    /**
     * 根据播放状态与已读状态，动态更新列表项的名字颜色、播放/暂停按钮与信息图标。
     *
     * <br/>未播放状态下按照“已读为灰、未读为主色”区分，播放与暂停状态统一使用蓝色高亮。
     *
     * @param context 上下文对象
     * @param holder ViewHolder 实例
     * @param recordModel 当前语音留言模型
     * @param alreadyRead 当前是否已读
     */
    private void updatePlayState(Context context, BaseViewHolder holder, VoiceRecordModel recordModel, boolean alreadyRead) {
        // Paused is tested before playing, so a record flagged as both shows the play icon.
        if (recordModel.isPause()) {
            holder.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.blue));
            holder.setImageResource(R.id.iv_play_control, R.drawable.icon_play);
            holder.setImageResource(R.id.iv_info, R.drawable.ic_exclamation);
        } else if (recordModel.isPlaying()) {
            holder.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.blue));
            holder.setImageResource(R.id.iv_play_control, R.drawable.icon_pause);
            holder.setImageResource(R.id.iv_info, R.drawable.ic_exclamation);
        } else {
            // Idle rows: read ones get a gray name and a disabled info icon, unread ones get the
            // title color.
            if (alreadyRead) {
                holder.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.gray_5));
                holder.setImageResource(R.id.iv_info, R.drawable.ic_exclamation_disable);
            } else {
                holder.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.text_title));
                holder.setImageResource(R.id.iv_info, R.drawable.ic_exclamation);
            }
            holder.setImageResource(R.id.iv_play_control, R.drawable.icon_play);
        }
    }

    /**
     * 将语音转文本图标切换为加载中动画。
     *
     * @param context 上下文对象
     * @param sttIcon 语音转文本图标视图
     */
    private void startLoadingAnimation(Context context, ImageView sttIcon) {
        sttIcon.setImageResource(R.drawable.icon_loading_gray);
        Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
        // A linear interpolator keeps the rotation speed constant; setSttIcon stops the rotation
        // through clearAnimation.
        loadingAnim.setInterpolator(new LinearInterpolator());
        sttIcon.startAnimation(loadingAnim);
    }

    /**
     * 启动语音转文本请求任务。
     *
     * <br/>若已有文本则直接展示，否则显示加载动画并发起转写请求，请求失败时统一回退为未转写状态。
     *
     * @param context 上下文对象
     * @param recordModel 当前语音留言模型
     * @param position 列表位置
     * @param holder ViewHolder 实例
     */
    private void startSttTask(Context context, VoiceRecordModel recordModel, int position, BaseViewHolder holder) {
        // Read once before the task starts, and onPostExecute tests this captured value. Only a
        // transcript already present here leads to bindSttContent there. A successful request on
        // an empty transcript leaves this row's sttStatus at 1 as far as this task is concerned.
        String sttContent = getData().get(position).getSttContent();
        (sttTask = new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                sttTask = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading animation appears only when a request will actually be sent.
                if (TextUtils.isEmpty(sttContent)) {
                    startLoadingAnimation(context, holder.getView(R.id.civ_transcription));
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Result codes: 0 for an existing transcript, -100 for no network, -101 when not
                // logged in, otherwise the SDK's code; onPostExecute maps each to its own toast.
                if (!TextUtils.isEmpty(sttContent)) {
                    return 0;
                }
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return -100;
                }

                if (!LoginStateManager.isRealLoggedIn()) {
                    return -101;
                }
                // Tags the pending request with this message id and marks the record as
                // requesting, which makes onSttClick ignore further taps; bindSttContent clears
                // the tag.
                sttManager.setListTag(recordModel.getMsgId());
                recordModel.setSttStatus(1);
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("msg_id", recordModel.getMsgId());
                paramsMap.put("ext_num", ExtensionManager.getInstance().getLoginUserName());
                // The request carries the message id and the logged-in extension as JSON, and its
                // result code becomes this task's result.
                return SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(7, JSON.toJSONString(paramsMap)).getCode();
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // If the row's expand layout is hidden by now, for example because it was
                // collapsed during the request, the result is dropped without touching the icon or
                // status.
                if (holder.getView(R.id.expand_layout).getVisibility() == View.GONE) {
                    return;
                }
                if (integer == 0) {
                    if (!TextUtils.isEmpty(sttContent)) {
                        recordModel.setSttStatus(2);
                        bindSttContent(holder, recordModel);
                    }
                } else {
                    // Any nonzero result resets the status to 0 and the icon to its not-converted
                    // look before the toast.
                    recordModel.setSttStatus(0);
                    updateSttIcon(recordModel, context, holder.getView(R.id.civ_transcription));
                    if (integer == -100) {
                        ToastUtils.showBottomToast(R.string.nonetworktip_error);
                    } else if (integer == -101) {
                        ToastUtils.showBottomToast(R.string.call_connect_server);
                    } else {
                        ToastUtils.showBottomToast(R.string.voicemail_tip_stt_failed);
                    }
                }
            }
        }).executeParallel();
    }

    /**
     * 将当前行恢复为收起态，移除展开布局。
     *
     * @param root 行根布局
     * @param holder ViewHolder 实例
     */
    private void applyCollapsedStyle(View root, BaseViewHolder holder) {
        root.setBackground(null);
        // Collapsed layout: no background, zero margins, 13dp top and 15dp side and bottom
        // padding, and no elevation or offset.
        ScreenUtils.setMargins(root, 0, 0, 0, 0);
        Context context = App.getInstance().getAppContext();
        int top = ScreenUtils.dpToPx(context, 13);
        int horizontal = ScreenUtils.dpToPx(context, 15);
        root.setPadding(horizontal, top, horizontal, horizontal);
        root.setElevation(0);
        root.setTranslationY(0);
        holder.setGone(R.id.line_divider, false);
    }

    /**
     * 根据是否已转写切换语音转文本图标样式。
     *
     * @param icon 语音转文本图标视图
     * @param isConverted 是否已完成转写
     */
    private void setSttIcon(ImageView icon, boolean isConverted) {
        icon.setImageResource(isConverted ? R.drawable.icon_transcription_clicked : R.drawable.icon_transcription_normal);
        // Stops any loading rotation started by startLoadingAnimation.
        icon.clearAnimation();
    }

    /**
     * 计算语音转文本内容区域的展开高度。
     *
     * @param content 转写后的文本内容
     * @param contentView 承载文本内容的 TextView
     * @return 建议设置到文本区域上的高度
     */
    private int measureSttHeight(String content, TextView contentView) {
        Context context = App.getInstance().getAppContext();
        // The text is measured at a width of 315dp, given 3dp extra, capped at 176dp, and then
        // 24dp of padding is added. At a density of 2, a 100px text gives min(106, 352) + 48 =
        // 154px, while a 500px text is capped at 352 + 48 = 400px.
        int measuredHeight = ScreenUtils.measureTextHeight(contentView, content, ScreenUtils.dpToPx(context, 315));
        int textHeight = measuredHeight + ScreenUtils.dpToPx(context, 3);
        int maxHeight = ScreenUtils.dpToPx(context, 176);
        int padding = ScreenUtils.dpToPx(context, 24);
        return Math.min(textHeight, maxHeight) + padding;
    }

    /**
     * 通知监听器播放当前列表项。
     *
     * @param position 当前列表位置
     */
    private void notifyPlayStarted(int position) {
        if (playListener != null) {
            playListener.onPlayProgress(position);
        }
    }

    /**
     * 处理语音留言播放按钮点击事件。
     *
     * <br/>方法末尾会延迟 300ms 通知调用方开始播放。
     *
     * @param position 当前列表位置
     * @param holder ViewHolder 实例
     * @param v 被点击的子 View
     */
    private void onPlayClick(int position, BaseViewHolder holder, View v) {
        // While the floating call window is shown, playback is refused before any analytics or
        // expansion happen.
        if (FloatWindowManager.getInstance().isFloatWindowShown()) {
            ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
            Logger.log("悬浮窗不支持该操作");
            return;
        }
        FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_audio_play", null);
        // With expandOnly true, the row opens if needed but never collapses on play.
        toggleExpanded(true, position, holder);
        // The listener is told after 300 ms, posted on the clicked view, using the position
        // captured when the row was bound.
        v.postDelayed(() -> notifyPlayStarted(position), 300);
    }

    /**
     * 处理语音转文本按钮点击事件。
     *
     * <br/>仅在当前项未处于转写中时发起一次转写任务，避免重复触发接口。
     *
     * @param recordModel 当前语音留言模型
     * @param context 上下文对象
     * @param position 当前列表位置
     * @param holder ViewHolder 实例
     * @param v 被点击的子 View
     */
    private void onSttClick(VoiceRecordModel recordModel, Context context, int position, BaseViewHolder holder, View v) {
        // Status 1 means a request is running, so taps then do nothing. With status 2 and a
        // transcript present, the task returns 0 at once, and bindSttContent finds the text
        // visible, hides it and resets the status to 0. So the icon toggles the transcript.
        if (recordModel.getSttStatus() != 1) {
            startSttTask(context, recordModel, position, holder);
        }
    }

    /**
     * 根据转写结果和已读状态，动态绑定或隐藏语音转文本内容区域。
     *
     * <br/>收到结果且尚未展示时展开内容，并在未读时同步已读；否则收起内容并重置转写状态。
     *
     * @param holder ViewHolder 实例
     * @param recordModel 当前语音留言模型
     */
    public void bindSttContent(BaseViewHolder holder, VoiceRecordModel recordModel) {
        // Records without speech-to-text change nothing here, not even the list tag.
        if (!recordModel.isSTTEnable()) {
            return;
        }
        TextView sttTextView = holder.getView(R.id.tv_stt_content);
        ImageView sttIcon = holder.getView(R.id.civ_transcription);
        sttManager.setListTag(null);
        // Shows the transcript only when it is hidden and ready. Every other case hides it and
        // resets the status to 0, which makes this method a toggle.
        if (sttTextView.getVisibility() == View.GONE && recordModel.getSttStatus() == 2) {
            sttTextView.setText(recordModel.getSttContent());
            ViewAnimUtils.expandView(sttTextView, measureSttHeight(recordModel.getSttContent(), sttTextView));
            // Unlike the case-insensitive "yes" test for read, only an exact "no" triggers marking
            // the record as read.
            if ("no".equals(recordModel.getIsread())) {
                int itemPosition = getItemPosition(recordModel);
                sttManager.markReadStatus(itemPosition);
            }
        } else {
            ViewAnimUtils.collapseView(sttTextView);
            recordModel.setSttStatus(0);
        }
        // The icon is then matched to the status as it was just set.
        updateSttIcon(recordModel, App.getInstance().getAppContext(), sttIcon);
    }

    /**
     * Only stores the value; it changes no model flag or view.
     */
    public void setExpandedPosition(int expandedPosition) {
        this.expandedPosition = expandedPosition;
    }

    /**
     * 设置语音播放监听器。
     *
     * @param playListener 语音播放进度监听器
     */
    void setPlayListener(PlaybackSeekListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        // Uses the library's default load-more module implementation for this adapter.
        return LoadMoreModule.DefaultImpls.addLoadMoreModule(this, adapter);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position index.
        return position;
    }

    @Override
    protected void convert(BaseViewHolder holder, VoiceRecordModel recordModel) {
        Context context = getContext();
        // The last record gets no visible divider.
        boolean last = recordModel.isLast();
        // This position is captured by every listener set below, so each listener acts on the row
        // as it was bound.
        int position = getItemPosition(recordModel);
        BadgeView badgeView = holder.getView(R.id.badge_tag);
        holder.setText(R.id.tv_caller_name, sttManager.formatCallerName(recordModel));
        holder.setText(R.id.tv_caller_number, recordModel.getCallbackNumber());
        holder.setVisible(R.id.line_divider, !last);
        boolean alreadyRead = "yes".equalsIgnoreCase(recordModel.getIsread());
        // The badge dot marks unread records.
        badgeView.showDotView(!alreadyRead);

        // 1. 处理播放状态
        updatePlayState(context, holder, recordModel, alreadyRead);
        // 2. 处理信息图标显示或隐藏
        holder.setGone(R.id.iv_info, !CollectionUtils.isNotEmpty(recordModel.getGvReadStatusModelList()));

        // 3. 设置转写图标显示或隐藏
        holder.setGone(R.id.civ_transcription, !recordModel.isSTTEnable());

        View llExpand = holder.getView(R.id.expand_layout);
        View tvCallerNumber = holder.getView(R.id.tv_caller_number);
        tvCallerNumber.requestLayout();

        final ViewGroup.LayoutParams llExpandLayoutParams = llExpand.getLayoutParams();
        final ViewGroup.LayoutParams callerNumberLayoutParams = tvCallerNumber.getLayoutParams();

        // 4. 处理展开与收起
        View rootContainer = holder.getView(R.id.rl_contain);
        // On rebind the heights are set directly, without animation, to the final sizes that
        // toggleExpanded animates to.
        if (recordModel.isExpanded()) {
            applyExpandedStyle(rootContainer, holder);
            llExpandLayoutParams.height = expandedHeightPx;
            llExpand.setLayoutParams(llExpandLayoutParams);
            callerNumberLayoutParams.height = contentPaddingPx;
            tvCallerNumber.setLayoutParams(callerNumberLayoutParams);
            holder.setGone(R.id.expand_layout, false);
            holder.setGone(R.id.tv_caller_number, false);
            if (recordModel.isSTTEnable()) {
                TextView sttTextView = holder.getView(R.id.tv_stt_content);
                ImageView sttIcon = holder.getView(R.id.civ_transcription);
                ViewGroup.LayoutParams sttParams = sttTextView.getLayoutParams();
                updateSttIcon(recordModel, context, sttIcon);
                // The transcript is shown only when the status is 2, sized by measureSttHeight;
                // otherwise the text view is hidden but the status is kept.
                if (recordModel.getSttStatus() == 2) {
                    sttTextView.setVisibility(View.VISIBLE);
                    sttTextView.setText(recordModel.getSttContent());
                    sttParams.height = measureSttHeight(recordModel.getSttContent(), sttTextView);
                    sttTextView.setLayoutParams(sttParams);
                } else {
                    sttTextView.setVisibility(View.GONE);
                }
            }
        } else {
            applyCollapsedStyle(rootContainer, holder);
            holder.setGone(R.id.expand_layout, true);
            holder.setGone(R.id.tv_caller_number, true);
            // Collapsed rows hide the transcript but keep their sttStatus; toggleExpanded is what
            // resets it.
            holder.setGone(R.id.tv_stt_content, true);
        }

        SeekBar seekBar = holder.getView(R.id.seekBar);
        // getDuration must hold a decimal integer, or parseInt throws NumberFormatException. The
        // same value serves as the seek bar maximum and as the formatted duration text.
        int duration = Integer.parseInt(recordModel.getDuration());
        int playTime = recordModel.getPlayProgress();
        int cacheTime = recordModel.getCacheProgress();
        seekBar.setMax(duration);
        seekBar.setProgress(playTime);
        // The secondary track shows how much of the message has been cached.
        seekBar.setSecondaryProgress(recordModel.getCacheProgress());

        // 进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playListener != null) {
                    playListener.onProgressChanged(position, seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playListener != null) {
                    playListener.onStartTrackingTouch(position, seekBar);
                }
            }
        });

        // Seeking works only while the record is paused or playing.
        seekBar.setEnabled(recordModel.isPause() || recordModel.isPlaying());

        if (recordModel.isPlaying()) {
            // While playing, the thumb shows a loading animation if nothing has played yet or the
            // cache lags behind playback: playTime 5 with cacheTime 3 shows loading, while
            // cacheTime 8 shows the normal thumb. The cast requires animlist_loading to be an
            // animation-list drawable.
            if (playTime == 0 || cacheTime < playTime) {
                // 加载中
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.animlist_loading, null));
                AnimationDrawable drawable = (AnimationDrawable) seekBar.getThumb();
                drawable.start();
            } else {
                // 播放中
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_seekbar_paly, null));
            }
        } else {
            seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_seekbar_paly, null));
        }

        String date = recordModel.getDateTime().trim();
        // The trimmed date string is read as seconds and scaled to milliseconds, so "60" becomes
        // 60000; a non-numeric string makes parseLong throw.
        long timeInMills = Long.parseLong(date) * 1000;
        holder.setText(R.id.tv_date, DateTimeUtils.formatDateTime(context,  new Date(timeInMills)));
        String durationTime = DateTimeUtils.formatDurationHms(duration);
        // The same formatted duration appears twice, once in parentheses.
        holder.setText(R.id.tv_duration0, "(" + durationTime + ")");
        holder.setText(R.id.tv_duration, durationTime);

        String playTimeStr = DateTimeUtils.formatDurationHms(playTime);
        TextView tvPlayTime = holder.getView(R.id.tv_played_time);
        tvPlayTime.setText(playTimeStr);

        // The record keeps references to this row's seek bar and played-time view so progress can
        // be written to them without a rebind; each bind replaces these references.
        VoiceRecordModel dataSetChangedItem = getItem(position);
        if (dataSetChangedItem != null) {
            dataSetChangedItem.setSeekBar(seekBar);
            dataSetChangedItem.setTvPlayTime(tvPlayTime);
        }
        // Play taps go through onPlayClick, which is refused while the floating window is shown.
        holder.getView(R.id.iv_play_control).setOnClickListener(v -> onPlayClick(position, holder, v));

        holder.getView(R.id.civ_transcription).setOnClickListener(v -> onSttClick(recordModel, context, position, holder, v));

        // Row taps call onContainerClick, which collapses an expanded row.
        holder.getView(R.id.rl_contain).getRootView().setOnClickListener(v -> onContainerClick(position, holder, v));
    }

    /**
     * 获取当前已展开的列表位置。
     *
     * @return 已展开的列表位置；未展开时为 -1
     */
    public int getExpandedPosition() {
        return expandedPosition;
    }

    /**
     * 根据当前转写状态切换语音转文本图标样式或加载动画。
     *
     * @param recordModel 当前语音留言模型
     * @param context 上下文对象
     * @param sttIcon 语音转文本图标视图
     */
    public void updateSttIcon(VoiceRecordModel recordModel, Context context, ImageView sttIcon) {
        // 0 shows the normal icon, 1 the loading rotation, and any other value the converted icon.
        if (recordModel.getSttStatus() == 0) {
            setSttIcon(sttIcon, false);
        } else if (recordModel.getSttStatus() == 1) {
            startLoadingAnimation(context, sttIcon);
        } else {
            setSttIcon(sttIcon, true);
        }
    }
}
