/*
 * Draws each voice-mail row from its VoiceRecordModel, whose expanded flag and play, pause and
 * progress fields decide the row's look, and wires each row's play button and root view to click
 * handlers. Both clicks go through toggleExpanded, which leaves at most one model expanded and
 * animates the clicked row open or closed. The row that was open before is collapsed at once if it
 * is on screen, or rebound through notifyItemChanged if it is not. Seek bar events and delayed
 * play requests go to the PlaybackSeekListener given through setPlayListener, and each bound model
 * keeps a reference to its row's SeekBar and played-time TextView.
 */
package com.jaltalin.linkus.business.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.media.PlaybackSeekListener;

import app.media.ViewAnimUtils;

import log.Logger;

import java.util.Date;
import java.util.List;

import app.login.FloatWindowManager;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import org.greenrobot.eventbus.EventBus;

import event.CallLogRefreshEvent;

public class RecordListAdapter extends BaseRecordAdapter implements LoadMoreModule {
    /**
     * Pixel heights read once from dimens. They are the animation targets in toggleExpanded and
     * the fixed heights convert sets for an expanded row, so an animated row and a rebound row end
     * at the same size.
     */
    private final int callerNumberHeight = (int) (App.getInstance().getResources().getDimension(R.dimen.dim_16));
    private final int expandLayoutHeight = (int) (App.getInstance().getResources().getDimension(R.dimen.dim_101));
    /**
     * May be null until setPlayListener is called; every use checks for null first.
     */
    private PlaybackSeekListener playListener;

    RecordListAdapter(List<VoiceRecordModel> data) {
        super(R.layout.item_record_list, data);

        // Taps and long presses on civ_callback go to the child click listeners the fragment
        // registers, not to the row handlers set in convert.
        addChildClickViewIds(R.id.civ_callback);
        addChildLongClickViewIds(R.id.civ_callback);
    }

    /**
     * Resting row style: no background or margin, 15dp padding at the sides and bottom and 13dp at
     * the top, no elevation or offset, and the divider shown. setGone(id, false) keeps the divider
     * visible.
     */
    private void applyCollapsedStyle(View container, BaseViewHolder helper) {
        container.setBackground(null);
        ScreenUtils.setMargins(container, 0, 0, 0, 0);

        Context ctx = App.getInstance().getAppContext();
        int top = ScreenUtils.dpToPx(ctx, 13);
        int side = ScreenUtils.dpToPx(ctx, 15);
        container.setPadding(side, top, side, side);

        container.setElevation(0f);
        container.setTranslationY(0);

        helper.setGone(R.id.line_divider, false);
    }

    /**
     * Runs from the postDelayed in onPlayClicked and passes the position captured at bind time. It
     * does nothing when no listener is set.
     */
    private void onPlayDelayed(int position) {
        if (playListener != null) {
            playListener.onPlayProgress(position);
        }
    }

    private void onPlayClicked(int position, BaseViewHolder helper, View root) {
        // While the float window is shown, the click only shows a toast. The row does not expand
        // and no play request is posted.
        if (FloatWindowManager.getInstance().isFloatWindowShown()) {
            ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
            Logger.log("悬浮窗不支持该操作");
            return;
        }

        FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_audio_play", null);

        // Passing true means a row that is already expanded stays expanded instead of toggling
        // closed.
        toggleExpanded(true, position, helper);

        // The play request goes to the listener 300 ms after the expand starts, posted on the
        // clicked view.
        root.postDelayed(() -> onPlayDelayed(position), 300);
    }

    private void onRootClicked(int position, BaseViewHolder helper, View root) {
        // Passing false makes the row's expanded flag flip, so a root tap opens a closed row and
        // closes an open one.
        toggleExpanded(false, position, helper);
    }

    /**
     * Card style for the open row: rounded background, margins of 5 on every side, 10dp padding at
     * the sides and bottom and 8dp at the top, and elevation 5. The divider is hidden.
     */
    private void applyExpandedStyle(View container, BaseViewHolder helper) {
        container.setBackgroundResource(R.drawable.shape_round_vm);
        ScreenUtils.setMargins(container, 5, 5, 5, 5);

        Context ctx = App.getInstance().getAppContext();
        int top = ScreenUtils.dpToPx(ctx, 8);
        int side = ScreenUtils.dpToPx(ctx, 10);
        container.setPadding(side, top, side, side);

        container.setElevation(5f);
        container.setTranslationY(1);

        helper.setGone(R.id.line_divider, true);
    }

