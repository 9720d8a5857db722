/*
 * Shows one caller's call history: loadCallLog reads the serialized call-log list from the
 * launching intent, takes its first entry as the caller, and fills the name, avatar and number
 * list. findView binds the views first, then loads the data, attaches the per-call time list and
 * the listeners, and registers with EventBus so that a CallLogChangeEvent reloads the screen.
 * buildNumberItems turns the matched record into number rows and, as a side effect, sets the email
 * and IM id that bindDetail then uses to disable the email and chat buttons. The call and video
 * buttons dial on a short press; a long press dials at once only for numbers that already have
 * logs and otherwise opens a dial dialog or sheet.
 */
package com.jaltalin.linkus.business.calllog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.daren.ring.R;
import com.jaltalin.linkus.business.PhotoActivity;
import com.jaltalin.linkus.business.main.directory.contacts.AddToContactsActivity;
import com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity;
import com.jaltalin.linkus.business.main.directory.mobile.AddToMobileActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.ListViewForScrollView;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import log.Logger;

import calllog.CallLogNumberHolder;
import calllog.CallLogNumberData;
import calllog.CallLogTimeHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kale.adapter.CommonAdapter;

import app.login.LoginManager;
import app.login.ConversationManager;
import app.login.CallManager;

import app.blur.CallDialogs;
import app.blur.ContactListHelper;

import app.holder.FeatureManager;

import app.contacts.pseries.ContactsManager;

import app.support.AppManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import kale.adapter.item.AdapterItem;

import event.CallLogChangeEvent;

public class CallLogDetailActivity extends ToolBarActivity {
    private AvatarImageView avatarView;
    private TextView nameView;
    private ListViewForScrollView mobileNumberList;
    private ClickImageView callButton;
    private ClickImageView videoButton;
    private ClickImageView chatButton;
    private ClickImageView emailButton;
    private ClickImageView addButton;

    private ScrollView scrollView;
    private LinearLayout addLayout;
    /**
     * Assigned only when the first log's matched record is an ExternalModel, which is also the
     * only case where addLayout is shown; onAddNewClick reads it to prefill a new contact.
     */
    private ExternalModel externalModel;
    /**
     * Direction of the first log; buildNumberItems shows the external caller id only when this is
     * false, that is, for incoming calls.
     */
    private boolean isCallOut;
    private TextView extTitleView;
    /**
     * Raw number from the first log, used for dialing; formattedNumber is its display form from
     * AppManager.getDisplayName.
     */
    private String phoneNumber;
    private String formattedNumber;
    private String callerName = null;
    /**
     * Both stay null unless buildNumberItems finds them on an extension or contacts record; an
     * empty value makes bindDetail disable the matching button.
     */
    private String email = null;
    private String imId = null;
    /**
     * Starts as an empty list so findView can build the time list even when the intent carries no
     * logs.
     */
    private List<CallLogModel> callLogs = new ArrayList<>();

    public CallLogDetailActivity() {
        // Hands the layout and the toolbar title resource to ToolBarActivity.
        super(R.layout.activity_calllog_detail, R.string.cdr_history_detail);
    }

    /**
     * Dials video directly when the number already has call logs; otherwise it opens the dial
     * sheet. Returning true consumes the press, so the click listener does not also run on
     * release.
     */
    private boolean onVideoLongClick(View v) {
        if (AppManager.hasCallLogs(phoneNumber)) {
            CallManager.getInstance().dialVideo(activity, phoneNumber, formattedNumber);
        } else {
            CallDialogs.showDialSheetSticky(activity, phoneNumber, formattedNumber);
        }
        return true;
    }

    /**
     * Audio counterpart of onVideoLongClick: a number with existing logs is dialed at once, any
     * other number goes through CallDialogs.dial, and returning true stops the short-press dial
     * from firing too.
     */
    private boolean onCallLongClick(View v) {
        if (AppManager.hasCallLogs(phoneNumber)) {
            CallManager.getInstance().dialAudio(activity, phoneNumber, formattedNumber);
        } else {
            CallDialogs.dial(activity, phoneNumber, formattedNumber);
        }
        return true;
    }

    /**
     * imId is set only for extension records, so every other caller gets the tip dialog instead of
     * a session.
     */
    private void onChatClick(View v) {
        if (!TextUtils.isEmpty(imId)) {
            SessionHelper.startP2PSession(activity, imId);
        } else {
            DialogUtils.showTipDialog(activity, R.string.public_tip, R.string.im_chat_support, R.string.public_ok, null, true);
        }
    }

