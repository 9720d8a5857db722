/*
 * Screen for creating one contact: it is prefilled from an external number, from a phone
 * address-book entry, or left blank, depending on the integer "from" extra, and it is saved
 * through ContactsManager on a background task. findView reads the launch extras and then builds
 * the screen in a fixed order: the toolbar save action, the static views and phone-book tags, the
 * listeners, the name/company/email field list, and last the number list. The number list holds at
 * most nine number rows plus a trailing add-row of item type 1, and the row click handler keeps
 * that add-row in place whenever fewer than nine numbers exist. On save, the field values, the
 * checked phone-book tags and the remark are gathered into a ContactsModel and validated. The
 * model is then either submitted directly, or sent through a path that can push it to PSeries and
 * re-submit it after a duplicate-name or duplicate-number confirmation.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.dl7.tag.TagLayout;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.widget.SpacesItemDecoration;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.NumberItemModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;

import app.contacts.pseries.ContactsManager;
import app.contacts.pseries.PhoneBookManager;
import app.login.LoginManager;
import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 新建联系人
 */
public class CreateContactActivity extends ToolBarActivity implements NumberTagDialogFragment.OnTagSelectedListener {
    /** 个人联系人选中标识符 */
    private boolean isPersonal = true;

    /** 个人联系人选中控件 */
    private TextView personalTab;

    /** 企业联系人选中控件 */
    private TextView companyTab;

    /** 个人联系人选中图标 */
    private ImageView personalIcon;

    /** 企业联系人选中图标 */
    private ImageView companyIcon;

    /** 联系人字段列表适配器 */
    private ContactFieldAdapter fieldAdapter;

    /** 号码列表适配器 */
    private ContactNumbersAdapter numbersAdapter;

    /** 企业联系人通讯录结点 */
    private TagLayout tagLayout;

    /** 备注输入框 */
    private EditText remarkEdit;

    /** 用户通讯录集合 */
    private List<PhoneBookModel> phoneBooks;

    /** 扩展联系人 */
    private ExternalModel externalModel;

    /** 手机本地联系人实体类 */
    private MobileContactModel mobileModel;

    /** 从哪里跳转过来（0默认; 1外部号码; 2手机通讯录; 3外部号码且需要返回结果） */
    private int source = 0;

    /**
     * Hands the layout and title resources to ToolBarActivity; no view is bound here, so every
     * view field stays null until findView runs.
     */
    public CreateContactActivity() {
        super(R.layout.activity_create_contacts, R.string.contacts_new);
    }

    /**
     * 添加一个号码字段
     *
     * @param atPos 所位置
     */
    private void addNumberItem(int atPos) {
        // 选择一个没有在使用的值
        int defTypeRes = ContactNumberUtils.firstUnusedNumberType(numbersAdapter.getData());
        // 新建一个号码项
        NumberItemModel itemModel = new NumberItemModel(defTypeRes, "", 0);
        // 将记录项添加进入列表项
        numbersAdapter.getData().add(atPos, itemModel);

    }

    /**
     * Set contact type
     *
     * @param selected true:personal, false: company
     */
    private void setPersonalSelected(boolean selected) {
        // saveContact reads isPersonal to set the contact type (-1 personal, 0 company), and
        // submitContact reads it to pick the message for result code 5.
        isPersonal = selected;
        personalIcon.setImageResource(selected ? R.drawable.icon_single_checked : R.drawable.icon_single_unchecked);
        personalTab.setTextColor(getResources().getColor(selected ? R.color.blue : R.color.text_title));

        // The company controls always get the opposite state, so exactly one of the two options
        // shows as checked.
        companyIcon.setImageResource(selected ? R.drawable.icon_single_unchecked : R.drawable.icon_single_checked);
        companyTab.setTextColor(getResources().getColor(selected ? R.color.text_title : R.color.blue));

        // The phone-book tag row appears only for a company contact, and only when initViews
        // loaded at least one phone book; phoneBooks stays null when the phone book is not ready
        // or not enabled, which keeps the row hidden.
        if (!selected && CollectionUtils.isNotEmpty(phoneBooks)) {
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }

    }