    /**
     * Trace with rows 0 to 3 and row 1 open. A play tap on row 3 records lastExpanded = 1, sets
     * row 3's flag to true and row 1's to false, animates row 3 open and collapses row 1. A play
     * tap on row 1 keeps its flag true and changes no views. A root tap on row 1 flips its flag to
     * false and collapses it.
     */
    private void toggleExpanded(boolean isPlaying, int position, BaseViewHolder helper) {
        int lastExpanded = -1;

        // Posted on every toggle, before any flag or view changes.
        EventBus.getDefault().post(new CallLogRefreshEvent());

        for (int i = 0; i < getData().size(); i++) {
            VoiceRecordModel item = getData().get(i);

            // The flag is read before index i is rewritten below, so lastExpanded is the highest
            // index that was open before this call.
            if (item.isExpanded()) {
                lastExpanded = i;
            }

            if (i == position) {
                boolean isExpand = item.isExpanded() && isPlaying;
                if (isExpand) {
                    item.setExpanded(true);
                } else {
                    item.setExpanded(!item.isExpanded());
                }
            } else {
                item.setExpanded(false);
            }
        }

        View container = helper.getView(R.id.rl_contain);
        View expandLayout = helper.getView(R.id.expand_layout);
        // The view's visibility, not the model flag, decides whether this row is animated open or
        // closed.
        if (expandLayout.getVisibility() == View.GONE) {
            ViewAnimUtils.expandView(helper.getView(R.id.tv_caller_number), callerNumberHeight);
            ViewAnimUtils.expandView(helper.getView(R.id.expand_layout), expandLayoutHeight);

            applyExpandedStyle(container, helper);

            // 收起上次打开的
            RecyclerView recyclerView = getRecyclerView();
            if (lastExpanded != -1) {
                // An off-screen row has no holder. Rebinding it lets convert apply the flag that
                // was just cleared.
                RecyclerView.ViewHolder previousHolder = recyclerView.findViewHolderForAdapterPosition(lastExpanded);
                if (previousHolder != null) {
                    // Wraps the existing itemView so its child views can be found by id for
                    // collapseItem.
                    BaseViewHolder prev = new BaseViewHolder(previousHolder.itemView);
                    View prevContainer = prev.getView(R.id.rl_contain);
                    collapseItem(prev, prevContainer);
                } else {
                    notifyItemChanged(lastExpanded);
                }
            }

        } else {
            // A play tap on a row that is already open leaves it open.
            if (!isPlaying) {
                collapseItem(helper, container);
            }
        }
    }

    /**
     * Applies the flat style first, then animates the number line and the expand area closed.
     */
    private void collapseItem(BaseViewHolder helper, View container) {
        applyCollapsedStyle(container, helper);
        ViewAnimUtils.collapseView(helper.getView(R.id.tv_caller_number));
        ViewAnimUtils.collapseView(helper.getView(R.id.expand_layout));
    }

