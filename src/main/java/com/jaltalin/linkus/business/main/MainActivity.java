/*
 * Hosts five bottom tabs as fragments in one container, found again by tag and indexed by the TAB_
 * constants. selectTab is the single switch: it adds a tab's fragment on first use, shows it,
 * hides the others and sets the title bar. refreshTabVisibility hides the chat and conference tabs
 * when their features are off and falls back to calls. EventBus handlers, several of them sticky
 * so they fire with the last posted value on registration, update the banner fields; each change
 * re-runs refreshTips, which rebuilds the whole banner list. The EventBus and IM recent-contact
 * registrations made in onCreate are undone in onDestroy, together with the ready flag.
 */
package com.jaltalin.linkus.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.business.main.conference.ConferenceFragment;
import com.jaltalin.linkus.business.main.dial.CallFragment;
import com.jaltalin.linkus.business.main.directory.AllContactFragment;
import com.jaltalin.linkus.business.main.directory.AllContactSearchActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.me.MeFragment;
import com.jaltalin.linkus.business.main.tip.TipBar;
import com.jaltalin.linkus.business.main.update.AppUpdateHelper;
import com.jaltalin.linkus.business.setting.ConnectErrorActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.message.ChatTabFragment;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.TipModel;
import com.jaltalin.linkus.vo.CallDeviceVo;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.holder.FeatureManager;
import app.contacts.pseries.ContactsManager;
import app.holder.IntHolder;
import app.login.CallLogManager;
import app.login.CallManager;
import app.login.ConferenceManager;
import app.login.ConversationManager;
import app.login.LoginManager;
import event.AppVersionChangedEvent;
import event.CallDeviceEvent;
import event.CallLogChangeEvent;
import event.ChatUnreadCountEvent;
import event.ConferenceExceptionEvent;
import event.ConferenceStatusEvent;
import event.ConnectionChangeEvent;
import event.ExtensionChangeEvent;
import event.ImLoginResultEvent;
import event.ImStatusChangedEvent;
import event.MessageLicenseStatusEvent;
import event.PcLoginNotifyEvent;
import event.PresenceChangedEvent;
import event.VoiceMailUnreadEvent;
import log.Logger;

/**
 * The main screen after login: the bottom tabs (calls, contacts, chat, conference, me; chat and
 * conference only when enabled) and the tip bar for connection, chat and conference banners.
 * While it exists the app counts as ready.
 */
public class MainActivity extends ToolBarActivity {

    /**
     * One index per tab. The same number indexes TAGS, TITLES and tabViews, so the order must
     * match in all of them.
     */
    public static final int TAB_CALLS = 0;
    public static final int TAB_CONTACTS = 1;
    public static final int TAB_CHAT = 2;
    public static final int TAB_CONFERENCE = 3;
    public static final int TAB_ME = 4;

    /**
     * Fragment tags. selectTab and setTabVisible use them to find a tab fragment that already
     * exists.
     */
    private static final String[] TAGS = {"tab_calls", "tab_contacts", "tab_chat", "tab_conference", "tab_me"};
    private static final int[] TITLES = {R.string.main_tab_calls, R.string.main_tab_contacts, R.string.main_tab_chat,
            R.string.main_tab_conference, R.string.main_tab_me};

    private TipBar tipBar;
    /**
     * One view per TAB_ constant, filled in findView.
     */
    private final TextView[] tabViews = new TextView[5];
    private TextView callBadge;
    private TextView chatBadge;
    private View meBadge;
    /**
     * -1 means no tab is selected yet, so the first selectTab call is not skipped by its same-tab
     * check.
     */
    private int currentTab = -1;

    /** Connection banner: -1 none, 0 no network, 1 reconnecting. */
    private int connectionTip = -1;
    /**
     * When true, refreshTips adds the chat-stopped banner; the value comes from
     * ImCache.isImStop().
     */
    private boolean chatStopTip;
    /**
     * When true, refreshTips adds the message-stopped banner; set in handleMessageLicenseStatus.
     */
    private boolean messageStopTip;
    /**
     * The conference offered for rejoining. While it is non-null the rejoin banner is shown.
     */
    private ConferenceModel exceptionConference;
    /**
     * Added to the missed-call count to make the calls badge.
     */
    private int voicemailUnread;
    /** The IM store's recent sessions changed: the IM unread count is read again (a ChatUnreadCountEvent follows). */
    private final Observer<List<RecentContact>> recentObserver = recents -> ImCache.initUnReadCount();

