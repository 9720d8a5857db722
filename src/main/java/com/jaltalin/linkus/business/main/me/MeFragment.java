/*
 * Shows the logged-in user's own card: name, extension, avatar, presence and login-mode icon, plus
 * tiles for personal info, help and settings. On each onResume the fragment rereads all of it. It
 * also listens on EventBus for extension, presence and PC-login events and redraws only the part
 * each event touches. The extension info comes from ExtensionManager, or from a JSON block fetched
 * off the main thread when that gives nothing. findView registers the fragment for events, and
 * onDestroy unregisters it and cancels any fetch still running.
 */
package com.jaltalin.linkus.business.main.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.blur.BrandConfig;
import app.directory.ExtensionManager;
import app.login.CommonVersionManager;
import app.login.LoginManager;
import app.login.LoginModeManager;
import app.login.PresenceManager;
import app.support.AppManager;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.business.AlreadyLoggedInActivity;
import com.jaltalin.linkus.business.main.update.AppUpdateHelper;
import com.jaltalin.linkus.business.setting.HelpAndFeedbackActivity;
import com.jaltalin.linkus.business.setting.SettingActivity;
import com.jaltalin.linkus.business.setting.bugreport.SettingBugReportActivity;
import com.jaltalin.linkus.business.setting.presence.PresenceActivity;
import com.jaltalin.linkus.business.user.PersonalInfoActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;
import event.PcLoginNotifyEvent;
import event.PresenceChangedEvent;

public class MeFragment extends BaseFragment {

    private View presenceLayout = null;
    private AvatarImageView avatarView = null;
    private TextView nameView = null, extensionView = null;
    private TextView presenceStatusView = null;
    private ImageView presenceIconView = null;
    /**
     * Holds the running extension fetch so that onDestroy can cancel it.
     */
    private BackgroundTask<Void, Void, Void> loadTask;

    private TabMeItem tabPersonal, tabHelp, tabSettings;
    private ClickImageView loginModeView;

    /**
     * Set on the main thread from ExtensionManager, or on a worker thread from parsed JSON. It is
     * read by showExtensionInfo and by the personal-info click.
     */
    private ExtensionModel extensionModel = null;

    public MeFragment() {
        super(R.layout.fragment_me);
    }

