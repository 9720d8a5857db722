/*
 * Shows one contact's details inside the shared container activity. start packs a list position
 * and contacts type; findView loads the contact on a background task, then on the main thread
 * fills the header, number list, listeners and favourite star. The loaded contact and its
 * phone-book groups sit in fields that every later handler reads, so those handlers are bound only
 * after a successful load. Adding the contact to the other directory goes through an optional
 * group popup and saveContact, which retries with a forced add after the user confirms a repeated
 * number or name. A subscribed EventBus string closes the page after a delete or save elsewhere.
 */
package com.jaltalin.linkus.business.main.directory.contacts.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.dl7.tag.TagLayout;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.business.main.directory.contacts.modify.EditContactActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.message.MessageCreateActivity;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.NumberItemModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.widget.AvatarImageView;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import java.util.ArrayList;
import java.util.List;

import app.login.CallManager;
import app.login.LoginManager;

import app.blur.CallDialogs;

import app.support.AppManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.contacts.pseries.ContactsManager;
import app.contacts.pseries.PhoneBookManager;

import log.Logger;

import com.lxj.xpopup.XPopup;

public class ContactsDetailFragment extends BaseFragment {

    /**
     * Set by the background load in findView. If it is still null after loading, the activity
     * finishes, so the handlers bound afterwards can rely on it.
     */
    private ContactsModel contact;
    private ClickImageView starView;
    private ContactsDetailNumberAdapter numberAdapter;
    private TextView addToContactsView;
    /**
     * The contact's phone-book groups, captured with contact and used for the group tags;
     * showGroupSelect works on its own local list of the same name instead.
     */
    private List<PhoneBookModel> phoneBookModels;

    public ContactsDetailFragment() {
        super(R.layout.fragment_contact_detail);
    }