    /**
     * 初始化控件
     */
    private void initViews() {
        personalTab = findViewById(R.id.tv_personal);
        companyTab = findViewById(R.id.tv_company);
        personalIcon = findViewById(R.id.iv_personal);
        companyIcon = findViewById(R.id.iv_company);
        final View containerView = findViewById(R.id.cl_container);
        final View editContainer = findViewById(R.id.cl_personal_edit_container);
        tagLayout = findViewById(R.id.contacts_tag_layout);
        final View remarkContainer = findViewById(R.id.ll_remark);
        remarkEdit = findViewById(R.id.et_remark);
        EditTextHelper.setInputFilter(remarkEdit, 1023, null, true);
        // A contact that is still being created has nothing to delete, so the delete button is
        // hidden.
        findViewById(R.id.btn_delete).setVisibility(View.GONE);

        containerView.setVisibility(View.VISIBLE);
        // Phone books, and with them the company tags, are loaded only when the phone book is
        // ready and the login allows it; in every other case phoneBooks remains null.
        if (ContactsManager.getInstance().isPhoneBookReady()) {
            containerView.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.GONE);
            if (LoginManager.getInstance().isPhoneBookEnabled()) {//允许显示企业联系人
                phoneBooks = PhoneBookManager.getInstance().getAllPhoneBooks();
                if (CollectionUtils.isNotEmpty(phoneBooks)) {
                    List<String> tagList = new ArrayList<>();
                    List<Integer> disableTagList = new ArrayList<>();
                    int tagSize = phoneBooks.size();
                    PhoneBookModel phoneBookModel;
                    // Tag i in the layout is phone book i, so the positions that
                    // getCheckedPositions returns in saveContact index straight back into
                    // phoneBooks. A book is selectable only when its permission is 2 and its
                    // member_select is not "sel_all"; every other book goes to the disabled list.
                    // Example: permissions [2, 1, 2] with member_select [other, other, "sel_all"]
                    // leave only tag 0 enabled.
                    for (int i=0; i < tagSize; i++) {
                        phoneBookModel = phoneBooks.get(i);
                        tagList.add(phoneBookModel.getName());
                        if (phoneBookModel.getPermission() == 2) {
                            if (Objects.equals(phoneBookModel.getMember_select(), "sel_all")) {
                                disableTagList.add(i);
                            }
                        } else {
                            disableTagList.add(i);
                        }
                    }
                    tagLayout.setTags(tagList);
                    tagLayout.setDisableTag(disableTagList);
                }
            }
        } else {
            containerView.setVisibility(View.GONE);
            editContainer.setVisibility(View.VISIBLE);
        }

        // The remark row follows the login's phone-book status, independent of whether any phone
        // books were loaded above.
        if (LoginManager.getInstance().hasPhoneBookStatus()) {
            remarkContainer.setVisibility(View.VISIBLE);
        } else {
            remarkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the tag of every number row, the add-row included, for the tag dialog; when the
     * list has one row or fewer it returns an empty list.
     */
    private ArrayList<Integer> getSelectedTags() {
        ArrayList<Integer> result = new ArrayList<>();
        List<NumberItemModel> items = numbersAdapter.getData();
        if (CollectionUtils.isNotEmpty(items) && items.size() > 1) {
            for (NumberItemModel item : items) {
                result.add(item.getTag());
            }
        }
        return result;
    }

    @NonNull
    private SpacesItemDecoration buildItemDecoration() {
        // Each call builds a new divider, so the field list and the number list each get their own
        // decoration object.
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, RecyclerView.VERTICAL);
        decoration.setDivider(R.color.separator, 1, 16, 0);
        return decoration;
    }

