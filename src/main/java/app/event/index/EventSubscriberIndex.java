/*
 * Builds a fixed table that tells EventBus, for each listed activity, fragment or popup view,
 * which of its methods receive events, the event type of each, the thread it runs on, its
 * priority, and whether sticky events are replayed to it on registration. A static initializer
 * fills one HashMap keyed by subscriber class. For each class it allocates a SubscriberMethodInfo
 * array, fills every slot and passes the result through putIndex. When an object registers,
 * EventBus calls getSubscriberInfo with its class: a hit lets it skip reflective scanning, and
 * null makes it scan that class itself. The table is consulted only after this index is added to
 * the EventBus builder.
 */
package app.event.index;

import com.jaltalin.linkus.business.AlreadyLoggedInActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.call.CallWaitingFragment;
import com.jaltalin.linkus.business.call.InCallFragment;
import com.jaltalin.linkus.business.call.InCallRelatedFragment;
import com.jaltalin.linkus.business.call.InCallSignatureFragment;
import com.jaltalin.linkus.business.call.ring.RingFragment;
import com.jaltalin.linkus.business.call.selectNumber.MultipartyCallManagerFragment;
import com.jaltalin.linkus.business.call.selectNumber.P2PContactSearchFragment;
import com.jaltalin.linkus.business.calllog.CallLogDetailActivity;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.conference.ConferenceInCallFragment;
import com.jaltalin.linkus.business.conference.ConferenceLoadingFragment;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.business.conference.organization.CExtSearchFragment;
import com.jaltalin.linkus.business.conference.organization.COrganizationDetailFragment;
import com.jaltalin.linkus.business.conference.organization.COrganizationFragment;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.conference.CContactSearchFragment;
import com.jaltalin.linkus.business.main.conference.CContactSearchResultFragment;
import com.jaltalin.linkus.business.main.conference.ConferenceFragment;
import com.jaltalin.linkus.business.main.dial.CallFragment;
import com.jaltalin.linkus.business.main.dial.CallLogFragment;
import com.jaltalin.linkus.business.main.dial.CallTabFragment;
import com.jaltalin.linkus.business.main.dial.DialResultFragment;
import com.jaltalin.linkus.business.main.directory.AllContactFragment;
import com.jaltalin.linkus.business.main.directory.AllContactSearchActivity;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsSearchActivity;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;
import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationFragment;
import com.jaltalin.linkus.business.main.directory.ext.search.ExtSearchFragment;
import com.jaltalin.linkus.business.main.directory.im.ImExtensionFragment;
import com.jaltalin.linkus.business.main.directory.im.ImExtensionSearchFragment;
import com.jaltalin.linkus.business.main.directory.im.extGroup.ImExtGroupDetailFragment;
import com.jaltalin.linkus.business.main.directory.im.extGroup.ImExtGroupFragment;
import com.jaltalin.linkus.business.main.directory.im.organization.ImOrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.im.organization.ImOrganizationFragment;
import com.jaltalin.linkus.business.main.directory.mobile.AddToMobileActivity;
import com.jaltalin.linkus.business.main.directory.mobile.MobileContactFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileSearchActivity;
import com.jaltalin.linkus.business.main.me.MeFragment;
import com.jaltalin.linkus.business.media.RecordListFragment;
import com.jaltalin.linkus.business.media.VoiceMailListFragment;
import com.jaltalin.linkus.business.setting.SettingAdvanceOptionsActivity;
import com.jaltalin.linkus.business.setting.SettingPasswordActivity;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationExtFragment;
import com.jaltalin.linkus.business.setting.quality.CallQualityPopupView;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.forward.ForwardSearchFragment;
import com.jaltalin.linkus.im.business.recent.RecentImFragment;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.business.session.fragment.TeamMessageFragment;
import com.jaltalin.linkus.message.ChatTabFragment;
import com.jaltalin.linkus.message.FileDownloadActivity;
import com.jaltalin.linkus.message.MessageFragment;
import com.jaltalin.linkus.message.RecentMessageFragment;
import com.jaltalin.linkus.message.forward.MessageForwardActivity;
import com.jaltalin.linkus.message.transfer.MessageTransferSearchFragment;
import com.jaltalin.linkus.message.transfer.group.MessageTransferExtFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrgExtSearchFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrganizationDetailFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrganizationFragment;
import com.jaltalin.linkus.widget.popup.call.switch_flip.SwitchAndFlipPopupView;

import app.holder.IntHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;