    /**
     * Delegates to LoadMoreModule's default implementation; this is what backs getLoadMoreModule()
     * in the fragment.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        return LoadMoreModule.DefaultImpls.addLoadMoreModule(this, adapter);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceRecordModel item) {
        Context context = getContext();
        // pos is captured once per bind. Every listener set below uses it, so they depend on rows
        // being rebound after positions change.
        int pos = getItemPosition(item);

        View expandLayout = helper.getView(R.id.expand_layout);
        View tvCallerNumber = helper.getView(R.id.tv_caller_number);
        View container = helper.getView(R.id.rl_contain);

        ViewGroup.LayoutParams layoutParams = expandLayout.getLayoutParams();
        ViewGroup.LayoutParams layoutParams1 = tvCallerNumber.getLayoutParams();

        // An expanded row gets its final heights set directly, with no animation, and is shown in
        // the card style, matching where expandView ends.
        if (item.isExpanded()) {
            layoutParams.height = expandLayoutHeight;
            expandLayout.setLayoutParams(layoutParams);
            layoutParams1.height = callerNumberHeight;
            tvCallerNumber.setLayoutParams(layoutParams1);

            helper.setGone(R.id.expand_layout, false);
            helper.setGone(R.id.tv_caller_number, false);

            applyExpandedStyle(container, helper);
        } else {
            helper.setGone(R.id.expand_layout, true);
            helper.setGone(R.id.tv_caller_number, true);

            applyCollapsedStyle(container, helper);
        }

        helper.setText(R.id.tv_caller_name, item.getCallername());
        helper.setText(R.id.tv_caller_number, item.getCallbackNumber());
        BadgeView tagTv = helper.getView(R.id.badge_tag);
        tagTv.showDotView(false);
        // Only collapsed rows manage the divider here, hiding it for the item marked last; the
        // expanded style has already hidden it.
        if (!item.isExpanded()) {
            helper.setVisible(R.id.line_divider, !item.isLast());
        }

        // Pause is checked before playing, so a model with both flags set gets the blue name and
        // the play icon.
        if (item.isPause()) {
            helper.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.blue));
            helper.setImageResource(R.id.iv_play_control, R.drawable.icon_play);
        } else if (item.isPlaying()) {
            helper.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.blue));
            helper.setImageResource(R.id.iv_play_control, R.drawable.icon_pause);
        } else {
            helper.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.text_title));
            helper.setImageResource(R.id.iv_play_control, R.drawable.icon_play);
        }

        SeekBar seekBar = helper.getView(R.id.seekBar);
        // The duration counts only if it is made entirely of digits. For example, "95" gives a max
        // of 95, while "" or "9.5" give 0.
        int max = !TextUtils.isEmpty(item.getDuration()) && TextUtils.isDigitsOnly(item.getDuration()) ? Integer.parseInt(item.getDuration()) : 0;
        int progress = item.getPlayProgress();
        int cache = item.getCacheProgress();
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setSecondaryProgress(cache);

        // A new listener is set on every bind, replacing the one from this view's previous row, so
        // a recycled SeekBar reports the current pos.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playListener != null) {
                    playListener.onProgressChanged(pos, seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playListener != null) {
                    playListener.onStartTrackingTouch(pos, seekBar);
                }
            }

        });
        // Dragging is allowed only while the row is playing or paused.
        seekBar.setEnabled(item.isPlaying() || item.isPause());
        if (item.isPlaying()) {
            // A playing row shows the animated loading thumb while progress is 0 or the cached
            // amount is behind playback. For example, progress 40 with cache 30 shows loading, and
            // progress 40 with cache 50 shows the normal thumb.
            if (progress == 0 || cache < progress) {
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.animlist_loading, null));
                AnimationDrawable animationDrawable = (AnimationDrawable) seekBar.getThumb();
                animationDrawable.start();
            } else {
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_seekbar_paly, null));
            }
        } else {
            seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_seekbar_paly, null));
        }

        // The model's timestamp is scaled by 1000 to get the milliseconds Date expects.
        long timestamp = item.getTimestamp() * 1000L;
        helper.setText(R.id.tv_date, DateTimeUtils.formatDateAndTime(context, new Date(timestamp)));

        String duration = item.getDuration();
        // The same digits-only check is used here; the result is shown twice, once in parentheses
        // and once plain.
        String formattedTime = DateTimeUtils.formatDurationHms(!TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration) ? Integer.parseInt(duration) : 0);
        helper.setText(R.id.tv_duration0, "(" + formattedTime + ")");
        helper.setText(R.id.tv_duration, formattedTime);
        // The variable is reused to format the played position for tv_played_time.
        formattedTime = DateTimeUtils.formatDurationHms(progress);

        TextView tvPlayTime = helper.getView(R.id.tv_played_time);
        tvPlayTime.setText(formattedTime);
        // The model keeps this row's SeekBar and TextView. The fragment writes drag times through
        // getTvPlayTime().
        VoiceRecordModel model = getItem(pos);
        if (model != null) {
            model.setSeekBar(seekBar);
            model.setTvPlayTime(tvPlayTime);
        }

        helper.getView(R.id.iv_play_control).setOnClickListener(view -> {
            onPlayClicked(pos, helper, view);
        });

        // The root-click handler is set on the view that getRootView() returns for rl_contain, and
        // passes the pos captured at bind time.
        helper.getView(R.id.rl_contain).getRootView().setOnClickListener(view -> {
            onRootClicked(pos, helper, view);
        });
    }
    /**
     * Called by the fragment in bindListeners before any row is tapped.
     */
    void setPlayListener(PlaybackSeekListener playListener) {
        this.playListener = playListener;
    }
}