    @NonNull
    private List<NumberItemModel> buildNumberItems() {
        // The capacity 7 + 2 matches the caps below: at most seven regular numbers and two fax
        // numbers, nine rows in all, which is why the add-row is left out once nine rows are
        // present.
        final List<NumberItemModel> numberDatumList = new ArrayList<>(7 + 2);
        List<NumberItemModel> myList = new ArrayList<>(7);
        List<NumberItemModel> faxList = new ArrayList<>(2);
        // 根据不同来源,构造不同号码列表
        if (source == 1 || source == 3) {
            // For an external number (source 1 or 3), only one row is built: the first label with
            // the external number.
            String number = externalModel.getNumber();
            numberDatumList.add(new NumberItemModel(ContactsManager.contactsLabelResIds[0], number, 0));
        } else if (source == 2) {
            // A null phone contact builds nothing here and falls through to the blank-row fallback
            // below.
            if (mobileModel != null) {
                Map<Integer, String> numberitemModelMap = mobileModel.getNumberArray(); //安卓通讯录里的号码集合
                ArrayList<Integer> faxes = new ArrayList<>();//传真列表
                ArrayList<Integer> mySelf = new ArrayList<>();//自动生产的标签列表
                //进行一遍添加type类型, 不选择到fax type的列表
                for (int i = 0; i < ContactsManager.contactsLabelResIds.length; i++) {
                    // Label indexes 6 and 7 form the fax pool and every other index forms the
                    // regular pool; each pool is used up from its front, so the first regular
                    // number gets label 0, the next label 1, and so on, skipping 6 and 7.
                    if (i != 6 && i != 7) {//其他的人员类型
                        mySelf.add(ContactsManager.contactsLabelResIds[i]);
                    } else {
                        //自动分类如果是fax相关话,放入传真的type
                        faxes.add(ContactsManager.contactsLabelResIds[i]);
                    }
                }
                if (CollectionUtils.isNotEmpty(numberitemModelMap)) {//安卓手机里有号码
                    // 选出fax 和 non_fax 类型，分别放入两个集合
                    for (Map.Entry<Integer, String> entry : numberitemModelMap.entrySet()) {
                        // Keys 4 and 5, and any key whose last decimal digit is 4 or 5 (for
                        // example 14 or 25), take the fax branch. A fax is kept only while a fax
                        // label remains and fewer than two faxes are held, so a third fax is
                        // dropped. Regular numbers stop at seven, or earlier when the regular pool
                        // runs out.
                        String num = entry.getValue();
                        Integer androidType = entry.getKey();
                        //传真类号码
                        if (androidType == 4 || androidType == 5 || androidType % 10 == 4 || androidType % 10 == 5) {
                            if (faxes.size() > 0 && faxList.size() < 2) {
                                faxList.add(new NumberItemModel(faxes.get(0), num, 0));
                                faxes.remove(0);
                            }
                        } else {
                            if (mySelf.size() > 0) {
                                if (myList.size() < 7) {
                                    myList.add(new NumberItemModel(mySelf.get(0), num, 0));
                                    mySelf.remove(0);
                                }
                            }
                        }
                    }
                }
            }
            // This also runs when mobileModel is null; both lists are then empty and nothing is
            // added.
            numberDatumList.addAll(myList);
            // With exactly seven regular rows, the faxes are inserted at index 6, ahead of the
            // seventh regular row. Seven regular and two fax numbers give r0..r5, f0, f1, r6, so a
            // fax never ends the list.
            if (numberDatumList.size() == 7) {
                numberDatumList.addAll(6, faxList);//千万不要把传真放在最后
            } else {
                numberDatumList.addAll(faxList);
            }
        }
        // When no row was produced (source 0, or a phone contact with no usable numbers), one
        // blank row with the first label is added, so there is always a number row to fill in.
        if (numberDatumList.size() == 0) {
            numberDatumList.add(new NumberItemModel(ContactsManager.contactsLabelResIds[0], "", 0));
        }
        // The add-row (item type 1) is appended only while fewer than nine rows exist; a full list
        // of seven regular and two fax numbers has none, and the delete handler puts it back
        // later.
        if (numberDatumList.size() < 9) {
            numberDatumList.add(new NumberItemModel(0, "", 1));
        }
        return numberDatumList;
    }