import event.ActivityResultEvent;
import event.AppVersionChangedEvent;
import event.AudioRouteEvent;
import event.CacheErrorEvent;
import event.CacheProgressEvent;
import event.CallDeviceEvent;
import event.CallLogChangeEvent;
import event.CallQualityEvent;
import event.CallStateChangedEvent;
import event.CallWaitingEvent;
import event.ChatUnreadCountEvent;
import event.ConferenceExceptionEvent;
import event.ConferenceMutePopEvent;
import event.ConferenceStatusEvent;
import event.ConnectionChangeEvent;
import event.ContactChangedEvent;
import event.ExtensionChangeEvent;
import event.ExtensionEvent;
import event.HomeKeyEvent;
import event.ImInitEvent;
import event.ImLoginResultEvent;
import event.ImStatusChangedEvent;
import event.ImStatusUpdateEvent;
import event.LogoutMessageEvent;
import event.MediaPlayerEvent;
import event.MessageEvent;
import event.MessageLicenseStatusEvent;
import event.MsgFileDownloadEvent;
import event.MultiSelectEvent;
import event.NetWorkLevelEvent;
import event.OrgStatusChangedEvent;
import event.OrganizationChangeEvent;
import event.PcLoginNotifyEvent;
import event.PresenceChangedEvent;
import event.ProxyUrlEvent;
import event.RecordEvent;
import event.RemoteSearchChangeEvent;
import event.RouteEvent;
import event.ScaleChangedEvent;
import event.CallStartingEvent;
import event.SwitchFlipEvent;
import event.SwitchVideoEvent;
import event.CallLogRefreshEvent;
import event.ViewRecordEvent;
import event.VoiceMailUnreadEvent;

/**
 * Index of EventBus subscriber methods, looked up by subscriber class.
 */
