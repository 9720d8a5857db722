/*
 * Builds one pager page per tab title id that LoginManager.getCallTabTitles returns, in that
 * order: the voicemail title gives a VoiceMailListFragment, the recordings title a
 * RecordListFragment, and any other id a CallLogFragment. findView wires the views, builds the
 * tabs and then registers on EventBus. Each event handler compares the stored title list with the
 * current one and rebuilds only on a difference. currentPosition follows the selected page and
 * outlives rebuilds; when the page count drops to or below it, it falls back to 0.
 */
package com.jaltalin.linkus.business.main.dial;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.daren.ring.R;
import com.jaltalin.linkus.business.media.RecordListFragment;
import com.jaltalin.linkus.business.media.VoiceMailListFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BadgeUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.holder.IntHolder;
import app.login.LoginManager;
import event.CallLogChangeEvent;
import event.ViewRecordEvent;
import event.VoiceMailUnreadEvent;
import log.Logger;

/**
 * The lists under the dial pad: calls, voicemail and recordings, each only when enabled
 * (LoginManager.getCallTabTitles), as pages of a pager under an indicator.
 */
public class CallTabFragment extends BaseTabFragment {

    private ViewPager2 viewPager;
    private MagicIndicator magicIndicator;
    private View titleLayout;
    private List<Integer> tabTypes = new ArrayList<>();
    private int currentPosition = 0;

    public CallTabFragment() {
        super(R.layout.fragment_call_tab);
    }

    @Override
    public void findView(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        // Turns off the pager's own saved state, so after recreation the pages and position come
        // from refreshTabs and currentPosition, not from restored instance state.
        viewPager.setSaveEnabled(false);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        titleLayout = view.findViewById(R.id.ll_title);
        // Keeps currentPosition in step with swipes and indicator taps, so the next refreshTabs
        // can return to the same page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });
        // Tabs are built before registering because registering delivers the sticky
        // VoiceMailUnreadEvent at once; its handler then finds tabTypes already current and skips
        // a second rebuild. The isRegistered guard matters because findView can run again on the
        // same instance, and EventBus rejects a second registration of one subscriber.
        refreshTabs();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Rebuilds the pages from the titles now enabled, keeping the selected position if it still exists. */
    private void refreshTabs() {
        // hasTabsChanged later compares against this list, so an unchanged title list never
        // triggers a rebuild.
        tabTypes = LoginManager.getInstance().getCallTabTitles();
        List<Fragment> pages = new ArrayList<>();
        // Example: titles [other id, voicemail title] give pages [CallLogFragment,
        // VoiceMailListFragment], and their positions match the indicator's tabs.
        for (int title : tabTypes) {
            if (title == R.string.voicemail_voicemail) {
                pages.add(new VoiceMailListFragment());
            } else if (title == R.string.record_recordings) {
                pages.add(new RecordListFragment());
            } else {
                pages.add(new CallLogFragment());
            }
        }
        // A fresh adapter on each rebuild makes the pager drop the previous pages; createFragment
        // hands back the instances made in this pass.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return pages.get(position);
            }

            @Override
            public int getItemCount() {
                return pages.size();
            }
        });
        // The indicator gets the same title list as the pager, and selectTab as its tap handler.
        BadgeUtils.setupIndicator(activity, magicIndicator, tabTypes, this::selectTab, viewPager);
        // The title bar shows only with two or more tabs; a single list stands alone.
        titleLayout.setVisibility(tabTypes.size() > 1 ? View.VISIBLE : View.GONE);
        // Example: the third of three tabs is selected (position 2), then recordings are disabled;
        // two tabs remain, 2 is out of range, and the pager opens at 0.
        if (currentPosition >= tabTypes.size()) {
            currentPosition = 0;
        }
        viewPager.setCurrentItem(currentPosition, false);
    }

    /**
     * List.equals compares element by element in order, so the same titles in a new order also
     * count as a change.
     */
    private boolean hasTabsChanged() {
        return !tabTypes.equals(LoginManager.getInstance().getCallTabTitles());
    }

    /**
     * The pager moves only for a position inside the tab range and once the view exists.
     * currentPosition is stored in every case, and refreshTabs resets an out-of-range value to 0.
     */
    public void selectTab(int position) {
        if (viewPager != null && position >= 0 && position < tabTypes.size()) {
            viewPager.setCurrentItem(position, false);
        }
        currentPosition = position;
    }

    public void setCurrentPosition(int position) {
        selectTab(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        Logger.info("CallTabFragment handleCallLogChange syncResult=%d", event.getSyncResult());
        if (hasTabsChanged()) {
            refreshTabs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleViewRecordEvent(ViewRecordEvent event) {
        // The recordings tab comes or goes with the permission to view recordings.
        if (hasTabsChanged()) {
            refreshTabs();
        }
    }

    /**
     * Sticky: besides new posts, the last posted unread event is delivered when this fragment
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleVoiceMailUnreadCount(VoiceMailUnreadEvent event) {
        Logger.info("CallTabFragment voicemail unread=%d", event.getUnreadCount());
        if (hasTabsChanged()) {
            refreshTabs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(IntHolder event) {
        if (hasTabsChanged()) {
            refreshTabs();
        }
    }
}