    public MainActivity() {
        super(R.layout.activity_main);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A recreated screen (after a language change) starts its tabs afresh: the tab fragments
        // build their own pages when they are created, so restored ones would show them twice.
        super.onCreate(null);
        // The app counts as ready from here until onDestroy clears the flag.
        App.getInstance().setReady(true);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // true registers the observer. onDestroy passes false with the same instance, which is why
        // it is kept in a field.
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentObserver, true);
        // Reads the IM unread count once at start, before any recent-session change arrives.
        ImCache.initUnReadCount();
        handleIntent(getIntent());
    }

    @Override
    public void findView() {
        tipBar = findViewById(R.id.tip_bar);
        tabViews[TAB_CALLS] = findViewById(R.id.tab_calls);
        tabViews[TAB_CONTACTS] = findViewById(R.id.tab_contacts);
        tabViews[TAB_CHAT] = findViewById(R.id.tab_chat);
        tabViews[TAB_CONFERENCE] = findViewById(R.id.tab_conference);
        tabViews[TAB_ME] = findViewById(R.id.tab_me);
        callBadge = findViewById(R.id.tv_call_badge);
        chatBadge = findViewById(R.id.tv_chat_badge);
        meBadge = findViewById(R.id.iv_me_badge);
        // Each tab view selects its own index; the final copy is needed because the loop variable
        // cannot be captured.
        for (int i = 0; i < tabViews.length; i++) {
            final int tab = i;
            tabViews[i].setOnClickListener(v -> selectTab(tab));
        }
        // Visibility must be set before the first selection, because selectTab ignores hidden
        // tabs.
        refreshTabVisibility();
        selectTab(TAB_CALLS);
        refreshTips();
        // The unread count fetched at login may be posted before this screen listens; it is kept.
        voicemailUnread = PreferenceUtils.getInt("voicemailUnreadcount", 0);
        refreshCallBadge();
        meBadge.setVisibility(AppUpdateHelper.hasUnseenUpdate(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same observer instance that onCreate registered.
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentObserver, false);
        EventBus.getDefault().unregister(this);
        App.getInstance().setReady(false);
        super.onDestroy();
    }

    /**
     * Notifications open this screen with "from": missed calls and voicemail go to the calls tab,
     * messages to the chat tab.
     */
    private void handleIntent(Intent intent) {
        String from = intent != null ? intent.getStringExtra("from") : null;
        if (TextUtils.isEmpty(from)) {
            return;
        }
        Logger.info("MainActivity opened from %s", from);
        // "new message" opens chat only if the chat tab is visible. Every other case, including
        // "new message" with chat hidden, opens the calls tab.
        if ("new message".equals(from) && tabViews[TAB_CHAT].getVisibility() == View.VISIBLE) {
            selectTab(TAB_CHAT);
        } else {
            selectTab(TAB_CALLS);
        }
    }

    private Fragment createTab(int tab) {
        // default covers TAB_CALLS and any other index.
        switch (tab) {
            case TAB_CONTACTS:
                return new AllContactFragment();
            case TAB_CHAT:
                return new ChatTabFragment();
            case TAB_CONFERENCE:
                return new ConferenceFragment();
            case TAB_ME:
                return new MeFragment();
            default:
                return new CallFragment();
        }
    }

    /** Shows the tab's fragment (created on first use) and hides the others. */
    public void selectTab(int tab) {
        // Does nothing when the tab is already current or hidden. An index outside 0 to 4 throws
        // on tabViews.
        if (tab == currentTab || tabViews[tab].getVisibility() != View.VISIBLE) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i == tab) {
                if (fragment == null) {
                    // On first use the fragment is added under its tag, so later selections find
                    // it and only show or hide it.
                    transaction.add(R.id.main_container, createTab(i), TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabViews[i].setSelected(i == tab);
        }
        // Commits at once and is allowed even after the state has been saved, so handlers can
        // switch tabs while the screen is stopped.
        transaction.commitNowAllowingStateLoss();
        currentTab = tab;
        refreshTitleBar(tab);
        // Opening chat clears its badge; handleChatUnreadCount keeps it clear while chat stays
        // current.
        if (tab == TAB_CHAT) {
            chatBadge.setText("");
            chatBadge.setVisibility(View.GONE);
        }
    }

    /**
     * The title bar names the tab. The contacts tab offers the search of everything and, where
     * contacts are on (as the dial pad's add button asks), a new contact; the conference tab a new
     * conference, as its empty page does.
     */
    private void refreshTitleBar(int tab) {
        setMainActionBarTitle(TITLES[tab]);
        if (tab == TAB_CONTACTS) {
            // Adding a contact needs both contacts enabled and feature 5; otherwise -1 is passed
            // in place of the add icon while search stays.
            boolean canAdd = ContactsManager.getInstance().isContactsEnabled() && FeatureManager.getInstance().isEnabled(5);
            setMainRightIv(canAdd ? R.drawable.ic_toolbar_add : -1, v -> CreateContactActivity.start(this),
                    R.drawable.ic_toolbar_search, v -> AllContactSearchActivity.start(this));
        } else if (tab == TAB_CONFERENCE) {
            findViewById(R.id.civ_main_right_toolbar).setVisibility(View.GONE);
            // The second icon is passed as -1 with no listener, so the conference tab offers only
            // the add action.
            setMainRightIv(R.drawable.ic_toolbar_add, v -> ConferenceDetailActivity.start(this), -1, null);
        } else {
            findViewById(R.id.civ_main_right_toolbar).setVisibility(View.GONE);
            findViewById(R.id.civ_main_right_toolbar2).setVisibility(View.GONE);
        }
    }

    /** Chat shows when IM or PBX messages are on, conference when feature 7 is on. */
    private void refreshTabVisibility() {
        // Chat is visible if either IM is shown or PBX messaging is enabled.
        boolean chat = ImCache.isShowIm() || ConversationManager.getInstance().isMessageFeatureEnabled();
        boolean conference = FeatureManager.getInstance().isEnabled(7);
        setTabVisible(TAB_CHAT, chat);
        setTabVisible(TAB_CONFERENCE, conference);
    }

    private void setTabVisible(int tab, boolean visible) {
        tabViews[tab].setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding a tab removes its fragment, so showing it again later builds a fresh one through
        // createTab.
        if (!visible) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[tab]);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
            // If the hidden tab was current, the screen falls back to the calls tab.
            if (currentTab == tab) {
                currentTab = -1;
                selectTab(TAB_CALLS);
            }
        }
        if (tab == TAB_CHAT) {
            // The chat badge is visible only when the tab is visible and the badge has text. The
            // text is kept while the tab is hidden, so it comes back when the tab returns.
            chatBadge.setVisibility(visible && chatBadge.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Rebuilds the banners: connection, chat stopped, message stopped, conference rejoin, call on another device. */
    private void refreshTips() {
        // The list is rebuilt from the fields every time. The order is: connection, chat stopped
        // (2), message stopped (5), 6, conference rejoin (3), then call switch.
        List<TipModel> tips = new ArrayList<>();
        if (connectionTip >= 0) {
            tips.add(new TipModel(TipModel.TYPE_NORMAL, connectionTip));
        }
        if (chatStopTip) {
            tips.add(new TipModel(TipModel.TYPE_NORMAL, 2));
        }
        if (messageStopTip) {
            tips.add(new TipModel(TipModel.TYPE_NORMAL, 5));
        }
        if (LoginManager.getInstance().isPrivacyAccepted()) { // the PBX runs on its standby (disaster recovery)
            tips.add(new TipModel(TipModel.TYPE_NORMAL, 6));
        }
        if (exceptionConference != null) {
            tips.add(new TipModel(TipModel.TYPE_NORMAL, 3));
        }
        // The call-switch banner appears only when there is no call on this device and at least
        // one device offers a switchable call.
        if (!CallManager.getInstance().hasCalls() && CollectionUtils.isNotEmpty(CallManager.getInstance().getSwitchableDevices())) {
            tips.add(new TipModel(TipModel.TYPE_CALL_SWITCH, -1));
        }
        tipBar.setData(tips);
        // The listener captures this same tips list, so positions always match the data just given
        // to tipBar.
        tipBar.setItemClickListener((adapter, view, position) -> onTipClick(tips.get(position)));
    }

    private void onTipClick(TipModel tip) {
        if (tip.getItemType() == TipModel.TYPE_CALL_SWITCH) {
            // The device list is read again at tap time, since it may have changed since the
            // banner was built.
            List<CallDeviceVo> devices = CallManager.getInstance().getSwitchableDevices();
            if (CollectionUtils.isNotEmpty(devices)) {
                CallManager.getInstance().callDevice(this, devices.get(0));
            }
            return;
        }
        // Types 0 and 1, the connection banners, open the error screen with their type. Type 3
        // rejoins the conference. Types 2, 5 and 6 do nothing when tapped.
        switch (tip.getTipType()) {
            case 0:
            case 1:
                ConnectErrorActivity.start(this, tip.getTipType());
                break;
            case 3:
                ConferenceManager.getInstance().returnToConferenceRoom(this, exceptionConference);
                break;
            default:
                break;
        }
    }

    private void refreshCallBadge() {
        // For example, 2 missed calls and 3 unread voicemails give "5". A total of 0 empties the
        // badge and hides it.
        int count = CallLogManager.getInstance().getMissedCallCount() + voicemailUnread;
        callBadge.setText(count > 0 ? String.valueOf(count) : "");
        callBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePcLoginNotify(PcLoginNotifyEvent event) {
        Logger.info("MainActivity handlePcLoginNotify");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallDeviceNotify(CallDeviceEvent event) {
        refreshTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        refreshCallBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleVoiceMailUnreadCount(VoiceMailUnreadEvent event) {
        // Sticky, so the last count also arrives on registration; it overrides the value read from
        // preferences in findView.
        voicemailUnread = event.getUnreadCount();
        refreshCallBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleConferenceException(ConferenceExceptionEvent event) {
        // The event stays sticky until ConferenceManager removes it (rejoined or refreshed).
        exceptionConference = event.getModel();
        // Adds or removes the rejoin banner, depending on whether the event's model is null.
        refreshTips();
    }

    /**
     * 0 start and 1 network change show "no network" without a connection, and "reconnecting"
     * after a change; 2, the connection to the PBX lost or back, shows "reconnecting" unless it is
     * all connected again; 3 registered clears the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleConnectionChange(ConnectionChangeEvent event) {
        int type = event.getType();
        // Type 4 leaves the banner as it is.
        if (type == 4) {
            return;
        }
        // No network always shows "no network", whatever the type. With a network, type 2 gives -1
        // when all links are connected and 1 otherwise. Type 0 clears only a "no network" banner
        // and leaves a "reconnecting" one.
        if (!NetworkUtils.isNetworkConnected(this)) {
            connectionTip = 0;
        } else if (type == 1) {
            connectionTip = 1;
        } else if (type == 2) {
            connectionTip = LoginStateManager.isAllConnected(this) ? -1 : 1;
        } else if (type == 3) {
            connectionTip = -1;
        } else if (connectionTip == 0) {
            connectionTip = -1;
        }
        refreshTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConferenceStatus(ConferenceStatusEvent event) {
        // The rejoin banner goes once ConferenceManager has dropped the exception for that
        // conference (rejoined) or the conference is over.
        if (exceptionConference != null && Objects.equals(event.getConferenceId(), exceptionConference.getConferenceId())
                && (EventBus.getDefault().getStickyEvent(ConferenceExceptionEvent.class) == null
                || ConferenceManager.getInstance().getCurrentConference() == null)) {
            // The rejoin banner is dropped only for the matching conference id.
            exceptionConference = null;
            refreshTips();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleImStatusChanged(ImStatusChangedEvent event) {
        // Sticky: on registration this sets the chat-stopped flag and chat tab visibility from the
        // current IM state.
        chatStopTip = ImCache.isImStop();
        refreshTabVisibility();
        refreshTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatUnreadCount(ChatUnreadCountEvent event) {
        // Only type 1 events change the badge.
        if (event.getType() != 1) {
            return;
        }
        // The unread count changed: the chat tab shows the IM and message unread total until it is opened.
        int unread = ImCache.getUnReadImCount() + ConversationManager.getInstance().getTotalUnreadCount();
        // For example, 3 IM plus 2 message unreads give "5" while another tab is current. On the
        // chat tab, or with 0 unread, the text is cleared.
        boolean mark = currentTab != TAB_CHAT && unread > 0;
        chatBadge.setText(mark ? String.valueOf(unread) : "");
        // The text is set even while the tab is hidden, so setTabVisible can show the badge when
        // the tab returns.
        chatBadge.setVisibility(mark && tabViews[TAB_CHAT].getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImLoginResult(ImLoginResultEvent event) {
        Logger.info("MainActivity handleImLoginResult success=%b", event.isSuccess());
        // After an IM login attempt, the unread count is read again and the stopped flag
        // refreshed.
        ImCache.initUnReadCount();
        chatStopTip = ImCache.isImStop();
        refreshTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageLicenseStatus(MessageLicenseStatusEvent event) {
        // The message-stopped banner shows when messaging is supported but chat is disabled.
        messageStopTip = ConversationManager.getInstance().isMessageSupported() && !ConversationManager.getInstance().isChatEnabled();
        refreshTabVisibility();
        refreshTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleUpdate(AppVersionChangedEvent event) {
        Logger.info("MainActivity app updated from version code %d", event.getLastVersionCode());
        // Removing the sticky event makes the check run once per update, not again each time a
        // screen registers.
        EventBus.getDefault().removeStickyEvent(event);
        AppUpdateHelper.checkUpdate(this, false);
        meBadge.setVisibility(AppUpdateHelper.hasUnseenUpdate(this) ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePresenceChange(PresenceChangedEvent event) {
        Logger.info("MainActivity handlePresenceChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // A directory change can change whether the chat and conference tabs show.
        refreshTabVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePbxPermissionEvent(IntHolder event) {
        // A PBX permission change can change whether the chat and conference tabs show.
        refreshTabVisibility();
    }
}