public class EventSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Written only by putIndex, and putIndex is called only from the static block below, so after
     * class initialization the map is only read, by getSubscriberInfo. Keys are exact Class
     * objects. A subclass of a listed class therefore has no key of its own, and a lookup for it
     * returns null.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoMap = new HashMap<>();

    static {

        // Every block below follows the same four steps: take the class literal, allocate an array
        // whose length equals the number of handlers, fill every slot, and hand the result to
        // putIndex. If a block writes past the array's length, the ArrayIndexOutOfBoundsException
        // aborts initialization of this class, and the whole index becomes unusable, not just that
        // one entry.
        Class<P2PContactSearchFragment> clazz = P2PContactSearchFragment.class;
        // One variable serves every class, but each block points it at a newly allocated array
        // before filling it. The array already given to an earlier SimpleSubscriberInfo is
        // therefore never overwritten by a later block.
        SubscriberMethodInfo[] methodInfos;
        methodInfos = new SubscriberMethodInfo[3];
        // EventBus looks up each method name on the listed class itself, with the event type as
        // the single parameter. Renaming a handler, or changing its parameter type, without
        // editing the matching string here makes registration of that class fail with an
        // exception. The three-argument form means priority 0 and not sticky.
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        // ThreadMode.MAIN, which every entry in this table uses, runs the handler on the Android
        // main thread. If the event is posted from the main thread the handler is called directly;
        // from any other thread the call is queued to it.
        methodInfos[1] = new SubscriberMethodInfo("handleMobileChange", ContactChangedEvent.class, ThreadMode.MAIN);
        // RemoteSearchChangeEvent also reaches DialResultFragment, ContactsSearchActivity,
        // AllContactSearchActivity and CContactSearchFragment while they are registered. Every
        // class in this table that takes it uses the method name handleRemoteSearchChange.
        methodInfos[2] = new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchChangeEvent.class, ThreadMode.MAIN);
        // The true is SimpleSubscriberInfo's shouldCheckSuperclass flag, and every entry in this
        // table passes true. The subscriber class passed in is also the key that putIndex stores
        // the entry under.
        putIndex(new SimpleSubscriberInfo(clazz, true, methodInfos));

        Class<CallLogFragment> clazz2 = CallLogFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        // The same event type also feeds DialResultFragment, MainActivity, CallLogDetailActivity
        // and CallTabFragment. A single CallLogChangeEvent post reaches every one of these five
        // classes that is registered at that moment.
        methodInfos[0] = new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz2, true, methodInfos));

        Class<AddToContactsActivity> clazz3 = AddToContactsActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // With String as the event type, this handler is called for every String posted on the
        // bus. That includes the Strings aimed at the handleSystemRing, handleCallKitAction and
        // handleContactsChange entries below, because all String handlers share one event type.
        methodInfos[0] = new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz3, true, methodInfos));

        Class<ExtSearchFragment> clazz4 = ExtSearchFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        // This class declares its ExtensionChangeEvent handler as handlerEvent. The name must
        // match the method this class actually declares: classes receiving the same event use
        // different names, and MsgOrgExtSearchFragment and CExtSearchFragment use this same
        // spelling.
        methodInfos[0] = new SubscriberMethodInfo("handlerEvent", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz4, true, methodInfos));

        Class<OrganizationFragment> clazz5 = OrganizationFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        // OrganizationChangeEvent is taken by the organization fragments of the directory,
        // conference, IM and message-transfer areas. Each of them also takes ExtensionChangeEvent.
        methodInfos[1] = new SubscriberMethodInfo("handleOrganizationChange", OrganizationChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz5, true, methodInfos));

        Class<ImExtGroupFragment> clazz6 = ImExtGroupFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        // MultiSelectEvent reaches many directory, conference and IM list screens at once. Most of
        // them name the handler handleMultiSelectChange, but ConferenceContactsMainFragment names
        // it handlerMultiSelect.
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz6, true, methodInfos));

        Class<ConferenceFragment> clazz7 = ConferenceFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        // IntHolder is the event type for handlePbxPermissionEvent here and also in MainActivity,
        // AllContactFragment, CallTabFragment and AllContactSearchActivity. Any IntHolder posted
        // on the bus reaches whichever of these five are registered, whatever value it carries.
        methodInfos[0] = new SubscriberMethodInfo("handlePbxPermissionEvent", IntHolder.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz7, true, methodInfos));

        Class<FileDownloadActivity> clazz8 = FileDownloadActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // This entry's method is named handlerCallStatus, yet its event type is
        // MsgFileDownloadEvent, the same type MessageFragment takes as handleMsgFileDownloadEvent.
        // Which posts reach a handler depends on the event type alone; the method name only serves
        // the lookup.
        methodInfos[0] = new SubscriberMethodInfo("handlerCallStatus", MsgFileDownloadEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz8, true, methodInfos));

        Class<InCallSignatureFragment> clazz9 = InCallSignatureFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        // SwitchFlipEvent is also taken by InCallFragment under the same method name,
        // handlerSwitchFlipStatus. Neither entry is sticky, so only events posted while a class is
        // registered reach it.
        methodInfos[0] = new SubscriberMethodInfo("handlerSwitchFlipStatus", SwitchFlipEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz9, true, methodInfos));

        Class<ImExtGroupDetailFragment> clazz10 = ImExtGroupDetailFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz10, true, methodInfos));

        Class<COrganizationFragment> clazz11 = COrganizationFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        // Array order does not decide delivery order. A single post carries one event type, and
        // when several handlers share that type, only their priority and the order of registration
        // decide who runs first.
        methodInfos[0] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleOrganizationChange", OrganizationChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz11, true, methodInfos));

        Class<DialResultFragment> clazz12 = DialResultFragment.class;
        // Three handlers for three different event types. Each post therefore reaches at most one
        // method of this fragment.
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz12, true, methodInfos));

        Class<RecordListFragment> clazz13 = RecordListFragment.class;
        // Five handlers; the five-argument form used from slot 1 onward takes priority first and
        // sticky second.
        methodInfos = new SubscriberMethodInfo[5];
        methodInfos[0] = new SubscriberMethodInfo("handleProxyUrl", ProxyUrlEvent.class, ThreadMode.MAIN);
        // Priority 0 and sticky. On registration EventBus immediately delivers the last
        // CacheProgressEvent posted with postSticky, if one is still held. A list created after
        // progress was reported therefore still receives the latest value.
        methodInfos[1] = new SubscriberMethodInfo("handleCacheProgress", CacheProgressEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[2] = new SubscriberMethodInfo("handleMediaPlayerEvent", MediaPlayerEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[3] = new SubscriberMethodInfo("handleCacheError", CacheErrorEvent.class, ThreadMode.MAIN, 0, true);
        // Priority 1 and not sticky. When a String is posted while this fragment and other String
        // subscribers are registered, EventBus calls this handler before the priority-0 ones. For
        // example, with both list fragments registered, this handleSystemRing runs first and
        // VoiceMailListFragment's runs second.
        methodInfos[4] = new SubscriberMethodInfo("handleSystemRing", String.class, ThreadMode.MAIN, 1, false);
        putIndex(new SimpleSubscriberInfo(clazz13, true, methodInfos));

        Class<ConferenceLoadingFragment> clazz14 = ConferenceLoadingFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        // CallStateChangedEvent goes to ConferenceLoadingFragment, CallWaitingFragment,
        // InCallFragment, RingFragment and MultipartyCallManagerFragment, all under the name
        // handlerCallStatus. Any of them that is registered is called for every call-state post.
        methodInfos[0] = new SubscriberMethodInfo("handlerCallStatus", CallStateChangedEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz14, true, methodInfos));

        Class<CContactSearchResultFragment> clazz15 = CContactSearchResultFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handleRouteSelectEvent", RouteEvent.class, ThreadMode.MAIN);
        // ActivityResultEvent is also taken as onAgentEvent by ConferenceDetailActivity,
        // ConferenceContactsMainFragment, InCallFragment and ConferenceInCallFragment. Only
        // InCallFragment's entry is sticky, so the others see only events posted while they are
        // registered.
        methodInfos[1] = new SubscriberMethodInfo("onAgentEvent", ActivityResultEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz15, true, methodInfos));

        Class<COrganizationDetailFragment> clazz16 = COrganizationDetailFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz16, true, methodInfos));

        Class<ExtensionFragment> clazz17 = ExtensionFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz17, true, methodInfos));

        Class<CallWaitingFragment> clazz18 = CallWaitingFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handlerCallStatus", CallStateChangedEvent.class, ThreadMode.MAIN);
        // Sticky here and in InCallFragment and RingFragment. Whichever of these call screens
        // registers receives the last SwitchVideoEvent posted sticky, so its video state can match
        // a switch made before the screen existed.
        methodInfos[1] = new SubscriberMethodInfo("handleVideoEvent", SwitchVideoEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[2] = new SubscriberMethodInfo("handleVideoSizeEvent", ScaleChangedEvent.class, ThreadMode.MAIN, 0, true);
        putIndex(new SimpleSubscriberInfo(clazz18, true, methodInfos));

        Class<ContactsDetailFragment> clazz19 = ContactsDetailFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        // Another handleAction on the shared String channel; it runs for every String posted while
        // this fragment is registered.
        methodInfos[0] = new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz19, true, methodInfos));

        Class<MainActivity> clazz20 = MainActivity.class;
        // Fifteen handlers fill slots 0 through 14. Adding one means raising this length to 16 and
        // writing slot 15; writing slot 15 without raising the length fails while the class
        // initializes.
        methodInfos = new SubscriberMethodInfo[15];
        methodInfos[0] = new SubscriberMethodInfo("handlePcLoginNotify", PcLoginNotifyEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleCallDeviceNotify", CallDeviceEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN);
        // Five of the fifteen handlers are sticky: slots 3, 4, 5, 7 and 11. A MainActivity that
        // registers after those events were posted sticky still receives the last one of each
        // type.
        methodInfos[3] = new SubscriberMethodInfo("handleVoiceMailUnreadCount", VoiceMailUnreadEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[4] = new SubscriberMethodInfo("handleConferenceException", ConferenceExceptionEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[5] = new SubscriberMethodInfo("handleConnectionChange", ConnectionChangeEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[6] = new SubscriberMethodInfo("handleConferenceStatus", ConferenceStatusEvent.class, ThreadMode.MAIN);
        methodInfos[7] = new SubscriberMethodInfo("handleImStatusChanged", ImStatusChangedEvent.class, ThreadMode.MAIN, 0, true);
        // ChatUnreadCountEvent is also taken by ChatTabFragment (as handleChatUnreadCount) and by
        // MessageFragment and RecentMessageFragment (as handleChatUnreadCountEvent), so one post
        // can update all four.
        methodInfos[8] = new SubscriberMethodInfo("handleChatUnreadCount", ChatUnreadCountEvent.class, ThreadMode.MAIN);
        methodInfos[9] = new SubscriberMethodInfo("handleImLoginResult", ImLoginResultEvent.class, ThreadMode.MAIN);
        methodInfos[10] = new SubscriberMethodInfo("handleMessageLicenseStatus", MessageLicenseStatusEvent.class, ThreadMode.MAIN);
        methodInfos[11] = new SubscriberMethodInfo("handleUpdate", AppVersionChangedEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[12] = new SubscriberMethodInfo("handlePresenceChange", PresenceChangedEvent.class, ThreadMode.MAIN);
        methodInfos[13] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        // Slot 14 is the last index this length allows; the same IntHolder permission event also
        // reaches four other classes in this table.
        methodInfos[14] = new SubscriberMethodInfo("handlePbxPermissionEvent", IntHolder.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz20, true, methodInfos));

        Class<AlreadyLoggedInActivity> clazz21 = AlreadyLoggedInActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // PcLoginNotifyEvent reaches this activity as handleLoginModeNotify and reaches
        // MainActivity and MeFragment as handlePcLoginNotify. Each post reaches whichever of them
        // are registered.
        methodInfos[0] = new SubscriberMethodInfo("handleLoginModeNotify", PcLoginNotifyEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz21, true, methodInfos));

        Class<ImOrganizationDetailFragment> clazz22 = ImOrganizationDetailFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz22, true, methodInfos));

        Class<AddToMobileActivity> clazz23 = AddToMobileActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz23, true, methodInfos));

        Class<VoiceMailListFragment> clazz24 = VoiceMailListFragment.class;
        methodInfos = new SubscriberMethodInfo[6];
        // Slot 0 is the only entry in this table for ExtensionEvent. The remaining slots repeat
        // the media handlers of RecordListFragment.
        methodInfos[0] = new SubscriberMethodInfo("handleSTT", ExtensionEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleProxyUrl", ProxyUrlEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleCacheProgress", CacheProgressEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[3] = new SubscriberMethodInfo("handleCacheError", CacheErrorEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[4] = new SubscriberMethodInfo("handleMediaPlayerEvent", MediaPlayerEvent.class, ThreadMode.MAIN, 0, true);
        // Same method name and event type as RecordListFragment's slot 4, but at default priority
        // 0 and not sticky. When both fragments are registered, this one runs second for the same
        // String.
        methodInfos[5] = new SubscriberMethodInfo("handleSystemRing", String.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz24, true, methodInfos));

        Class<ConferenceDetailActivity> clazz25 = ConferenceDetailActivity.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        // Not sticky here, unlike InCallFragment's onAgentEvent, so an ActivityResultEvent posted
        // before this activity registers is not replayed to it.
        methodInfos[1] = new SubscriberMethodInfo("onAgentEvent", ActivityResultEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz25, true, methodInfos));

        Class<OrganizationDetailFragment> clazz26 = OrganizationDetailFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz26, true, methodInfos));

        Class<CallFragment> clazz27 = CallFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        // Sticky, so a CallStartingEvent posted sticky before this fragment registers is delivered
        // to it at registration. The CallLogRefreshEvent entry below is not sticky and gets only
        // live posts.
        methodInfos[0] = new SubscriberMethodInfo("handlerClearNumber", CallStartingEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[1] = new SubscriberMethodInfo("handlerToggleDialPad", CallLogRefreshEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz27, true, methodInfos));

        Class<MsgOrgExtSearchFragment> clazz28 = MsgOrgExtSearchFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handlerEvent", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz28, true, methodInfos));

        Class<TeamMessageFragment> clazz29 = TeamMessageFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz29, true, methodInfos));

        Class<MessageForwardActivity> clazz30 = MessageForwardActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // MessageEvent goes to this activity, MessageFragment and RecentMessageFragment, all under
        // the name handleMessageStatusEvent.
        methodInfos[0] = new SubscriberMethodInfo("handleMessageStatusEvent", MessageEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz30, true, methodInfos));

        Class<MeFragment> clazz31 = MeFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        // MeFragment uses handleExtensionChangeEvent, not the handleExtensionChange name most
        // other classes use. The string must keep that exact spelling.
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChangeEvent", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handlePresenceChangeEvent", PresenceChangedEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handlePcLoginNotify", PcLoginNotifyEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz31, true, methodInfos));

        Class<CallLogDetailActivity> clazz32 = CallLogDetailActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz32, true, methodInfos));

        Class<ForwardSearchFragment> clazz33 = ForwardSearchFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz33, true, methodInfos));

        Class<TeamImActivity> clazz34 = TeamImActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // TeamImActivity and P2PImActivity each register their own single ExtensionChangeEvent
        // handler; a lookup for one class never returns the other's entry.
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz34, true, methodInfos));

        Class<ImContactsActivity> clazz35 = ImContactsActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz35, true, methodInfos));

        Class<MsgOrganizationDetailFragment> clazz36 = MsgOrganizationDetailFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz36, true, methodInfos));

        Class<AllContactFragment> clazz37 = AllContactFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        // The only entry in this table for OrgStatusChangedEvent; slot 1 joins the shared
        // IntHolder permission channel.
        methodInfos[0] = new SubscriberMethodInfo("handleOrgSwitchChange", OrgStatusChangedEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handlePbxPermissionEvent", IntHolder.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz37, true, methodInfos));

        Class<ConferenceContactsMainFragment> clazz38 = ConferenceContactsMainFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("onAgentEvent", ActivityResultEvent.class, ThreadMode.MAIN);
        // Declared as handlerMultiSelect, unlike the handleMultiSelectChange name used by the
        // other MultiSelectEvent subscribers.
        methodInfos[1] = new SubscriberMethodInfo("handlerMultiSelect", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz38, true, methodInfos));

        Class<FavoriteFragment> clazz39 = FavoriteFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz39, true, methodInfos));

        Class<ChatTabFragment> clazz40 = ChatTabFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handleChatUnreadCount", ChatUnreadCountEvent.class, ThreadMode.MAIN);
        // Sticky, as is MainActivity's handler for the same event type. Whichever of the two
        // registers later still gets the last ImStatusChangedEvent posted sticky.
        methodInfos[1] = new SubscriberMethodInfo("handleImStatusChanged", ImStatusChangedEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[2] = new SubscriberMethodInfo("handleMessageLicenseStatus", MessageLicenseStatusEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz40, true, methodInfos));

        Class<MobileContactFragment> clazz41 = MobileContactFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleMobileChange", ContactChangedEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz41, true, methodInfos));

        Class<CallTabFragment> clazz42 = CallTabFragment.class;
        methodInfos = new SubscriberMethodInfo[4];
        methodInfos[0] = new SubscriberMethodInfo("handleCallLogChange", CallLogChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleViewRecordEvent", ViewRecordEvent.class, ThreadMode.MAIN);
        // Sticky, matching MainActivity slot 3. This tab receives the current VoiceMailUnreadEvent
        // even if the tab is created after it was posted sticky.
        methodInfos[2] = new SubscriberMethodInfo("handleVoiceMailUnreadCount", VoiceMailUnreadEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[3] = new SubscriberMethodInfo("handlePbxPermissionEvent", IntHolder.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz42, true, methodInfos));

        Class<InCallRelatedFragment> clazz43 = InCallRelatedFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        // ConnectionChangeEvent is sticky for this fragment, for MainActivity and for
        // RecentMessageFragment. Each receives the last posted sticky connection state when it
        // registers.
        methodInfos[0] = new SubscriberMethodInfo("handleConnectionChange", ConnectionChangeEvent.class, ThreadMode.MAIN, 0, true);
        putIndex(new SimpleSubscriberInfo(clazz43, true, methodInfos));

        Class<InCallFragment> clazz44 = InCallFragment.class;
        // Twelve handlers fill slots 0 through 11. Six of them are sticky: slots 3, 4, 7, 9, 10
        // and 11.
        methodInfos = new SubscriberMethodInfo[12];
        methodInfos[0] = new SubscriberMethodInfo("handlerCallStatus", CallStateChangedEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handlerCallCallWaiting", CallWaitingEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleRecord", RecordEvent.class, ThreadMode.MAIN);
        methodInfos[3] = new SubscriberMethodInfo("onAgentEvent", ActivityResultEvent.class, ThreadMode.MAIN, 0, true);
        // Sticky String. EventBus keeps one sticky event per event type, so on registration this
        // handler gets the last String posted with postSticky, whichever String handler it was
        // aimed at. The same holds for RingFragment and ConferenceInCallFragment.
        methodInfos[4] = new SubscriberMethodInfo("handleCallKitAction", String.class, ThreadMode.MAIN, 0, true);
        methodInfos[5] = new SubscriberMethodInfo("handlerAudioRoute", AudioRouteEvent.class, ThreadMode.MAIN);
        methodInfos[6] = new SubscriberMethodInfo("handlerSwitchFlipStatus", SwitchFlipEvent.class, ThreadMode.MAIN);
        methodInfos[7] = new SubscriberMethodInfo("handlerWebConferenceUnMuteChange", ConferenceMutePopEvent.class, ThreadMode.MAIN, 0, true);
        // CallDeviceEvent also reaches MainActivity and SwitchAndFlipPopupView, both as
        // handleCallDeviceNotify. Here the method name is handleCallDeviceEvent.
        methodInfos[8] = new SubscriberMethodInfo("handleCallDeviceEvent", CallDeviceEvent.class, ThreadMode.MAIN);
        methodInfos[9] = new SubscriberMethodInfo("handleVideoEvent", SwitchVideoEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[10] = new SubscriberMethodInfo("handleVideoSizeEvent", ScaleChangedEvent.class, ThreadMode.MAIN, 0, true);
        // Sticky. MultipartyCallManagerFragment takes the same event type under
        // handlerNetWorkLevel, and its entry is sticky too.
        methodInfos[11] = new SubscriberMethodInfo("handlerNetWorkLevelEvent", NetWorkLevelEvent.class, ThreadMode.MAIN, 0, true);
        putIndex(new SimpleSubscriberInfo(clazz44, true, methodInfos));

        Class<MessageFragment> clazz45 = MessageFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handleMessageStatusEvent", MessageEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleChatUnreadCountEvent", ChatUnreadCountEvent.class, ThreadMode.MAIN);
        // Shares MsgFileDownloadEvent with FileDownloadActivity's entry.
        methodInfos[2] = new SubscriberMethodInfo("handleMsgFileDownloadEvent", MsgFileDownloadEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz45, true, methodInfos));

        Class<MsgOrganizationFragment> clazz46 = MsgOrganizationFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleOrganizationChange", OrganizationChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz46, true, methodInfos));

        Class<MessageTransferSearchFragment> clazz47 = MessageTransferSearchFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz47, true, methodInfos));

        Class<RingFragment> clazz48 = RingFragment.class;
        methodInfos = new SubscriberMethodInfo[4];
        methodInfos[0] = new SubscriberMethodInfo("handlerCallStatus", CallStateChangedEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleVideoEvent", SwitchVideoEvent.class, ThreadMode.MAIN, 0, true);
        methodInfos[2] = new SubscriberMethodInfo("handleVideoSizeEvent", ScaleChangedEvent.class, ThreadMode.MAIN, 0, true);
        // Sticky String handler that shares the single held sticky String with InCallFragment and
        // ConferenceInCallFragment.
        methodInfos[3] = new SubscriberMethodInfo("handleCallKitAction", String.class, ThreadMode.MAIN, 0, true);
        putIndex(new SimpleSubscriberInfo(clazz48, true, methodInfos));

        Class<ContactsSearchActivity> clazz49 = ContactsSearchActivity.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN);
        // The two handlers take different event types, so a String post reaches only handleAction
        // and a RemoteSearchChangeEvent post reaches only handleRemoteSearchChange.
        methodInfos[1] = new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz49, true, methodInfos));

        Class<ImOrganizationFragment> clazz50 = ImOrganizationFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleOrganizationChange", OrganizationChangeEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz50, true, methodInfos));

        Class<ImExtensionSearchFragment> clazz51 = ImExtensionSearchFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz51, true, methodInfos));

        Class<AllContactSearchActivity> clazz52 = AllContactSearchActivity.class;
        methodInfos = new SubscriberMethodInfo[4];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMobileChange", ContactChangedEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchChangeEvent.class, ThreadMode.MAIN);
        // Four handlers covering extension, mobile-contact, remote-search and permission events.
        // The IntHolder slot joins the five-class permission channel.
        methodInfos[3] = new SubscriberMethodInfo("handlePbxPermissionEvent", IntHolder.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz52, true, methodInfos));

        Class<SettingAdvanceOptionsActivity> clazz53 = SettingAdvanceOptionsActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // PresenceChangedEvent also reaches MainActivity (handlePresenceChange) and MeFragment,
        // which uses this same method name.
        methodInfos[0] = new SubscriberMethodInfo("handlePresenceChangeEvent", PresenceChangedEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz53, true, methodInfos));

        Class<CContactSearchFragment> clazz54 = CContactSearchFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMobileChange", ContactChangedEvent.class, ThreadMode.MAIN);
        methodInfos[2] = new SubscriberMethodInfo("handleRemoteSearchChange", RemoteSearchChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz54, true, methodInfos));

        Class<P2PImActivity> clazz55 = P2PImActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz55, true, methodInfos));

        Class<ConferenceInCallFragment> clazz56 = ConferenceInCallFragment.class;
        methodInfos = new SubscriberMethodInfo[4];
        methodInfos[0] = new SubscriberMethodInfo("handleConferenceStatus", ConferenceStatusEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("onAgentEvent", ActivityResultEvent.class, ThreadMode.MAIN);
        // Sticky String handler, like those in InCallFragment and RingFragment.
        methodInfos[2] = new SubscriberMethodInfo("handleCallKitAction", String.class, ThreadMode.MAIN, 0, true);
        methodInfos[3] = new SubscriberMethodInfo("handlerAudioRoute", AudioRouteEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz56, true, methodInfos));

        Class<RecentMessageFragment> clazz57 = RecentMessageFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handleMessageStatusEvent", MessageEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleChatUnreadCountEvent", ChatUnreadCountEvent.class, ThreadMode.MAIN);
        // Sticky, so the latest connection state held by EventBus is replayed when this fragment
        // registers.
        methodInfos[2] = new SubscriberMethodInfo("handleConnectionChange", ConnectionChangeEvent.class, ThreadMode.MAIN, 0, true);
        putIndex(new SimpleSubscriberInfo(clazz57, true, methodInfos));

        Class<MultipartyCallManagerFragment> clazz58 = MultipartyCallManagerFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handlerCallStatus", CallStateChangedEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handlerNetWorkLevel", NetWorkLevelEvent.class, ThreadMode.MAIN, 0, true);
        putIndex(new SimpleSubscriberInfo(clazz58, true, methodInfos));

        Class<ContactsFragment> clazz59 = ContactsFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        // Default priority and not sticky, so this handler runs only for Strings posted while the
        // fragment is registered, after any priority-1 String handler.
        methodInfos[0] = new SubscriberMethodInfo("handleContactsChange", String.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz59, true, methodInfos));

        Class<CallQualityPopupView> clazz60 = CallQualityPopupView.class;
        methodInfos = new SubscriberMethodInfo[1];
        // Entries are not limited to activities and fragments: any class listed here can register,
        // and this popup view is looked up the same way.
        methodInfos[0] = new SubscriberMethodInfo("handleCallQuality", CallQualityEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz60, true, methodInfos));

        Class<ImExtensionFragment> clazz61 = ImExtensionFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz61, true, methodInfos));

        Class<RecentImFragment> clazz62 = RecentImFragment.class;
        methodInfos = new SubscriberMethodInfo[3];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleImLoginResult", ImLoginResultEvent.class, ThreadMode.MAIN);
        // The only entry in this table for ImInitEvent. ImLoginResultEvent is shared with
        // MainActivity under the same method name.
        methodInfos[2] = new SubscriberMethodInfo("handleImInit", ImInitEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz62, true, methodInfos));

        Class<MessageTransferExtFragment> clazz63 = MessageTransferExtFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz63, true, methodInfos));

        Class<DestinationExtFragment> clazz64 = DestinationExtFragment.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleExtensionChange", ExtensionChangeEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz64, true, methodInfos));

        Class<CExtSearchFragment> clazz65 = CExtSearchFragment.class;
        methodInfos = new SubscriberMethodInfo[2];
        methodInfos[0] = new SubscriberMethodInfo("handlerEvent", ExtensionChangeEvent.class, ThreadMode.MAIN);
        methodInfos[1] = new SubscriberMethodInfo("handleMultiSelectChange", MultiSelectEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz65, true, methodInfos));

        Class<SettingPasswordActivity> clazz66 = SettingPasswordActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // Same method name as the handlers in MainActivity and ChatTabFragment, but its event type
        // is ImStatusUpdateEvent. The type given here must match the parameter this class
        // declares.
        methodInfos[0] = new SubscriberMethodInfo("handleImStatusChanged", ImStatusUpdateEvent.class, ThreadMode.MAIN, 0, true);
        putIndex(new SimpleSubscriberInfo(clazz66, true, methodInfos));

        Class<MobileSearchActivity> clazz67 = MobileSearchActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleAction", String.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz67, true, methodInfos));

        Class<LoginActivity> clazz68 = LoginActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // Sticky, so a LogoutMessageEvent posted sticky before this activity starts is delivered
        // to it as soon as it registers.
        methodInfos[0] = new SubscriberMethodInfo("handleLogoutTipEvent", LogoutMessageEvent.class, ThreadMode.MAIN, 0, true);
        putIndex(new SimpleSubscriberInfo(clazz68, true, methodInfos));

        Class<SwitchAndFlipPopupView> clazz69 = SwitchAndFlipPopupView.class;
        methodInfos = new SubscriberMethodInfo[1];
        methodInfos[0] = new SubscriberMethodInfo("handleCallDeviceNotify", CallDeviceEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz69, true, methodInfos));

        Class<CallContainerActivity> clazz70 = CallContainerActivity.class;
        methodInfos = new SubscriberMethodInfo[1];
        // The only entry in this table for HomeKeyEvent, and the last block of the initializer.
        methodInfos[0] = new SubscriberMethodInfo("handlerHomeKey", HomeKeyEvent.class, ThreadMode.MAIN);
        putIndex(new SimpleSubscriberInfo(clazz70, true, methodInfos));
    }

    /**
     * Uses the class stored inside the info as the key, so key and entry always agree. A second
     * call for the same class would replace the first entry, because of HashMap.put, and that
     * class's earlier handlers would be lost.
     */
    private static void putIndex(SubscriberInfo info) {
        subscriberInfoMap.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this while registering a subscriber, once for each class as it walks up from
     * the subscriber's own class through its superclasses. The lookup is by exact class, so a
     * listed class's subclass gets null for itself and a hit for the listed parent.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = subscriberInfoMap.get(subscriberClass);
        // An entry found here gives EventBus the class's handler names, event types, thread modes,
        // priorities and sticky flags without scanning the class.
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus this class has no index entry; it then scans that class
            // reflectively for @Subscribe methods and moves on to the superclass.
            return null;
        }
    }
}