    @Override
    public void findView(View view) {
        // The guard stops a second registration when the view is built again; EventBus throws if
        // one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tabPersonal = view.findViewById(R.id.tab_me_personal);
        tabHelp = view.findViewById(R.id.tab_me_help);
        tabSettings = view.findViewById(R.id.tab_me_settings);

        avatarView = view.findViewById(R.id.tab_me_avatar_riv);
        nameView = view.findViewById(R.id.tab_me_name_tv);
        extensionView = view.findViewById(R.id.tab_me_ext_tv);
        presenceStatusView = view.findViewById(R.id.tv_presence_status);
        presenceIconView = view.findViewById(R.id.ivPresenceStatus);
        presenceLayout = view.findViewById(R.id.tab_me_presence);
        loginModeView = view.findViewById(R.id.civ_login_mode);

        tabPersonal.setTabMeTv(R.string.me_personal);
        tabHelp.setTabMeTv(R.string.feedback_help);
        tabSettings.setTabMeTv(R.string.setting_setting);

        tabPersonal.setTabMeIv(R.drawable.ic_personal_info);
        tabPersonal.setTabMeBg(getResources().getColor(R.color.blue_5));

        tabHelp.setTabMeIv(R.drawable.ic_help);
        tabHelp.setTabMeBg(getResources().getColor(R.color.orange_5));

        tabSettings.setTabMeIv(R.drawable.ic_setting);
        tabSettings.setTabMeBg(getResources().getColor(R.color.gray_5));

        // The settings tile shows a dot when AppUpdateHelper reports an update.
        boolean hasUpdate = AppUpdateHelper.hasUpdate(activity);
        tabSettings.setTextUpdate(hasUpdate);

        bindClickListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChangeEvent(ExtensionChangeEvent event) {
        loadExtensionInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePcLoginNotify(PcLoginNotifyEvent event) {
        updateLoginModeTip();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePresenceChangeEvent(PresenceChangedEvent event) {
        updatePresenceStatus();
    }

    /**
     * Uses the cached login extension if there is one. If there is none and the user is logged in,
     * it fetches the extension JSON in the background and shows it afterwards. If there is none
     * and the user is logged out, showExtensionInfo is called with null and leaves the views as
     * they were.
     */
    private void loadExtensionInfo() {
        extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (extensionModel == null && LoginStateManager.isLoggedIn()) {
            loadTask = new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    String info = AppSdk.getExtContactInfoBlock();
                    // An empty result leaves extensionModel null, so onPostExecute changes nothing
                    // on screen.
                    if (!TextUtils.isEmpty(info)) {
                        extensionModel = JSON.parseObject(info, ExtensionModel.class);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    // onPostExecute runs on the main thread, so the views can be touched here.
                    super.onPostExecute(unused);
                    showExtensionInfo();
                }
            }.executeParallel();
        } else {
            showExtensionInfo();
        }
    }

    public void bindClickListeners() {
        tabPersonal.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The personal-info page opens only when the extension version is not 0; otherwise
                // the tap does nothing.
                if (CommonVersionManager.getInstance().getExtVersion() != 0) {
                    PersonalInfoActivity.launch(activity, extensionModel);
                }
            }
        });
        tabSettings.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                SettingActivity.start(activity);
            }
        });
        presenceLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                PresenceActivity.startPresenceActivity(activity);
            }
        });

        // This tile uses a 1500 ms double-tap window. The help page opens if the brand has a
        // vendor site; if not, the bug-report page opens.
        tabHelp.setOnClickListener(new NoDoubleClickListener(1500L) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (BrandConfig.hasVendorSite()) {
                    HelpAndFeedbackActivity.start(activity);
                } else {
                    SettingBugReportActivity.startFromAccount(activity);
                }
            }
        });

        loginModeView.setOnClickListener(v -> onLoginModeClick(v));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling with true interrupts the worker so that onPostExecute won't touch views after
        // the fragment is gone.
        if(loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void showExtensionInfo() {
        if (extensionModel != null) {
            String ename = extensionModel.getName();
            String ext = extensionModel.getExtension();
            // The name falls back to the extension number; for example, a blank name with
            // extension 1001 shows "1001" as the name.
            if (TextUtils.isEmpty(ename)) {
                nameView.setText(ext);
            } else {
                nameView.setText(ename);
            }
            if (TextUtils.isEmpty(ext)) {
                extensionView.setText("");
            } else {
                // The text is cleared first so that append doesn't stack a second "label: ext"
                // line onto an earlier one.
                extensionView.setText("");
                String extPrompt = activity.getString(R.string.contacts_ext);
                extensionView.append(extPrompt + ": " + ext);
            }
            saveExtensionInfo();
        }
    }

    private void onLoginModeClick(View view) {
        AlreadyLoggedInActivity.start(activity);
    }

    private void saveExtensionInfo() {
        // The avatar is loaded from the extension's photo data each time the info is shown.
        String avatarUrl = AppManager.getExtensionPhotoJson(extensionModel);
        avatarView.loadAvatar(avatarUrl);
    }


    @Override
    public void onResume() {
        super.onResume();
        // All three parts are read again on each resume, so changes made in other screens appear
        // without any event.
        loadExtensionInfo();
        updatePresenceStatus();
        updateLoginModeTip();
        nameView.requestLayout();
    }

    private void updatePresenceStatus() {
        boolean isPresenceSupported = LoginManager.getInstance().isPresenceSupported();
        presenceLayout.setVisibility(isPresenceSupported ? View.VISIBLE : View.GONE);
        if (isPresenceSupported) {
            // [0] status text resource, [1] status icon resource
            int[] counts = PresenceManager.getInstance().getCounts();
            // Both entries are resource ids, so setText and setImageResource take them as they
            // are.
            presenceStatusView.setText(counts[0]);
            presenceIconView.setImageResource(counts[1]);
        }
    }

    private void updateLoginModeTip() {
        int mode = LoginModeManager.getInstance().getLoginMode();
        // A mode of 0 or below hides the icon. Modes 1 to 7 show the PC icon and 8 shows the web
        // icon; for example, mode 9 or higher shows the combined PC-and-web icon.
        if (mode > 0) {
            loginModeView.setVisibility(View.VISIBLE);
            if (mode < 8) {
                loginModeView.setImageResource(R.drawable.ic_pc_login_tip);
            } else if (mode == 8) {
                loginModeView.setImageResource(R.drawable.ic_web_login_tip);
            } else {
                loginModeView.setImageResource(R.drawable.ic_pc_web_login_tip);
            }
        } else {
            loginModeView.setVisibility(View.GONE);
        }
    }
}