    /**
     * Opens the container activity with intent type 9 and a bundle under "data". findView reads
     * the same "data" and "type" keys from its arguments, and intent type 9 makes back also finish
     * the activity.
     */
    public static void start(Context context, int position, int contactsType) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, InfoContainerActivity.class);
        bundle.putInt("data", position);
        bundle.putInt("type", contactsType);

        intent.putExtra("data", bundle);
        intent.putExtra("type", 9);
        context.startActivity(intent);
    }

    @Override
    public void findView(View view) {
        // The guard avoids a second registration, which EventBus rejects with an exception;
        // onDetach unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Bundle bundle = getArguments();
        // Without arguments nothing loads and the page stays empty.
        if (bundle != null) {
            int position = bundle.getInt("data");
            int contactsType = bundle.getInt("type");

            setActionBarTitle(R.string.contacts_contact_detail);
            // Read from the activity's intent, not the bundle; onBackClick finishes the activity
            // when it is 9.
            int type = activity.getIntent().getIntExtra("type", -1);
            setBack(R.drawable.icon_toolbar_back, v -> onBackClick(type, v));

            // The result goes into fields and the task returns null, so onPostExecute checks
            // contact rather than its parameter.
            new BackgroundTask<Void, Void, ContactsModel>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoadingView();
                }

                @Override
                protected ContactsModel doInBackground(Void... voids) {
                    contact = ContactsManager.getInstance().getContactByPosition(position, contactsType);
                    if (contact != null) {
                        phoneBookModels = contact.getPhoneBookModels();
                        Logger.debug("Contacts完整数据:" + contact);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ContactsModel contactsModel) {
                    super.onPostExecute(contactsModel);

                    showDataView();
                    // A position that no longer resolves to a contact closes the page instead of
                    // showing empty views.
                    if (contact == null) {
                        activity.finish();
                    } else {
                        // Order matters: fillContactView finds addToContactsView and starView, and
                        // setupNumberList creates numberAdapter; bindListeners and
                        // refreshFavoriteView then use them.
                        fillContactView(view);
                        setupNumberList(view);
                        bindListeners();
                        refreshFavoriteView();
                    }
                }
            }.execute();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String action) {
        // Only these two exact action strings close the page; any other string is ignored.
        if ("删除Contacts成功".equals(action) || "保存Contacts成功".equals(action)) {
            Logger.info("接收到通知退出Contacts详情页面:" + action);
            activity.finish();
        }
    }

    /**
     * The adapter registers long presses only on the iv_tag2 icon. Email rows open mail and every
     * other tag, fax included, goes to CallDialogs.dial with the display name. Returning true
     * consumes the press.
     */
    private boolean onNumberLongClick(BaseQuickAdapter adapter, View view, int position) {
        Logger.debug("号码列表长按事件!!!");
        NumberItemModel numberItemModel = (NumberItemModel) adapter.getData().get(position);

        int tag = numberItemModel.getTag();
        String number = numberItemModel.getNumber();

        if (tag == R.string.feedback_email) {
            SystemUtils.sendEmail(activity, number);
        } else {
            CallDialogs.dial(activity, number, contact.getDisplayName());
        }
        return true;
    }

    private void onAddToContactsClick(View v) {
        showGroupSelect(activity);
    }

    private void bindListeners() {
        setupEditButton(contact.getContactsType());
        numberAdapter.setOnItemChildClickListener((adapter, view, position) -> onNumberChildClick(adapter, view, position));
        numberAdapter.setOnItemChildLongClickListener((adapter, view, position) -> onNumberLongClick(adapter, view, position));

        addToContactsView.setOnClickListener(v -> onAddToContactsClick(v));
    }

    /**
     * Pops the fragment back stack first, then also finishes the hosting activity when it was
     * opened with type 9.
     */
    private void onBackClick(int type, View v) {
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.popBackStack();

        if (type == 9) {
            activity.finish();
        }
    }

    private void onEditClick(View v) {
        EditContactActivity.startFromDetail(activity, contact.getId(), contact.getContactsType());
    }

    /**
     * 获取头像,Contacts名称
     */
    private void fillContactView(View view) {
        AvatarImageView avatarView = view.findViewById(R.id.iv_avatar);
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView companyView = view.findViewById(R.id.tv_company);
        TagLayout tagLayout = view.findViewById(R.id.contacts_tag_layout);
        LinearLayout remarkLayout = view.findViewById(R.id.ll_remark);
        TextView remarkView = view.findViewById(R.id.tv_remark);
        starView = view.findViewById(R.id.civ_star);
        addToContactsView = view.findViewById(R.id.tv_add2contacts);

        // -1 marks a personal contact, which addToOthers adds to the company contacts; isCompany
        // names that target, here and in saveContact, showGroupSelect and setupEditButton.
        boolean isCompany = contact.getContactsType() == -1;
        addToContactsView.setText(isCompany ? R.string.contacts_add_to_company : R.string.contacts_add_to_personal);
        // The add button appears only on supported servers and only when canEditGroup allows this
        // contact's type and groups.
        if (LoginManager.getInstance().isSupportedServer()) {
            boolean isGroupCanEdit = ContactsManager.getInstance().canEditGroup(contact.getContactsType(), contact.getPhoneBookModels());
            addToContactsView.setVisibility(isGroupCanEdit ? View.VISIBLE : View.GONE);
        } else {
            addToContactsView.setVisibility(View.GONE);
        }

        // 设置头像
        String avatarJson = AppManager.getContactsPhotoJson(contact);
        // The avatar is skipped once the activity is gone, because the background load can finish
        // after the page has closed.
        if (!AppManager.isActivityGone(activity)) {
            avatarView.loadAvatar(avatarJson);
        }

        // 设置姓名
        nameView.setText(contact.getDisplayName());

        // 设置公司
        String company = contact.getCompany();
        if (TextUtils.isEmpty(company)) {
            companyView.setVisibility(View.GONE);
        } else {
            companyView.setVisibility(View.VISIBLE);
            // The label comes from the application context and is shown as "label: company".
            String company_ = App.getInstance().getAppContext().getString(R.string.contacts_company);
            companyView.setText(String.format("%s: %s", company_, company));
        }

        // 设置联系人来源
        TextView fromView = view.findViewById(R.id.tv_contacts_from);
        if (isCompany) {
            fromView.setText(R.string.contacts_phone_personal);
        } else {
            fromView.setText(R.string.contacts_phone_company);
        }

        // The remark block is only ever made visible here; without a remark it keeps the layout's
        // own visibility.
        if (!TextUtils.isEmpty(contact.getRemark())) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkView.setText(contact.getRemark());
        }

        // 分组展示
        if (LoginManager.getInstance().isPhoneBookEnabled() && contact.getContactsType() == 0 && CollectionUtils.isNotEmpty(phoneBookModels)) {
            tagLayout.setVisibility(View.VISIBLE);

            List<String> tagList = new ArrayList<>();
            List<Integer> disableTags = new ArrayList<>();
            for (int i = 0, size = phoneBookModels.size(); i < size; i++) {
                tagList.add(phoneBookModels.get(i).getName());
                disableTags.add(i);
            }
            tagLayout.setTags(tagList);
            tagLayout.setDisableTag(disableTags);
        }
    }

    /**
     * When isNewCreate is true the save calls addToOthers; when false it calls forceAddToOthers,
     * which only the duplicate confirmations below request. The result code chooses the feedback:
     * 70076 and 70077 carry the repeated number or name in getObject and ask for confirmation, 5
     * and 4 show specific failures, 0 shows success, and any other code shows a generic failure.
     */
    private void saveContact(boolean isNewCreate) {
        new BackgroundTask<Void, Integer, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                ResultModel retVal;
                if (isNewCreate) {
                    retVal = ContactsManager.getInstance().getDataSource().addToOthers(contact);
                } else {
                    retVal = ContactsManager.getInstance().getDataSource().forceAddToOthers(contact);
                }
                Logger.info("创建Contact返回值:" + retVal.getCode());
                return retVal;
            }

            @Override
            protected void onPostExecute(ResultModel retVal) {
                super.onPostExecute(retVal);
                closeProgressDialog();

                // Uses the same -1 test as fillContactView to choose company or personal wording.
                boolean isCompanyContact = contact.getContactsType() == -1;

                int retCode = retVal.getCode();
                switch (retCode) {
                    case 70076:
                        String repeatNumber = retVal.getObject().toString();
                        String detailsNumberMessage = activity.getString(R.string.contacts_tip_add_repeat_number, repeatNumber);
                        // Confirming repeats the save as a forced add; cancel passes no listener,
                        // so nothing else happens.
                        DialogUtils.showConfirmDialog(activity, "", detailsNumberMessage, R.string.public_ok, R.string.call_cancel, (dialog, which) -> onConfirmRepeatNumber(dialog, which), null, true);
                        break;
                    case 70077:
                        String repeatName = retVal.getObject().toString();
                        String moduleTypeRepeatName = isCompanyContact ? getString(R.string.contacts_guide_company) : getString(R.string.contacts_guide_personal);
                        String detailsNameMessage = activity.getString(R.string.contacts_tip_add_repeat_name, moduleTypeRepeatName, repeatName);
                        DialogUtils.showConfirmDialog(activity, "", detailsNameMessage, R.string.public_ok, R.string.call_cancel, (dialog, which) -> onConfirmRepeatName(dialog, which), null, true);
                        break;
                    case 5:
                        showToast(isCompanyContact ? R.string.contacts_company_fail : R.string.contacts_personal_fail);
                        break;
                    case 4:
                        showToast(R.string.contcats_company_save_fail);
                        break;
                    case 0:
                        showToast(R.string.contacts_new_tip_addsuccess);
                        break;
                    default:
                        Logger.info("创建Contacts失败! errCode = " + retVal.getCode());
                        showToast(R.string.contcats_save_fail);
                        break;
                }
            }

            // Each confirmation starts a new task, and the forced add can return any of the codes
            // handled above.
            private void onConfirmRepeatNumber(DialogInterface dialog, int which) {
                saveContact(false);
            }

            private void onConfirmRepeatName(DialogInterface dialog, int which) {
                saveContact(false);
            }
        }.execute();
    }

    /**
     * Group choice applies only when phone books are enabled and the contact is type -1, using the
     * groups PhoneBookManager allows by permission. If that list is empty, no popup appears and
     * nothing is saved; other contacts are saved at once.
     */
    private void showGroupSelect(Context context) {
        boolean isCompanyType = contact.getContactsType() == -1;
        if (LoginManager.getInstance().isPhoneBookEnabled() && isCompanyType) {
            List<PhoneBookModel> phoneBookModels = PhoneBookManager.getInstance().getPhoneBooksByPermission();
            if (CollectionUtils.isNotEmpty(phoneBookModels)) {
                List<GroupItem> groupItems = new ArrayList<>();
                for (PhoneBookModel model : phoneBookModels) {
                    groupItems.add(new GroupItem(model.getName(), model, model.getTotal()));
                }
                // The callback gets the picked row index in the same list that built groupItems.
                GroupPopupView popupView = new GroupPopupView(getContext(), groupItems, true, itemPosition -> onGroupSelected(phoneBookModels, itemPosition));

                new XPopup.Builder(context).moveUpToKeyboard(Boolean.FALSE).enableDrag(true).isDestroyOnDismiss(true)
                        .asCustom(popupView).show();
            }
        } else {// 不选择分组,直接提交
            saveContact(true);
        }
    }

    /**
     * The index maps back into the popup's source list, and the contact's in-memory groups are
     * overwritten before the add: picking index 2 saves with the one group at position 2.
     */
    private void onGroupSelected(List<PhoneBookModel> phoneBookModels, int itemPosition) {
        // 只会添加到一个
        List<PhoneBookModel> selectedModels = new ArrayList<>();
        selectedModels.add(phoneBookModels.get(itemPosition));
        contact.setPhoneBookModels(selectedModels);
        saveContact(true);
    }

    /**
     * The edit icon shows for type -1 contacts or when canEditGroup allows it. isAdded skips it if
     * the fragment is detached by the time the background load returns.
     */
    private void setupEditButton(int contactType) {
        boolean isGroupCanEdit = ContactsManager.getInstance().canEditGroup(contact.getContactsType(), contact.getPhoneBookModels());
        if (isAdded() && (contactType == -1
                || isGroupCanEdit)) {
            setRightIv(R.drawable.icon_edit, v -> onEditClick(v));
        }
    }

    private void setupNumberList(View contentView) {
        if (contact == null) {
            return;
        }

        // Email is appended last as an extra row tagged feedback_email; the adapter and both click
        // handlers check that tag to send mail instead of dialling.
        List<NumberItemModel> numberList = ContactNumberUtils.toNumberItems(contact);

        String email = contact.getEmail();
        if (!TextUtils.isEmpty(email)) {
            numberList.add(new NumberItemModel(R.string.feedback_email, email, 0));
        }

        numberAdapter = new ContactsDetailNumberAdapter(numberList);
        RecyclerView numberView = contentView.findViewById(R.id.rv_numbers);
        numberView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        numberView.setAdapter(numberAdapter);
    }

    /**
     * Dispatches on the tapped icon: iv_tag1 sends SMS, iv_tag3 starts a video call, and iv_tag2
     * sends email or places an audio call depending on the row tag. Any other icon, such as
     * iv_tag0, opens a new message to the number. Rows with an empty number are ignored.
     */
    private void onNumberChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();

        NumberItemModel numberItemModel = (NumberItemModel) adapter.getData().get(position);
        String callNumber = numberItemModel.getNumber();

        if (TextUtils.isEmpty(callNumber)) {
            Logger.info("号码为空不进行处理");
            return;
        }

        if (viewId == R.id.iv_tag1) {
            SystemUtils.sendSms(activity, callNumber);
        } else if (viewId == R.id.iv_tag3) {
            CallManager.getInstance().dialVideo(activity, callNumber, contact.getDisplayName());
        } else if (viewId == R.id.iv_tag2) {
            if (numberItemModel.getTag() == R.string.feedback_email) {
                SystemUtils.sendEmail(activity, callNumber);
            } else {
                CallManager.getInstance().dialAudio(activity, callNumber, contact.getDisplayName());
            }
        } else {
            MessageCreateActivity.startWithNumber(activity, numberItemModel.getNumber());
        }
    }

    /**
     * The star shows only when the login supports PApi15. isStar is captured when the star is
     * drawn, so each refresh rebinds the click with the current state.
     */
    private void refreshFavoriteView() {
        if (LoginManager.getInstance().supportsPApi15()) {
            starView.setVisibility(View.VISIBLE);
            boolean isStar = contact.getFavorite() > 0;
            starView.setImageResource(isStar ? R.drawable.icon_stared : R.drawable.icon_unstared);
            starView.setOnClickListener(view -> toggleFavorite(isStar, view));
        } else {
            starView.setVisibility(View.GONE);
        }
    }

    /**
     * The favourite flag flips before the server call and is restored if the call fails: an
     * unstarred contact goes from 0 to 1, then back to 0 on failure.
     */
    private void toggleFavorite(boolean isStar, View v) {
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                contact.setFavorite(isStar ? 0 : 1);
                if (isStar) {
                    return ContactsManager.getInstance().removeFavorite(contact);
                } else {
                    return ContactsManager.getInstance().addFavorite(contact);
                }
            }

            @Override
            protected void onPostExecute(Boolean retVal) {
                closeProgressDialog();
                if (retVal) {
                    showToast(isStar ? R.string.contacts_favorite_tip_fail : R.string.contacts_favorite_tip_success);
                } else {
                    contact.setFavorite(isStar ? 1 : 0);
                    showToast(R.string.conference_tip_faild);
                }

                // For type 0 contacts, the data source is reset when resolveGroup(false) returns
                // -3.
                if (contact.getContactsType() == 0 && ContactsManager.getInstance().resolveGroup(false) == -3) {
                    ContactsManager.getInstance().getDataSource().reset();
                }

                // Whatever the outcome, this redraws the star and rebinds its click with the new
                // flag.
                refreshFavoriteView();
            }
        }.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the guarded registration in findView.
        EventBus.getDefault().unregister(this);
    }

}