    /**
     * 构建联系人字段列表
     */
    private void initFieldList() {
        List<NumberItemModel> nameList = new ArrayList<>(2 + 2);

        // The first name comes from a non-empty external name (source 1 or 3) or from the phone
        // contact's name (source 2); otherwise it is left blank.
        if ((source == 1 || source == 3) && externalModel != null && !TextUtils.isEmpty(externalModel.getName())) {
            nameList.add(new NumberItemModel(R.string.contacts_firstname, externalModel.getName(), 0));
        } else if (source == 2) {//来自手机通讯录名称
            if (mobileModel != null) {
                nameList.add(new NumberItemModel(R.string.contacts_firstname, mobileModel.getName(), 0));
            }
        }
        // Makes sure the first-name row exists before the last name is placed relative to it; an
        // external model with an empty name also ends up here.
        if (nameList.size() == 0) {
            nameList.add(new NumberItemModel(R.string.contacts_firstname, "", 0));
        }

        // The order is last name then first name when SystemUtils.isLastNameFirst() is true, and
        // first name then last name otherwise; company and email always follow.
        if (SystemUtils.isLastNameFirst()) { //姓 和名的位置放在正确的位置
            nameList.add(0, new NumberItemModel(R.string.contacts_lastname, "", 0));
        } else {
            nameList.add(new NumberItemModel(R.string.contacts_lastname, "", 0));
        }

        // The company and email rows start blank; saveContact reads every row of fieldAdapter back
        // through applyNameFields.
        nameList.add(new NumberItemModel(R.string.contacts_company, "", 0));

        nameList.add(new NumberItemModel(R.string.feedback_email, "", 0));

        RecyclerView fieldList = findViewById(R.id.rv_field);
        fieldAdapter = new ContactFieldAdapter(nameList);
        fieldList.setAdapter(fieldAdapter);
        fieldList.addItemDecoration(buildItemDecoration());
    }

    /**
     * 构建号码列表
     */
    private void initNumberList() {
        RecyclerView numberList = findViewById(R.id.rv_mobiles);
        // numbersAdapter is created here, so addNumberItem, getSelectedTags, saveContact and
        // onTagSelected all need initNumberList to have run first.
        List<NumberItemModel> numberDatumList = buildNumberItems();
        numbersAdapter = new ContactNumbersAdapter(numberDatumList);
        // Clicks on the add, tag and delete controls inside each row are all routed to
        // onNumberChildClick.
        numbersAdapter.setOnItemChildClickListener(this::onNumberChildClick);
        numberList.setAdapter(numbersAdapter);
        numberList.addItemDecoration(buildItemDecoration());
    }

