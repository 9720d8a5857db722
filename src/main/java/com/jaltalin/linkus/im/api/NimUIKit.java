/*
 * Holds the IM layer's process-wide state in static fields: the application context, the logged-in
 * account, and three observables that other code fetches and registers with. init stores the
 * options and hands the team observable to TeamDataCache once per application context. It also
 * registers the extension-change subscriber on the default EventBus, at most once. login sets the
 * account only after the SDK reports success, and logout clears it. On an ExtensionChangeEvent,
 * the subscriber gathers the affected accounts and pushes them through the user info observable.
 */
package com.jaltalin.linkus.im.api;

import android.app.Activity;
import android.content.Context;

import com.jaltalin.linkus.im.api.model.contact.ContactChangedObserver;
import com.jaltalin.linkus.im.api.model.main.CustomPushContentProvider;
import com.jaltalin.linkus.im.api.model.user.UserInfoObserver;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.impl.NimUIKitImpl;
import com.jaltalin.linkus.im.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.ExtensionChangeEvent;

/** Entry of the IM screens: init, login, the logged-in account, the team provider and the change observables. */
public class NimUIKit {
    /**
     * Both setters store getApplicationContext(), so the static field never holds an activity; it
     * is null until init or setContext runs.
     */
    private static Context context;
    /**
     * Null until a login succeeds or setAccount is called, and null again after logout.
     */
    private static String account;
    private static final TeamDataCache.TeamChangedObservable teamChangedObservable = new TeamDataCache.TeamChangedObservable();
    private static final ContactChangedObservable contactChangedObservable = new ContactChangedObservable();
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    /** The application the team observers were registered for (the SDK store is one per Application). */
    private static Context observersFor;
    private static final ExtensionChangeSubscriber extensionChangeSubscriber = new ExtensionChangeSubscriber();

    /** Names and avatars come from the extensions: when they change, the user info observers are told of every account in the recent sessions and the teams. */
    public static class ExtensionChangeSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onExtensionChange(ExtensionChangeEvent event) {
            // The LinkedHashSet lists an account once even when it is a P2P contact and a team
            // member, or is in several teams, and it keeps first-seen order.
            Set<String> accounts = new LinkedHashSet<>();
            // This is a blocking SDK query, run on the main thread as the subscription requests;
            // team sessions are skipped because only P2P sessions name a single account.
            List<com.netease.nimlib.sdk.msg.model.RecentContact> recents = com.netease.nimlib.sdk.NIMSDK.getMsgService().queryRecentContactsBlock();
            for (com.netease.nimlib.sdk.msg.model.RecentContact r : recents) {
                if (r.getSessionType() == com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P) {
                    accounts.add(r.getContactId());
                }
            }
            for (com.netease.nimlib.sdk.team.model.Team team : TeamDataCache.getInstance().getAllTeams()) {
                List<com.netease.nimlib.sdk.team.model.TeamMember> members = TeamDataCache.getInstance().getTeamMembers(team.getId());
                // getTeamMembers can return null, and such a team adds no accounts.
                if (members != null) {
                    for (com.netease.nimlib.sdk.team.model.TeamMember m : members) {
                        accounts.add(m.getAccount());
                    }
                }
            }
            userInfoObservable.notifyUserInfoChanged(new ArrayList<>(accounts));
        }
    }

    /** Observers of contact (friend) changes. */
    public static class ContactChangedObservable {
        private final List<ContactChangedObserver> observers = new ArrayList<>();

        public synchronized void registerObserver(ContactChangedObserver observer, boolean register) {
            if (register) {
                // contains uses equals, so registering the same observer twice keeps one entry;
                // unregistering an observer that is not present does nothing.
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            } else {
                observers.remove(observer);
            }
        }
    }

    /** Observers of changes of names and avatars. */
    public static class UserInfoObservable {
        private final List<UserInfoObserver> observers = new ArrayList<>();

        public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
            if (register) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            } else {
                observers.remove(observer);
            }
        }

        public void notifyUserInfoChanged(List<String> accounts) {
            List<UserInfoObserver> copy;
            // The list is copied under the lock and observers are called outside it. An observer
            // can then register or unregister during its callback without a
            // ConcurrentModificationException, and no callback runs while the lock is held.
            synchronized (this) {
                copy = new ArrayList<>(observers);
            }
            for (UserInfoObserver o : copy) {
                o.onUserInfoChanged(accounts);
            }
        }
    }

    /** Sets up the IM screens: the context, the options and the team change observers. */
    public static void init(Context ctx, UIKitOptions options) {
        context = ctx.getApplicationContext();
        NimUIKitImpl.setOptions(options);
        // This is an identity comparison with the stored application context. Repeated init calls
        // from the same application do not hand the observable to TeamDataCache again, but a
        // different context does.
        if (observersFor != context) {
            TeamDataCache.getInstance().init(teamChangedObservable);
            observersFor = context;
        }
        // The isRegistered check stops repeated init calls from registering the subscriber twice,
        // which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(extensionChangeSubscriber)) {
            EventBus.getDefault().register(extensionChangeSubscriber);
        }
    }

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The IM cache folder: the options' appCacheDir, else the app's cache folder. */
    public static String getCacheDir() {
        String dir = NimUIKitImpl.getOptions().appCacheDir;
        // The fallback applies only when no appCacheDir was set. For a cache folder C the result
        // is C/im, and the method returns null when there is neither an option nor a context.
        if (dir == null && context != null) {
            dir = context.getCacheDir().getAbsolutePath() + "/im";
        }
        return dir;
    }

    /** Logs in to IM; on success the account becomes the logged-in one. */
    public static void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The account comes from the LoginInfo the SDK returns and is set before the
                // caller's callback runs, so getAccount already answers inside the caller's
                // onSuccess.
                setAccount(param.getAccount());
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                // Failures and exceptions are passed through unchanged and leave the current
                // account as it was.
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        // The account is cleared right after the SDK is asked to log out, without waiting for any
        // result.
        account = null;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static String getAccount() {
        return account;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        NimUIKitImpl.setCustomPushContentProvider(provider);
    }

    public static TeamDataCache getTeamProvider() {
        return TeamDataCache.getInstance();
    }

    public static TeamDataCache.TeamChangedObservable getTeamChangedObservable() {
        return teamChangedObservable;
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return contactChangedObservable;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    /** Opens the contact selector with the option; the selection comes back to onActivityResult(requestCode). */
    public static void startContactSelector_(Activity activity, ImContactsActivity.Option option, int requestCode) {
        ImContactsActivity.startActivityForResult(activity, option, requestCode);
    }
}
