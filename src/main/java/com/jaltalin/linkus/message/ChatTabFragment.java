/*
 * Builds the chat tab's pages from two feature switches and keeps them in step. currentTabs lists
 * the title resources for the tabs that should exist, and refreshTabs turns that list into a new
 * pager adapter, indicator and title visibility. refreshIfChanged reruns refreshTabs only when the
 * list differs from tabTypes. Three main-thread EventBus events trigger that check, and the sticky
 * IM status event is delivered as soon as the fragment registers. findView must run before any
 * event arrives, since refreshTabs uses the views it looks up.
 */
package com.jaltalin.linkus.message;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.recent.RecentImFragment;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BadgeUtils;
import com.jaltalin.linkus.widget.popup.menu.MenuItem;
import com.jaltalin.linkus.widget.popup.menu.MenuPopupView;
import com.lxj.xpopup.XPopup;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.login.ConversationManager;
import event.ChatUnreadCountEvent;
import event.ImStatusChangedEvent;
import event.MessageLicenseStatusEvent;
import log.Logger;

/**
 * The chat tab: IM sessions (when IM is shown) and PBX messages (when the message feature is
 * on), as pages under an indicator; rebuilt when either switches. The add button's menu starts a
 * new IM chat (one extension) or group chat (several), or a new PBX message.
 */
public class ChatTabFragment extends BaseTabFragment {

    private ViewPager2 viewPager;
    private MagicIndicator magicIndicator;
    private View titleLayout;
    private View addView;
    /**
     * Entries are string resource ids that serve both as tab titles and as the tab kind. Their
     * order sets the page order and the add menu's item order.
     */
    private List<Integer> tabTypes = new ArrayList<>();

    public ChatTabFragment() {
        super(R.layout.fragment_chat_tab);
    }

    @Override
    public void findView(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        // The pager keeps no saved view state, so after recreation it starts from the adapter
        // refreshTabs builds instead of restoring an old one.
        viewPager.setSaveEnabled(false);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        titleLayout = view.findViewById(R.id.ll_title);
        addView = view.findViewById(R.id.iv_chat_add);
        addView.setOnClickListener(this::showAddMenu);
        // Tabs are built before registering, so the sticky event delivered during registration
        // compares against a filled tabTypes. With unchanged switches it triggers no second
        // rebuild.
        refreshTabs();
        // Without this guard a repeated findView would register twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The order is fixed: IM first, then messages. With both switches off the list is empty, and
     * refreshTabs and showAddMenu both handle that.
     */
    private static List<Integer> currentTabs() {
        List<Integer> list = new ArrayList<>();
        if (ImCache.isShowIm()) {
            list.add(R.string.chat_tab_im);
        }
        if (ConversationManager.getInstance().isMessageFeatureEnabled()) {
            list.add(R.string.chat_tab_message);
        }
        return list;
    }

    private void refreshTabs() {
        tabTypes = currentTabs();
        List<Fragment> pages = new ArrayList<>();
        for (int title : tabTypes) {
            // Only two kinds exist, so any id other than the IM title gets a message page.
            pages.add(title == R.string.chat_tab_im ? new RecentImFragment() : new RecentMessageFragment());
        }
        // A new adapter each time replaces every page. createFragment hands back the prebuilt
        // instances by position.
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
        BadgeUtils.setupIndicator(activity, magicIndicator, tabTypes, null, viewPager);
        // Example: with only messages on there is one tab, so the indicator is INVISIBLE but keeps
        // its space and the title row stays. With no tabs the whole title row is GONE.
        magicIndicator.setVisibility(tabTypes.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        titleLayout.setVisibility(tabTypes.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The add menu: a new IM chat when IM is shown, a new message when PBX messages are on. */
    private void showAddMenu(View anchor) {
        List<Integer> actions = new ArrayList<>();
        List<MenuItem> items = new ArrayList<>();
        // Items mirror tabTypes one to one, so actions.get(position) gives the tab kind of the
        // tapped popup item.
        for (int title : tabTypes) {
            MenuItem item = new MenuItem();
            boolean im = title == R.string.chat_tab_im;
            item.setTextRes(im ? R.string.chat_im_add : R.string.chat_message_add);
            item.setIconRes(im ? R.drawable.nim_avatar_group : R.drawable.ic_toolbar_add);
            item.setFirst(items.isEmpty());
            items.add(item);
            actions.add(title);
        }
        if (items.isEmpty()) {
            return;
        }
        // The first and last flags mark the ends of the menu. A single item is both first and
        // last.
        items.get(items.size() - 1).setLast(true);
        new XPopup.Builder(activity).atView(anchor).isDestroyOnDismiss(true)
                .asCustom(new MenuPopupView(activity, items, position -> {
                    if (actions.get(position) == R.string.chat_tab_im) {
                        // Request 101: one extension picked opens a chat with it, several create a group.
                        NimUIKit.startContactSelector_(activity, TeamHelper.getCreateContactSelectOption_(null, 200), 101);
                    } else {
                        MessageCreateActivity.start(activity);
                    }
                }))
                .show();
    }

    private void refreshIfChanged() {
        // List equality compares ids in order, so a rebuild happens only when a tab appears or
        // disappears, not on every unread-count event.
        if (!tabTypes.equals(currentTabs())) {
            refreshTabs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnreadCount(ChatUnreadCountEvent event) {
        Logger.info("ChatTabFragment handleChatUnreadCount type=%d", event.getType());
        refreshIfChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleImStatusChanged(ImStatusChangedEvent event) {
        refreshIfChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageLicenseStatus(MessageLicenseStatusEvent event) {
        refreshIfChanged();
    }
}