    private void onEmailClick(View v) {
        // Does nothing without an address; bindDetail has already disabled the button in that
        // case.
        if (!TextUtils.isEmpty(email)) {
            SystemUtils.sendEmail(activity, email);
        }
    }

    /**
     * Second step of the add flow: attach the number to an existing mobile contact or to an
     * existing app contact. The dialog is dismissed first so it does not stay open behind the
     * started activity.
     */
    private void onAddToClick(AlertDialog dialog, boolean isMobile, View v) {
        dialog.dismiss();
        if (isMobile) {
            AddToMobileActivity.start(this, phoneNumber);
        } else {
            AddToContactsActivity.start(this, phoneNumber);
        }
    }

    /**
     * Creates a new contact instead: the mobile path passes the number and the external name, the
     * other path hands the whole ExternalModel to the contact editor.
     */
    private void onAddNewClick(AlertDialog dialog, boolean isMobile, View v) {
        dialog.dismiss();
        if (isMobile) {
            SystemUtils.addMobileContact(activity, phoneNumber, externalModel.getName());
        } else {
            CreateContactActivity.startFromExternal(activity, externalModel);
        }
    }

    /**
     * First-step choices from showAddSelectDialog; each closes its dialog and opens the add/new
     * dialog for the chosen target.
     */
    private void onAddToMobileClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        showAddContactDialog(true);
    }

    private void onAddToContactsClick(AlertDialog dialog, View v) {
        Logger.info("点击添加到联系人!!!");
        dialog.dismiss();
        showAddContactDialog(false);
    }

    /**
     * Must run after findView has bound the views, because it writes the name, title, add section,
     * avatar and number list.
     */
    private void loadCallLog() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves every field at its default and the screen unfilled.
            List<CallLogModel> callLogModels = (ArrayList<CallLogModel>) CompatUtils.getSerializableExtraCompat(intent, "callLog", ArrayList.class);
            if (callLogModels != null) {
                callLogs = callLogModels;

                // The extra must hold at least one entry, since the first one is read without a
                // check and stands for the caller of the whole list.
                CallLogModel callLogModel = callLogModels.get(0);
                phoneNumber = callLogModel.getNumber();
                formattedNumber = AppManager.getDisplayName(phoneNumber);
                isCallOut = callLogModel.isCallOut();
                callerName = callLogModel.getName();
                String number = callLogModel.getNumber();
                // The matched record decides the layout: an ExternalModel shows the add section,
                // any other record hides it and may show an extension title.
                Object detail = callLogModel.getSortModel().getData();
                if (detail instanceof ExternalModel) {
                    addLayout.setVisibility(View.VISIBLE);
                    externalModel = (ExternalModel) detail;
                } else {
                    addLayout.setVisibility(View.GONE);
                    if (detail instanceof ExtensionModel) {
                        ExtensionModel model = (ExtensionModel) detail;
                        if (!TextUtils.isEmpty(model.getTitle())) {
                            extTitleView.setVisibility(View.VISIBLE);
                            extTitleView.setText(model.getTitle());
                        }
                    }
                    // A log whose name is simply its number (for example name "8001" and number
                    // "8001") gets a display name resolved from the number and the record instead.
                    if (Objects.equals(callerName, number)) {
                        callerName = AppManager.resolveDisplayName(number, detail);
                    }
                }
                nameView.setText(callerName);
                bindDetail(detail);
            }
        }
    }

    private void showAddContactDialog(boolean isMobile) {
        // scrollView is given only as parent for layout parameters; with attachToRoot false the
        // view is placed in the dialog, not in the page.
        View load = getLayoutInflater().inflate(R.layout.layout_add_contact, scrollView, false);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(load);
        dialog.show();

        // Listeners are set after show() on the inflated view; each captures this dialog so the
        // handler can dismiss it.
        load.findViewById(R.id.add_to_tv).setOnClickListener(view -> onAddToClick(dialog, isMobile, view));
        load.findViewById(R.id.add_new_tv).setOnClickListener(view -> onAddNewClick(dialog, isMobile, view));
    }

    private void showAddSelectDialog() {
        View load = getLayoutInflater().inflate(R.layout.layout_add_select, scrollView, false);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(load);
        dialog.show();

        load.findViewById(R.id.tv_add2mobile).setOnClickListener(view -> onAddToMobileClick(dialog, view));
        load.findViewById(R.id.tv_add2contacts).setOnClickListener(view -> onAddToContactsClick(dialog, view));
    }

    /**
     * Builds one row per dialable number of the record, and on the way fills email and imId, which
     * bindDetail reads right after.
     */
    public List<CallLogNumberData> buildNumberItems(Object detail) {
        List<CallLogNumberData> list = new ArrayList<>();
        // Numbers are marked hidden while the conversation connection is up and the privacy terms
        // have not been accepted; the value is passed to most rows.
        boolean hideNumber = ConversationManager.getInstance().isConnected() && !LoginManager.getInstance().isPrivacyAccepted();
        if (detail instanceof ExtensionModel) {
            ExtensionModel contacts = (ExtensionModel) detail;
            email = contacts.getEmail();
            imId = contacts.getImId();
            // On a supported server, an incoming call whose caller id changed yields a single row
            // with the caller id labelled as external, and no extension or mobile rows.
            if (LoginManager.getInstance().isSupportedServer() && !isCallOut && contacts.callerIdChange()) {
                // external number
                list.add(new CallLogNumberData(contacts.getCallerid(), formattedNumber, R.string.cdr_number_external, hideNumber));
                return list;
            }
            // The extension row uses the formatted number as its name and is built without the
            // hide flag, unlike the mobile row that may follow.
            list.add(new CallLogNumberData(contacts.getExtension(), formattedNumber, ContactListHelper.getContactsLabelResId(1000)));
            if (!TextUtils.isEmpty(contacts.getMobile())) {
                list.add(new CallLogNumberData(contacts.getMobile(), callerName, ContactListHelper.getContactsLabelResId(1001), hideNumber));
            }
        } else if (detail instanceof MobileContactModel) {
            MobileContactModel contacts = (MobileContactModel) detail;
            // The key and string arrays are parallel, with the loop bound taken from the key
            // array, so label i belongs to number i.
            int size = contacts.getNumberKeyArray().length;
            for (int i = 0; i < size; i++) {
                list.add(new CallLogNumberData(contacts.getNumberStrArray()[i], callerName,
                    ContactListHelper.getContactsLabelResId(contacts.getNumberKeyArray()[i]), hideNumber));
            }
        } else if (detail instanceof ContactsModel) {
            ContactsModel contacts = (ContactsModel) detail;
            email = contacts.getEmail();
            // Nine optional fields are checked in a fixed order, each paired with label index 0 to
            // 8, and empty ones add no row.
            if (!TextUtils.isEmpty(contacts.getBusinessnum())) {
                list.add(new CallLogNumberData(contacts.getBusinessnum(), callerName, ContactsManager.contactsLabelResIds[0], hideNumber));
            }
            if (!TextUtils.isEmpty(contacts.getBusinessnum2())) {
                list.add(new CallLogNumberData(contacts.getBusinessnum2(), callerName, ContactsManager.contactsLabelResIds[1], hideNumber));
            }
            if (!TextUtils.isEmpty(contacts.getMobile())) {
                list.add(new CallLogNumberData(contacts.getMobile(), callerName, ContactsManager.contactsLabelResIds[2], hideNumber));
            }
            if (!TextUtils.isEmpty(contacts.getMobile2())) {
                list.add(new CallLogNumberData(contacts.getMobile2(), callerName, ContactsManager.contactsLabelResIds[3], hideNumber));
            }
            if (!TextUtils.isEmpty(contacts.getHomenum())) {
                list.add(new CallLogNumberData(contacts.getHomenum(), callerName, ContactsManager.contactsLabelResIds[4], hideNumber));
            }
            if (!TextUtils.isEmpty(contacts.getHomenum2())) {
                list.add(new CallLogNumberData(contacts.getHomenum2(), callerName, ContactsManager.contactsLabelResIds[5], hideNumber));
            }
            if (!TextUtils.isEmpty(contacts.getBusinessfax())) {
                list.add(new CallLogNumberData(contacts.getBusinessfax(), callerName, ContactsManager.contactsLabelResIds[6], hideNumber));
            }
            if (!TextUtils.isEmpty(contacts.getHomefax())) {
                list.add(new CallLogNumberData(contacts.getHomefax(), callerName, ContactsManager.contactsLabelResIds[7], hideNumber));
            }
            if (!TextUtils.isEmpty(contacts.getOthernum())) {
                list.add(new CallLogNumberData(contacts.getOthernum(), callerName, ContactsManager.contactsLabelResIds[8], hideNumber));
            }
        } else {
            // Unmatched callers, ExternalModel included, get a single row with the log's own
            // number labelled as external.
            list.add(new CallLogNumberData(phoneNumber, callerName, R.string.cdr_number_external, hideNumber));
        }
        return list;
    }

    public void bindDetail(Object detail) {
        // Must come before the button checks below, since it is what sets email and imId.
        List<CallLogNumberData> items = buildNumberItems(detail);
        String photo = AppManager.getPhotoJsonFor(detail);
        avatarView.loadAvatar(photo);

        if (TextUtils.isEmpty(email)) {
            emailButton.setEnabled(false);
        }
        // Chat is also disabled when the privacy flag is accepted, even with an IM id present.
        if (TextUtils.isEmpty(imId) || LoginManager.getInstance().isPrivacyAccepted()) {
            chatButton.setEnabled(false);
        }

        // The row count is captured once and passed to every holder together with the caller's
        // number and record.
        int size = items.size();
        mobileNumberList.setAdapter(new CommonAdapter<CallLogNumberData>(items, 1) {
            @Override
            @NonNull
            public AdapterItem<CallLogNumberData> createItem(Object o) {
                return new CallLogNumberHolder(CallLogDetailActivity.this.activity, phoneNumber, size, detail);
            }
        });
    }

    @Override
    public void findView() {
        LinearLayout chatLayout = findViewById(R.id.ll_chat);
        addLayout = findViewById(R.id.ll_add);
        callButton = findViewById(R.id.iv_call);
        chatButton = findViewById(R.id.iv_chat);
        emailButton = findViewById(R.id.iv_email);
        addButton = findViewById(R.id.iv_add);
        extTitleView = findViewById(R.id.tv_ext_title);
        LinearLayout videoLayout = findViewById(R.id.ll_video);
        videoButton = findViewById(R.id.iv_video);
        // The video section is shown only when LoginManager reports video calling as available.
        videoLayout.setVisibility(LoginManager.getInstance().isVideoCallable() ? View.VISIBLE : View.GONE);

        chatButton.setDisableColor(R.color.gray_4);
        emailButton.setDisableColor(R.color.gray_4);
        nameView = findViewById(R.id.tv_call_log_name);
        nameView.setTypeface(CollectionUtils.getTypeface());
        nameView.setTextIsSelectable(true);

        avatarView = findViewById(R.id.calllog_avatar_civ);
        AbsListView callLogDetailLv = findViewById(R.id.calllog_lv);
        scrollView = findViewById(R.id.callog_scrollview);
        mobileNumberList = findViewById(R.id.mobile_number_lv);
        chatLayout.setVisibility(ImCache.isShowIm() ? View.VISIBLE : View.GONE);

        scrollView.smoothScrollBy(0, 0);
        // Runs only after every view above is bound, since loadCallLog writes into them.
        loadCallLog();

        // Size is read after loading so each time row receives the final count of logs.
        int size = callLogs.size();
        callLogDetailLv.setAdapter(new CommonAdapter<CallLogModel>(callLogs, 1) {
            @Override
            @NonNull
            public AdapterItem<CallLogModel> createItem(Object o) {
                return new CallLogTimeHolder(size);
            }
        });

        setListener();

        // EventBus throws when a subscriber registers twice, so registration is skipped if it
        // already happened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread because the reload touches views; it reads the same intent
     * extra again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        loadCallLog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findView so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    public void setListener() {
        avatarView.setOnClickListener(view -> {
            Intent intent = new Intent(activity, PhotoActivity.class);
            // Passes the photo JSON for the caller's number under "data" for PhotoActivity to
            // display.
            intent.putExtra("data", AppManager.getPhotoJson(phoneNumber));
            startActivity(intent);
        });

        videoButton.setOnClickListener(view -> CallManager.getInstance().dialVideo(activity, phoneNumber, formattedNumber));

        videoButton.setOnLongClickListener(view -> onVideoLongClick(view));

        callButton.setOnClickListener((view) -> CallManager.getInstance().dialAudio(activity, phoneNumber, formattedNumber));

        callButton.setOnLongClickListener(view -> onCallLongClick(view));

        chatButton.setOnClickListener(view -> onChatClick(view));

        emailButton.setOnClickListener(view -> onEmailClick(view));

        addButton.setOnClickListener(view -> {
            // With contacts and feature 5 both enabled the user first chooses mobile or app
            // contacts; otherwise the flow goes straight to the mobile add dialog.
            if (ContactsManager.getInstance().isContactsEnabled() && FeatureManager.getInstance().isFeatureEnabled(5)) {
                showAddSelectDialog();
            } else {
                showAddContactDialog(true);
            }
        });
    }
}