    /**
     * 验证联系人信息的完整性
     */
    private boolean validateContact(ContactsModel contact) {
        String firstName, lastName, email;
        List<PhoneBookModel> tags;
        List<NumberItemModel> numberItems;
        // Shows a toast for the first rule that fails and returns false, checking in this order:
        // name, email, numbers, phone book.
        firstName = contact.getFirstname();
        lastName = contact.getLastname();
        email = contact.getEmail();
        tags = contact.getPhoneBookModels();
        // numberItems is rebuilt from the contact with ContactNumberUtils, so the number check
        // below looks at the model that will be submitted, not at the adapter rows.
        numberItems = ContactNumberUtils.toNumberItems(contact);

        // When isSupportedServer is false, a first name is required; when it is true, a first or a
        // last name is enough. For example, a contact with only a last name passes on a supported
        // server but fails here.
        if (!LoginManager.getInstance().isSupportedServer() && TextUtils.isEmpty(firstName)) {
            showToast(R.string.contacts_tip_input_firstname);
            return false;
        }

        if (LoginManager.getInstance().isSupportedServer() && TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            showToast(R.string.me_personal_first_last_name_limit); //名字,不能为空
            return false;
        }

        // Email is optional; only a non-empty value has to pass RegexUtils.isValidEmail.
        if (!TextUtils.isEmpty(email) && !RegexUtils.isValidEmail(email)) {
            showToast(R.string.feedback_tip2_email);
            return false;
        }

        if (numberItems.size() == 0) {
            showToast(R.string.contacts_tip_input_phone);
            return false;
        }

        // 企业联系人必须选择所在通讯录才保存成功
        if (contact.getContactsType() == 0) {
            // Type 0 is the company type set in saveContact. Its phone-book list already contains
            // the getViewPhoneBooks entries, so this check passes whenever those exist, even if no
            // tag was checked.
            if (LoginManager.getInstance().isPhoneBookEnabled()) {//允许显示企业联系人
                if (!CollectionUtils.isNotEmpty(tags)) {
                    showToast(R.string.contacts_tip_select_phonebook);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 保存按钮点击事件
     */
    private void onSaveClick(View v) {
        saveContact();
    }

    /**
     * 号码字段控件点击事件, 具体点击会有三个控件
     */
    private void onNumberChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.btn_add_number: //加号按钮
                // The add control sits on the add-row, so the new number row goes in at that row's
                // position and the add-row moves down by one.
                addNumberItem(position);
                // Ten rows means nine numbers plus the add-row at index 9, which is removed to
                // keep the nine-number cap. The row count is then back to what it was before the
                // insert, so the row at position is refreshed instead of announced as inserted.
                // Example: with eight numbers and the add-row at 8, inserting at 8 gives ten rows,
                // the add-row at 9 is removed, and row 8 now shows a number.
                if (numbersAdapter.getData().size() == 10) { //达到10个时移除加号项

                    numbersAdapter.getData().remove(9);
                    numbersAdapter.notifyItemChanged(position);
                } else {
                    numbersAdapter.notifyItemInserted(position);
                }
                break;
            case R.id.tv_number_tag: //点击 文字控件
            case R.id.iv_tag://点击分类icon控件
                // The dialog gets the row position and every current row tag, and it answers
                // through onTagSelected on this activity.
                NumberTagDialogFragment dialogFragment = NumberTagDialogFragment.newInstance(position, getSelectedTags());
                dialogFragment.setOnTagSelectedListener(this);
                dialogFragment.show(getSupportFragmentManager(), "tag");
                break;
            case R.id.iv_delete://点击删除删除
                // After the removal, lastPosition is the new row count and the last row sits one
                // index below it. If that row is not the add-row (the list was full at nine
                // numbers), an add-row is appended at index lastPosition. Example: with nine
                // numbers and one deleted, eight remain and the add-row is appended at 8.
                numbersAdapter.getData().remove(position);
                numbersAdapter.notifyItemRemoved(position);
                int lastPosition = numbersAdapter.getData().size();
                NumberItemModel lastNumberIteModel = numbersAdapter.getData().get(lastPosition - 1);
                //末尾没有加号item时补上
                if (lastNumberIteModel.getItemType() != 1) {
                    numbersAdapter.getData().add(new NumberItemModel(0, "", 1));
                    numbersAdapter.notifyItemInserted(lastPosition);
                }
                break;
        }
    }

    /**
     * 个人标签点击事件
     */
    private void onPersonalTipClick(View view) {
        // The tip text selects personal, just like the personal icon and label.
        setPersonalSelected(true);
    }

    /**
     * 公司图标点击事件
     */
    private void onCompanyIconClick(View v) {
        // The icon, label and tip text of the company option all switch the screen to a company
        // contact.
        setPersonalSelected(false);
    }

    /**
     * 公司标签点击事件
     */
    private void onCompanyLabelClick(View view) {
        setPersonalSelected(false);
    }

    /**
     * 真正保存新联系人操作
     */
    private void saveContact() {
        // When no network is available, it stops with the generic save-failed toast before any
        // model is built.
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            showToast(R.string.contcats_save_fail);
            return;
        }
        ContactsModel contact = new ContactsModel();
        Logger.info("点击保存创建新联系人!!!");
        List<NumberItemModel> numberItems = numbersAdapter.getData();
        Logger.info("最新的号码列表数据:" + numberItems);
        // The name, company and email values come from the field rows, and the numbers come from
        // every number row, the add-row included; ContactNumberUtils copies them into the contact.
        ContactNumberUtils.applyNameFields(contact, fieldAdapter.getData());
        ContactNumberUtils.applyNumberFields(contact, numberItems);
        // Checked tag positions index phoneBooks because initViews built the tags in the same
        // order. The checked books are placed before the books from getViewPhoneBooks, and those
        // are attached in both branches, whether or not any tag is checked.
        List<Integer> positions = tagLayout.getCheckedPositions();
        List<PhoneBookModel> existPhoneBookList = PhoneBookManager.getInstance().getViewPhoneBooks();
        if (CollectionUtils.isNotEmpty(positions)) {
            List<PhoneBookModel> memberList = new ArrayList<>();
            for (Integer position : positions) {
                memberList.add(phoneBooks.get(position));
            }
            memberList.addAll(existPhoneBookList);
            contact.setPhoneBookModels(memberList);
        } else {
            contact.setPhoneBookModels(existPhoneBookList);
        }

        // An empty remark leaves the contact's remark unset instead of setting an empty string.
        String remark = remarkEdit.getText().toString();
        if (!TextUtils.isEmpty(remark)) {
            contact.setRemark(remark);
        }

        // -1 marks a personal contact and 0 a company one; validateContact and the result handlers
        // both read this value.
        contact.setContactsType(isPersonal ? -1 : 0);
        Logger.info("创建新联系人信息:" + contact);
        // Validation runs on the assembled model, so it sees the merged phone books and the copied
        // numbers; the progress dialog appears only after it passes.
        if (!validateContact(contact)) {
            return;
        }
        showProgressDialog(R.string.public_saving);
        // Only a contact imported from the phone (source 2) on a supported server takes the
        // redirect path; every other case calls saveContact directly, with no
        // duplicate-confirmation round.
        if (LoginManager.getInstance().isSupportedServer() && source == 2) {
            submitContactWithRetry(true, contact);
        } else {
            submitContact(contact);
        }
    }

    /**
     * 提交新联系人
     */
    private void submitContactWithRetry(boolean redirect, ContactsModel contact) {
        new BackgroundTask<Void, Integer, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                ResultModel resultModel;
                // redirect true sends the contact through pushContactToPSeries; false, which the
                // confirmation retries use, calls saveContact.
                if (redirect) {
                    resultModel = ContactsManager.getInstance().getDataSource().pushContactToPSeries(contact);
                } else {
                    resultModel = ContactsManager.getInstance().saveContact(contact);
                }
                Logger.info("创建Contact返回值:" + resultModel.getCode());
                return resultModel;
            }

            @Override
            protected void onPostExecute(@NonNull ResultModel resultModel) {
                super.onPostExecute(resultModel);
                closeProgressDialog();
                // This local isPersonal follows the submitted contact's type, not the screen's
                // current toggle.
                boolean isPersonal = contact.getContactsType() == -1;
                // Code 0 closes the screen; codes 4 and 5 show a failure toast and leave the
                // screen open so the user can edit and save again.
                switch (resultModel.getCode()) {
                    case 0://创建成功
                        showToast(R.string.contacts_new_tip_addsuccess);
                        finish();
                        break;
                    case 4:
                        showToast(R.string.contcats_company_save_fail);
                        break;
                    case 5://已经存在
                        if (isPersonal) {
                            showToast(R.string.contacts_personal_fail);
                        } else {
                            showToast(R.string.contacts_company_fail);
                        }
                        break;
                    //联系人的名称存在重复
                    case 70077:
                        // For 70077, the result object holds the duplicate name, which is shown
                        // together with the contact kind; pressing OK resubmits the same contact
                        // through saveContact with redirect false.
                        String name = resultModel.getObject().toString();
                        String contactType = getString(isPersonal ? R.string.contacts_guide_personal : R.string.contacts_guide_company);
                        String tip = activity.getString(R.string.contacts_tip_add_repeat_name, contactType, name);
                        DialogUtils.showConfirmDialog(activity, "", tip, R.string.public_ok, R.string.call_cancel,
                                (dialog, which) -> retrySaveFromName(contact, dialog, which), null, true);

                        break;
                    case 70076:
                        // For 70076, the result object holds the duplicate number; pressing OK
                        // resubmits the same way as for a duplicate name.
                        String number = resultModel.getObject().toString();
                        String tip2 = activity.getString(R.string.contacts_tip_add_repeat_number, number);
                        DialogUtils.showConfirmDialog(activity, "", tip2, R.string.public_ok, R.string.call_cancel,
                                (di, i) -> retrySaveFromCompany(contact, di, i), null, true);
                        break;
                    default:
                        Logger.info("创建Contacts失败! errCode = " + resultModel.getCode());
                        showToast(R.string.contcats_save_fail);
                }
            }

            /**
             * 名字重复时确认后重新提交
             * @param dialog 触发事件的对话框
             * @param which 触发的按钮标识
             */
            private void retrySaveFromName(ContactsModel contact, DialogInterface dialog, int which) {
                // Each confirmation starts a new task with redirect false; if that reply is again
                // 70077 or 70076, the matching confirmation appears again.
                submitContactWithRetry(false, contact);
            }

            /**
             * 号码重复时确认后重新提交
             * @param dialog 触发事件的对话框
             * @param which 触发事件的按钮标识
             */
            private void retrySaveFromCompany(ContactsModel contact, DialogInterface dialog, int which) {
                // Same retry as for a duplicate name: a new task on the saveContact path with the
                // unchanged contact.
                submitContactWithRetry(false, contact);
            }
        }.execute();
    }

    /**
     * 提交新联系人
     */
    private void submitContact(ContactsModel contact) {
        new BackgroundTask<Void, Integer, ResultModel>() {
            @Override
            protected ResultModel doInBackground(Void... voids) {
                // Direct path: a single saveContact call with no duplicate confirmation.
                ResultModel resultModel = ContactsManager.getInstance().saveContact(contact);
                Logger.info("创建Contact返回值:" + resultModel.getCode());
                return resultModel;
            }

            @Override
            protected void onPostExecute(@NonNull ResultModel resultModel) {
                closeProgressDialog();
                // Success is judged by isSuccess rather than by code 0, unlike the redirect path.
                if (resultModel != null && resultModel.isSuccess()) {
                    showToast(R.string.contacts_new_tip_addsuccess);
                    //需要返回结果时
                    if (source == 3) {
                        // For source 3, the caller expects the saved contact back. The result
                        // object is cast to int and used as the new id, the local copy is updated
                        // by first and last name, and the contact is returned under "data" with
                        // RESULT_OK before the screen closes.
                        Intent intent = new Intent();
                        int id = (int) resultModel.getObject();
                        contact.setId(id);

                        ContactsManager.getInstance().getDataSource().updateLocalContact(contact.getFirstname(), contact.getLastname(), contact);
                        intent.putExtra("data", contact);
                        CreateContactActivity.this.setResult(RESULT_OK, intent);
                    }
                    finish();
                } else if (resultModel.getCode() == 4) {
                    showToast(R.string.contcats_company_save_fail);
                } else if (resultModel.getCode() == 5) {
                    // Here the message follows the screen's isPersonal field, which matches the
                    // contact type that saveContact set.
                    if (isPersonal) {
                        showToast(R.string.contacts_personal_fail);
                    } else {
                        showToast(R.string.contacts_company_fail);
                    }
                } else {
                    Logger.info("创建Contacts失败! errCode = " + resultModel.getCode());
                    showToast(R.string.contcats_save_fail);
                }

            }
        }.execute();
    }


    /**
     * Make a caller bring me a activity result
     *
     * @param context   a valid context
     * @param data      external contact
     * @param requestCode request code
     */
    public static void startForResult(Activity context, ExternalModel data, int requestCode) {
        // from=3 makes findView read "data" as an ExternalModel, and makes submitContact deliver
        // the saved contact to the caller's onActivityResult for requestCode.
        Intent intent = new Intent(context, CreateContactActivity.class);
        intent.putExtra("from", 3);
        intent.putExtra("data", data);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 外部实例化CreateContactActivity对象
     *
     * @param context 要启动对象的环境
     */

    public static void start(Context context) {
        // No "from" extra is set, so source defaults to 0 and the screen opens blank.
        Intent intent = new Intent(context, CreateContactActivity.class);
        context.startActivity(intent);
    }


    /**
     * 外部实例化CreateContactActivity对象,并添加额外数据
     *
     * @param context 要启动对象的环境
     * @param data    额外数据
     */
    public static void startFromExternal(Context context, ExternalModel data) {
        Intent intent = new Intent(context, CreateContactActivity.class);
        // from=1 prefills the screen from the external model; no result is returned to the caller.
        intent.putExtra("from", 1);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * 外部实例化CreateContactActivity对象,并添加额外数据
     *
     * @param context 要启动对象的环境
     * @param data    额外数据
     */
    public static void startFromMobile(Context context, MobileContactModel data) {
        Intent intent = new Intent(context, CreateContactActivity.class);
        // from=2 prefills the screen from the phone contact; on a supported server, saving goes
        // through submitContactWithRetry.
        intent.putExtra("from", 2);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * 设置控件的事件监听
     */
    private void setListener() {
        // Each option's icon, label and tip text all set the contact type, so tapping any of the
        // three gives the same result.
        personalIcon.setOnClickListener(v -> setPersonalSelected(true));
        findViewById(R.id.tv_personal).setOnClickListener(v -> setPersonalSelected(true));
        findViewById(R.id.tv_personal_tip).setOnClickListener(v -> onPersonalTipClick(v));

        companyIcon.setOnClickListener(v -> onCompanyIconClick(v));
        findViewById(R.id.tv_company).setOnClickListener(v -> onCompanyLabelClick(v));
        findViewById(R.id.tv_company_tip).setOnClickListener(v -> setPersonalSelected(false));
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        // source defaults to 0. It decides which extra type is deserialized and how the lists are
        // prefilled, so it must be set before initFieldList and initNumberList run.
        source = intent.getIntExtra("from", 0);
        //从各处跳转过来带着实体类
        if (source == 1 || source == 3) {
            externalModel = CompatUtils.getSerializableExtraCompat(intent, "data", ExternalModel.class);
        } else if (source == 2) {
            mobileModel = CompatUtils.getSerializableExtraCompat(intent, "data", MobileContactModel.class);
        }

        setRightIv(R.drawable.ic_complete, this::onSaveClick);
        // The order matters: initViews assigns the views that setListener binds to, and the number
        // list must exist before any click or save reaches numbersAdapter.
        initViews(); //初始化人员页面控件
        setListener(); //设置监听，分类选择,个人,公司等icon和 textView 联动
        initFieldList(); //初始化firstName,lastName,company 控件
        initNumberList(); //初始化号码 控件

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that findView reads the new extras, then rebuilds the
        // whole screen state from them.
        setIntent(intent);
        findView();
    }

    @Override
    public void onTagSelected(int position, int tag) {
        // A position of -1 or a tag of 0 from the dialog counts as no selection and is ignored;
        // otherwise the row's tag is replaced and only that row is redrawn.
        if (position == -1 || tag == 0) {
            Logger.info("传入的位置出错了!!!");
            return;
        }
        numbersAdapter.getData().get(position).setTag(tag);
        numbersAdapter.notifyItemChanged(position);
    }
}
