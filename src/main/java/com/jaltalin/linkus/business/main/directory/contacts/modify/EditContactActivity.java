/*
 * Edits one existing contact: a background load fetches it from ContactsManager by the list
 * position and type passed in the launching Intent, then fills a field list (names, company,
 * email), a number list capped at nine rows and, for contacts of type 0 with phone books enabled,
 * a tag row of phone books. The save button is installed only after a successful load. Saving
 * copies the rows back into the same contact object, validates it and hands it to ContactsManager
 * together with the JSON key captured at load time. Deleting goes through a confirm dialog and a
 * second background call. Both calls report through an integer code, where 0 means success.
 * NumberTagDialogFragment calls back into onTagSelected to relabel one number row.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.dl7.tag.TagLayout;
import com.jaltalin.linkus.business.main.directory.ContactNumberUtils;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ConfirmClickListener;
import com.jaltalin.linkus.libs.widget.SpacesItemDecoration;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.NumberItemModel;
import com.jaltalin.linkus.model.PhoneBookModel;

import app.contacts.pseries.ContactsManager;
import app.contacts.pseries.PhoneBookManager;
import app.login.LoginManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Built on the activity_create_contacts layout; the Intent extras "data", "type", "from",
 * "request_code" and "number" are written by the three static starters at the end of the class.
 */
public class EditContactActivity extends ToolBarActivity implements NumberTagDialogFragment.OnTagSelectedListener {

    private Intent intent;
    /**
     * Holds 999 only when launched through startFromDetail, and -1 when the extra is absent.
     */
    private int source;

    private ContactNumbersAdapter numbersAdapter;
    private ContactFieldAdapter fieldAdapter;
    private ContactsModel contact;

    /**
     * JSON of the contact as loaded, taken before any edit; onSaveClick changes the same contact
     * object in place, so this is the only copy of the original state sent with the save call.
     */
    private String contactKey;
    private ConstraintLayout personalContainer;
    private ConstraintLayout companyContainer;

    /**
     * Books the contact is in that are not "sel_all" and whose permission is not 2; they are shown
     * as disabled tags and always written back on save.
     */
    private List<PhoneBookModel> addedPhoneBooks = new ArrayList<>();
    /**
     * Maps each tag position in tagLayout to its phone book; onSaveClick turns checked positions
     * back into books through this list, so its order must match the names given to setTags.
     */
    private List<PhoneBookModel> phoneBookList = new ArrayList<>();
    /**
     * Books whose member_select is "sel_all"; shown first and disabled, and always written back on
     * save.
     */
    private List<PhoneBookModel> allSelectedPhoneBooks = new ArrayList<>();
    private LinearLayout remarkLayout;
    private EditText remarkEdit;
    private TagLayout tagLayout;
    /**
     * 100011 makes a successful save return the contact through setResult instead of posting an
     * EventBus message.
     */
    private int requestCode;

    public EditContactActivity() {
        super(R.layout.activity_create_contacts, R.string.public_edit);
    }

    @Override
    public void onTagSelected(int index, int tag) {
        // -1 is numberIndex's default when the dialog got no arguments, and 0 is what the dialog
        // reports when no label is selected, so neither changes a row.
        if (index == -1 || tag == 0) {
            Logger.info("传入的位置出错了!!!");
            return;
        }
        // index is the adapter position captured when the dialog was opened, so it addresses the
        // same row as long as the list has not changed meanwhile.
        numbersAdapter.getData().get(index).setTag(tag);
        numbersAdapter.notifyItemChanged(index);
    }

    /***
     * 在指定位置添加一个新的电话号码项，并自动为其分配一个未使用的号码类型
     * 该方法通过计算当前列表中未使用的最小号码类型，确保添加的新号码具有唯一的类型
     *
     * @param position 新号码项插入的位置索引
     */
    private void addNumberItem(int position) {
        // 计算当前列表中未使用的最小号码类型
        int currentMinTag = ContactNumberUtils.firstUnusedNumberType(numbersAdapter.getData());
        // 创建一个新的号码项，初始号码为空，类型为当前计算的未使用类型
        NumberItemModel itemModel = new NumberItemModel(currentMinTag, "", 0);
        // 将新创建的号码项添加到适配器的数据列表中
        numbersAdapter.getData().add(position, itemModel);
    }


    /**
     * Runs again from onNewIntent, so each load re-reads every extra and rebuilds the lists and
     * adapters.
     */
    @Override
    public void findView() {
        intent = getIntent();
        // "data" and "type" are a list position and a contact type; both default to -1 when
        // missing.
        final int contactPosition = intent.getIntExtra("data", -1);
        final int contactType = intent.getIntExtra("type", -1);
         source = intent.getIntExtra("from", -1);
        requestCode = intent.getIntExtra("request_code",-1);
        // The result travels through the contact field, not through the task's return value, which
        // is always null here.
        new BackgroundTask<Void, Void, ContactsModel>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            protected ContactsModel doInBackground(Void... voids) {
                // Runs off the main thread; onPostExecute reads contact only after this has
                // finished.
                contact = ContactsManager.getInstance().getContactByPosition(contactPosition, contactType);
                return null;
            }

            @Override
            protected void onPostExecute(ContactsModel contactsModel) {
                super.onPostExecute(contactsModel);

                showDataView();

                // On failure the activity finishes before the save button, adapters and containers
                // are set up, so onSaveClick and the click handlers never see a null contact.
                if (contact == null) {
                    Logger.info("编辑Contacts 信息获取失败");
                    finish();
                    return;
                }

                // 获取当前联系人的key
                contactKey = ContactsManager.getInstance().getDataSource().toJsonString(contact);

                // 标题栏右侧的保存按钮
                setRightIv(R.drawable.ic_complete, view->onSaveClick(view));

                // 布局初始化
                initViews();

                //名字和公司
                setupFields();

                // 电话号码列表
                setupNumberList();
            }

        }.execute();
    }

    /**
     * Needs contact, so it runs only from the load's onPostExecute.
     */
    private void initViews() {
        // 删除bottom按钮
        findViewById(R.id.cl_container).setVisibility(View.GONE);
        // 删除联系人按钮
        int resId = R.string.contacts_delete_tip;
        // A contact in more than one phone book gets the deletion tip meant for contacts shared
        // between books; otherwise the plain delete tip is shown.
        if(LoginManager.getInstance().isPhoneBookEnabled() && contact.getPhoneBookModels() != null && contact.getPhoneBookModels().size() > 1){
            resId = R.string.contacts_tip_belongs_delete;
        }
        int deleteTextResId = resId;
        // The resource id is copied into an effectively final local so the lambda can capture it.
        findViewById(R.id.btn_delete).setOnClickListener(view -> showDeleteConfirm(deleteTextResId,view));
        personalContainer = findViewById(R.id.cl_personal_edit_container);
        companyContainer = findViewById(R.id.cl_company_edit_container);
        tagLayout = findViewById(R.id.contacts_tag_layout);
        remarkLayout = findViewById(R.id.ll_remark);
        remarkEdit = findViewById(R.id.et_remark);
        // The remark row is shown only under hasPhoneBookStatus, the same check that decides in
        // onSaveClick whether the remark is written back.
        if(LoginManager.getInstance().hasPhoneBookStatus()){
            remarkLayout.setVisibility(View.VISIBLE);
        }else {
            remarkLayout.setVisibility(View.GONE);
        }
        // Caps the remark at 1023 characters.
        EditTextHelper.setMaxLength(remarkEdit, 1023,null, true);
    }


    /***
     * 获取当前号码列表中的标签
     * 该方法会收集号码列表中所有号码的标签，用于后续操作
     * @return 包含所有号码标签的ArrayList
     */
    private ArrayList<Integer> getCheckedTags(){
        // Lists the labels already used, so the dialog can mark them as taken; it collects the tag
        // of every row, including the "add more" row (tag 0) and the row being relabelled. With
        // one number plus the "add more" row (size 2) it returns that number's tag and 0; with a
        // single row it returns an empty list.
        ArrayList<Integer> tags = new ArrayList<>();

        // 获取数据列表
        List<NumberItemModel> numberList = numbersAdapter.getData();

        // 如果列表不为空，并且号码数量大于1
        if(CollectionUtils.isNotEmpty(numberList) && numberList.size() > 1){
            // 遍历全部标签添加到集合
            for(NumberItemModel itemModel: numberList){
                tags.add(itemModel.getTag());
            }
        }
        // 返回收集到的标签列表
        return tags;
    }

    /**
     * 创建RecyclerView的分割线装饰器
     * 该方法配置垂直方向的分割线
     */
    @NonNull
    private SpacesItemDecoration createItemDecoration() {
        // 初始化SpacesItemDecoration，设置为垂直方向的分割线
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(this, RecyclerView.VERTICAL);
        //设置分割线
        spacesItemDecoration.setDivider(R.color.separator,1, 16, 0);
        // The same settings are used for both the field list and the number list.
        return spacesItemDecoration;
    }

    /**
     * 设置联系人编辑界面的相关字段（名、公司）
     * <p>
     * 该方法没有参数
     * 该方法主要用于配置联系人的基本信息，包括名字、公司和邮箱字段
     * 支持根据条件调整姓和名的顺序
     * 支持根据联系人类型显示不同的编辑容器
     */
    private void setupFields() {
        // 创建一个包含4个元素的列表，用于存储联系人的各个字段信息
        List<NumberItemModel> fieldList = new ArrayList<>(4);
        // 添加名字字段到列表中
        fieldList.add(new NumberItemModel(R.string.contacts_firstname, contact.getFirstname(), 0));

        // 根据条件调整姓氏字段的位置(姓和名的顺序不同)
        if(SystemUtils.isLastNameFirst()){
            // Inserting at 0 gives [last, first, company, email]; the other branch gives [first,
            // last, company, email]. Each row carries its label resource as the first argument.
            fieldList.add(0, new NumberItemModel(R.string.contacts_lastname, contact.getLastname(), 0));
        }else {
            fieldList.add(new NumberItemModel(R.string.contacts_lastname, contact.getLastname(), 0));
        }

        // 添加公司字段到列表中
        fieldList.add(new NumberItemModel(R.string.contacts_company, contact.getCompany(), 0));
        // 添加邮箱字段到列表中
        fieldList.add(new NumberItemModel(R.string.feedback_email, contact.getEmail(), 0));

        // 获取RecyclerView控件用于展示字段列表
        VerticalRecyclerView rvField = findViewById(R.id.rv_field);
        // 创建适配器并设置给RecyclerView
        fieldAdapter = new ContactFieldAdapter(fieldList);
        // onSaveClick later reads these same rows back from fieldAdapter.getData() to get the
        // edited values.
        rvField.setAdapter(fieldAdapter);
        // 为RecyclerView添加分割线装饰
        rvField.addItemDecoration(createItemDecoration());

        // An empty remark leaves the edit box untouched.
        String remark = contact.getRemark();
        if(!TextUtils.isEmpty(remark)){
            remarkEdit.setText(remark);
        }


        // 根据联系人类型设置相应的编辑容器可见性
        if(contact.getContactsType() == -1){
            // 个人联系人：显示个人编辑容器，隐藏公司编辑容器
            personalContainer.setVisibility(View.VISIBLE);
            // Contacts type -1 gets the personal container with no phone book tags, so tagLayout
            // stays unset for it.
            companyContainer.setVisibility(View.GONE);
        }else {
            // 企业联系人：隐藏个人编辑容器，显示公司编辑容器
            personalContainer.setVisibility(View.GONE);
            companyContainer.setVisibility(View.VISIBLE);
            // Runs after initViews, which has already assigned tagLayout.
            setupPhoneBookTags();
        }
    }


    /**
     * Row limit is nine: a contact that already has nine numbers gets a toast (unless opened from
     * the detail screen) and no "add more" row. A passed-in number is added only if there is room.
     * Example: eight numbers plus an incoming one gives nine rows and no "add more" row.
     */
    private void setupNumberList() {
        // 获取展示号码列表的RecyclerView控件
        VerticalRecyclerView rvNumbers = findViewById(R.id.rv_mobiles);
        // 将联系人模型转换为号码项列表
        List<NumberItemModel> numberList = ContactNumberUtils.toNumberItems(contact);

        // 从Intent中获取号码
        String num = intent.getStringExtra("number");

        // 号码数量已达上限时提示
        if(numberList.size() == 9 && source != 999){
            // Shown only if the contact is already full, which means the extra number, if any, was
            // dropped.
            showToast(R.string.contcats_addtoexist_fail);
        }
        // 如果传入新的号码，则添加进号码列表
        if(!TextUtils.isEmpty(num) && numberList.size() < 9) {
            // The incoming number gets the first label type not yet used by the existing rows.
            int currentMinTag = ContactNumberUtils.firstUnusedNumberType(numberList);
            numberList.add(new NumberItemModel(currentMinTag, num, 0));
        }
        // 添加“添加更多”占位项到列表
        if(numberList.size() < 9){
            // An item type of 1 marks the "add more" row; onNumberChildClick and getCheckedTags
            // rely on it being the last entry.
            numberList.add(new NumberItemModel(0, "", 1));
        }

        // 初始化联系人号码适配器
        numbersAdapter = new ContactNumbersAdapter(numberList);
        // 设置适配器内部子项点击的监听器
        numbersAdapter.setOnItemChildClickListener((adapter,view,position)-> onNumberChildClick(adapter,view,position));
        // 设置RecyclerView的适配器
        rvNumbers.setAdapter(numbersAdapter);
        // 为RecyclerView添加分隔线装饰
        rvNumbers.addItemDecoration(createItemDecoration());
    }


    /***
     * 设置电话簿标签
     */
    private void setupPhoneBookTags() {
        // A second load through onNewIntent starts from empty lists, so tag positions index only
        // this contact's books.
        phoneBookList.clear();
        // Cleared together with phoneBookList so that positions restart at 0 for this contact.
        allSelectedPhoneBooks.clear();
        addedPhoneBooks.clear();
        // 获取当前联系人所属的电话簿
        List<PhoneBookModel> contactPhoneBookModels = contact.getPhoneBookModels();

        // 获取可选的电话簿列表
        List<PhoneBookModel> notSelectMemberModels = PhoneBookManager.getInstance().getPhoneBooksByPermission();

        // 启用电话簿且为公共联系人时显示电话簿标签
        if(LoginManager.getInstance().isPhoneBookEnabled() && contact.getContactsType() == 0 && CollectionUtils.isNotEmpty(contactPhoneBookModels)){
            // 显示标签
           tagLayout.setVisibility(View.VISIBLE);
            // 创建一个字符串列表，用于存储标签的名称
            List<String> nameTags = new ArrayList<>();
            // 创建一个整数列表，用于存储禁用标签的索引
            List<Integer> disableTags = new ArrayList<>();
            // 创建一个整数列表，用于存储选中标签的索引
            List<Integer> checkedTags = new ArrayList<>();
            // Collects the contact's own books that are neither "sel_all" nor permission 2; they
            // are appended after all other tags below.
            List<PhoneBookModel> readPhoneBoolModels = new ArrayList<>();

            // The input list is the books the contact belongs to.
            for(PhoneBookModel phoneBookModel: contactPhoneBookModels){
                if(Objects.equals(phoneBookModel.getMember_select(),"sel_all")){
                    allSelectedPhoneBooks.add(phoneBookModel);
                }else {
                    // Books with permission 2 are skipped here; they can only appear through the
                    // permitted list below.
                    if(phoneBookModel.getPermission() != 2)
                        readPhoneBoolModels.add(phoneBookModel);
                }
            }

            // "sel_all" books always take the first positions, starting at 0.
            phoneBookList.addAll(allSelectedPhoneBooks);
            // Dropping them from the contact's books keeps them from also being counted as checked
            // in the matching loop below.
            contactPhoneBookModels.removeAll(allSelectedPhoneBooks);

            // 如果有可选的电话簿，添加进列表
            if(CollectionUtils.isNotEmpty(notSelectMemberModels)) {
                // Books available by permission come right after the "sel_all" ones; a tag is
                // checked when the contact's remaining books contain a book with the same id.
                phoneBookList.addAll(notSelectMemberModels);
                int phoneBookModelSize = phoneBookList.size();
                contactPhoneBookModels.removeAll(allSelectedPhoneBooks);
                // 遍历电话簿列表，将每个电话簿的名称添加到标签名称列表中
                for (int i = 0; i < phoneBookModelSize; i++) {
                    // i is both the tag position and the index into phoneBookList.
                    PhoneBookModel phoneBookModel = phoneBookList.get(i);
                    for(PhoneBookModel model : contactPhoneBookModels) {
                        if(phoneBookModel.getId() == model.getId()){
                            checkedTags.add(i);
                        }
                    }
                    // Any "sel_all" book in the list, whether it came first or arrived through the
                    // permitted list, is disabled.
                    if(Objects.equals(phoneBookModel.getMember_select(),"sel_all")){
                        disableTags.add(i);
                    }
                    nameTags.add(phoneBookModel.getName());
                }
            }else {
                // With no permitted books, only the "sel_all" books are listed, and every one of
                // them is disabled.
                int size = phoneBookList.size();
                for (int i = 0; i < size; i++) {
                    // 将每个电话簿的名称添加到标签名称列表中
                    nameTags.add(phoneBookList.get(i).getName());
                    // 将每个电话簿的索引添加到禁用标签索引列表中
                    disableTags.add(i);
                }
            }
            // Starts at the last used position because it is incremented before use. Example: 2
            // "sel_all" books plus 3 permitted ones gives nextCode 4, and two read books land at
            // positions 5 and 6.
            int nextCode = phoneBookList.size()-1;

            // These books are appended after the rest and disabled; they are kept in
            // addedPhoneBooks so onSaveClick can re-add them without depending on the check state.
            for(PhoneBookModel model:readPhoneBoolModels) {
                phoneBookList.add(model);
                addedPhoneBooks.add(model);
                nextCode ++;
                disableTags.add(nextCode);
                nameTags.add(model.getName());
            }
            // 设置标签布局的标签列表
            tagLayout.setTags(nameTags);
            // 设置禁用的标签索引列表
            tagLayout.setDisableTag(disableTags);
            // 设置选中的标签索引列表
            tagLayout.setCheckTag(checkedTags);
        }
    }

    /***
     * 验证联系人信息的有效性
     * 该方法用于验证联系人的姓名、邮箱、电话号码和电话簿信息是否符合要求
     * 如果任何字段不符合要求，将显示相应的错误信息并返回 false
     *
     * @param contact 联系人模型对象
     * @return 如果联系人信息有效，返回 true；否则返回 false
     */
    private boolean validateContact(ContactsModel contact) {
        // 获取联系人的名字、姓氏和邮箱
        String firstname = contact.getFirstname();
        // Reads the values onSaveClick has just copied into the contact, not the text fields.
        String lastname = contact.getLastname();
        String email = contact.getEmail();

        // 将联系人转换为号码项列表
        List<NumberItemModel> numberList = ContactNumberUtils.toNumberItems(contact);

        //  姓名校验
        if(!LoginManager.getInstance().isSupportedServer() && TextUtils.isEmpty(firstname)){
            // Without isSupportedServer a first name is required; with it, either a first or a
            // last name is enough.
            showToast(R.string.contacts_tip_input_firstname);
            return false;
        }
        if(LoginManager.getInstance().isSupportedServer()){
            if(TextUtils.isEmpty(firstname) && TextUtils.isEmpty(lastname)){
                showToast(R.string.me_personal_first_last_name_limit);
                return false;
            }
        }
        // 邮箱校验
        if (!TextUtils.isEmpty(email) && !RegexUtils.isValidEmail(email)) {
            // An empty email passes; only a non-empty one is checked against the email pattern.
            showToast(R.string.feedback_tip2_email);
            return false;
        }
        // 电话号码校验
        if (numberList.size() == 0) {
            // Counts the numbers written into the contact by applyNumberFields, not the adapter
            // rows.
            showToast(R.string.contacts_tip_input_phone);
            return false;
        }
        // 企业联系人的电话簿校验
        if (contact.getContactsType() == 0
                && LoginManager.getInstance().isPhoneBookEnabled()
                && !CollectionUtils.isNotEmpty(contact.getPhoneBookModels())) {
            // A type 0 contact must keep at least one phone book when phone books are enabled.
            showToast(R.string.contacts_tip_select_phonebook);
            return false;
        }

        return true;
    }


    // region 点击事件回调

    /**
     * 显示删除联系人的确认对话框
     * @param resId    字符串资源ID，用于确认对话框的内容
     */
    private void showDeleteConfirm(int resId, View view) {
        // Deletion starts only from the dialog's positive button; cancelling does nothing.
        DialogUtils.showConfirmDialog(activity, 0, resId, R.string.public_ok, R.string.call_cancel, new ConfirmClickListener() {
            @Override
            protected void onSingleClick(DialogInterface dialog, int which) {
                deleteContact();
            }
        }, null, true);
    }

    /**
     * 号码列表子项点击事件处理方法
     * @param adapter  基础快速适配器，用于管理和绑定列表项视图数据
     * @param view     被点击的视图对象
     * @param position 被点击项的位置索引
     */
    private void onNumberChildClick(BaseQuickAdapter adapter,View view, int position) {
        // 判断点击的视图ID
        switch (view.getId()) {
            // Removes the row, then checks whether the "add more" row must come back. Example: a
            // full list of nine numbers has no "add more" row, so deleting one leaves eight
            // numbers and the "add more" row is appended at position 8.
            case R.id.iv_delete:
                // 删除号码项并通知数据集变化
                numbersAdapter.getData().remove(position);
                numbersAdapter.notifyItemRemoved(position);
                // 获取最后一条号码项
                int previousNumberSize = numbersAdapter.getData().size();
                // The last row is read after the removal, so previousNumberSize is also the
                // position where the appended row lands.
                NumberItemModel lastItem = numbersAdapter.getData().get(previousNumberSize - 1);
                // 如果最后一条号码项不是添加更多类型，则添加一个新的号码项以标识更多
                if(lastItem.getItemType() != 1){
                    // Appended at the end so the "add more" row stays last.
                    numbersAdapter.getData().add(new NumberItemModel(0, "", 1));
                    numbersAdapter.notifyItemInserted(previousNumberSize);
                }
                break;
            // position is the "add more" row, so the new empty number is inserted in its place and
            // pushes that row down by one.
            case R.id.btn_add_number:
                // 添加新的号码项并通知数据集变化
                addNumberItem(position);
                // Ten entries means nine numbers plus the "add more" row. Example: eight numbers
                // plus "add more" (9 rows); adding at 8 gives 10, the "add more" row now at 9 is
                // removed, and row 8 is rebound as a number row instead of inserted.
                if(numbersAdapter.getData().size() == 10){
                    numbersAdapter.getData().remove(9);
                    numbersAdapter.notifyItemChanged(position);
                }else {
                    numbersAdapter.notifyItemInserted(position);
                }
                break;
            // Both the label text and its icon open the same dialog for that row.
            case R.id.tv_number_tag:
            case R.id.iv_tag:
                // 显示标签对话框
                NumberTagDialogFragment numberTagDialogFragment = NumberTagDialogFragment.newInstance(position,getCheckedTags());
                numberTagDialogFragment.setOnTagSelectedListener(this);
                numberTagDialogFragment.show(getSupportFragmentManager(),"tag");
                break;
        }
    }



    /***
     * 当用户选择“保存”时执行此方法，进行联系人编辑的操作
     * 该方法首先验证网络连接，然后对联系人信息进行校验，最后尝试保存联系人信息
     *
     * @param view 用户交互的视图，不参与具体逻辑处理
     */

    private void onSaveClick(View view) {
        // 检查网络连接是否可用
        if(!NetworkUtils.isNetworkAvailable(activity)){
            // The network is checked before anything is copied into the contact, so a failed check
            // leaves the contact unchanged.
            showToast(R.string.contcats_save_fail);
            return;
        }

        // From here the contact is changed in place, even if validation later fails; the next save
        // copies all fields again from the adapters.
        Logger.info("点击保存创建新联系人!!!");
        // 获取电话列表
        List<NumberItemModel> numberList = numbersAdapter.getData();
        Logger.info("最新的号码列表数据:" + numberList);
        // 获取姓名字段列表
        List<NumberItemModel> fieldList = fieldAdapter.getData();
        // 将用户输入的姓名等信息保存到 contact 对象
        ContactNumberUtils.applyNameFields(contact, fieldList);
        // 将用户输入的电话号码列表保存到 contact 对象
        ContactNumberUtils.applyNumberFields(contact, numberList);

        //把勾选的电话簿添加进去
        if(LoginManager.getInstance().isPhoneBookEnabled()){
            // Checked positions index phoneBookList, which setupPhoneBookTags filled in tag order.
            List<Integer> checkedIndexes = tagLayout.getCheckedPositions();
            List<PhoneBookModel> phoneBookModels = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(checkedIndexes)){
                for (Integer index : checkedIndexes) {
                    phoneBookModels.add(phoneBookList.get(index));
                }
            }
            // Read books and "sel_all" books are added regardless of the tag state, so the contact
            // keeps them after any edit.
            phoneBookModels.addAll(addedPhoneBooks);

            phoneBookModels.addAll(allSelectedPhoneBooks);

            contact.setPhoneBookModels(phoneBookModels);
        }

        // The text is read every time but stored only under the same condition that shows the
        // remark row.
        String toString = remarkEdit.getText().toString();
        if(LoginManager.getInstance().hasPhoneBookStatus()){
            contact.setRemark(toString);
        }


        // Validation runs after the copy because it reads the values from the contact object.
        Logger.info("保存联系人信息:" + contact);
        // 验证联系人信息的有效性
        if (!validateContact(contact)) return;

        // The dialog is closed in onPostExecute for every result code.
        showProgressDialog(R.string.public_saving);

        new BackgroundTask<Void, Integer, Integer>(){
            @Override
            protected Integer doInBackground(Void... voids) {
                // Sends the edited contact with the key of its loaded state; the returned code
                // selects the reaction in onPostExecute.
                int errCode = ContactsManager.getInstance().getSortedPosition(contact, contactKey);
                Logger.info("编辑Contacts返回值:" + errCode);
                try {
                    // Holds the background thread for 500 ms before returning; an interrupt only
                    // prints the stack trace and the code is still returned.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return errCode;
            }

            @Override
            protected void onPostExecute(Integer errCode) {
                super.onPostExecute(errCode);
                closeProgressDialog();

                // Only code 0 finishes the activity; codes 4, 5 and any other code show a toast
                // and keep the screen open for another try.
                if(errCode == 0){
                    // 编辑成功
                    showToast(R.string.public_succeed);
                    // Opened from the detail screen, a fresh detail screen is started for the
                    // saved contact before this one finishes.
                    if(source == 999){
                        ContactsDetailFragment.start(activity, contact.getId(),contact.getContactsType());
                    }
                    // The launcher that asked for request code 100011 gets the saved contact back
                    // in the "data" extra; every other launch posts a string event instead.
                    if(requestCode == 100011){
                        Intent intent = new Intent();
                        intent.putExtra("data",contact);
                        setResult(RESULT_OK,intent);
                    }else {
                        EventBus.getDefault().post("保存Contacts成功");
                    }
                    finish();
                }else if(errCode == 4){
                    // 单位名称已存在
                    showToast(R.string.contcats_company_save_fail);
                }else if(errCode == 5){
                    // Code 5 picks its message by contacts type: -1 personal, anything else
                    // company.
                    if(contact.getContactsType() == -1){
                        showToast(R.string.contacts_personal_fail);
                    }else{
                        showToast(R.string.contacts_company_fail);
                    }
                } else {
                    // 编辑失败
                    Logger.info("编辑Contacts失败! errCode = " + errCode);
                    showToast(R.string.contcats_save_fail);
                }
            }
        }.execute();
    }

    /***
     * 删除联系人的方法
     * 检查网络连接状态，如果网络连接失败则显示提示信息并结束方法
     * 如果网络连接正常，则异步删除联系人，并根据删除结果显示相应的提示信息
     */
    private void deleteContact() {
        // A missing network gives the same toast as a failed save and no request is made.
        if(!NetworkUtils.isNetworkAvailable(activity)){
            showToast(R.string.contcats_save_fail);
            return;
        }
        Logger.info("点击contacts页面中删除!!!");
        showProgressDialog();
        new BackgroundTask<Void, Integer, Integer>(){
            @Override
            protected  Integer doInBackground(Void... voids) {
                // Returns a code instead of a position here: 0 deleted, 4 company deletion
                // refused, anything else failed.
                int errorCode = ContactsManager.getInstance().getContactPosition(contact);
                Logger.info("删除Contacts返回值:" + errorCode);
                return errorCode;
            }

            @Override
            protected void onPostExecute(Integer errorCode) {
                super.onPostExecute(errorCode);
                closeProgressDialog();
                if(errorCode == 0){
                    showToast(R.string.contcats_delete_success);
                    EventBus.getDefault().post("删除Contacts成功");
                    finish();
                }else if(errorCode == 4){
                    // Only code 0 finishes the activity.
                    showToast(R.string.contcats_company_delete_fail);
                }else {
                    Logger.info("删除Contacts失败! errCode = " + errorCode);
                    showToast(R.string.contcats_save_fail);
                }
            }
        }.execute();
    }

    // endregion

    // region 静态方法

    /**
     * 启动联系人编辑界面（带回调）
     *
     * @param activity Activity 实例，用于启动编辑界面和回调结果
     * @param index    联系人在列表中的索引
     */
    public static void startForResult(Activity activity, int index , int type,String number,int requestCode) {
        // Sets no "from" extra, so source stays -1 and no detail screen is opened after saving.
        Intent intent = new Intent(activity, EditContactActivity.class);
        intent.putExtra("data", index);
        intent.putExtra("type", type);
        // The request code is also stored as an extra, because onSaveClick decides whether to call
        // setResult from this extra.
        intent.putExtra("request_code",requestCode);
        intent.putExtra("number", number);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从详情页启动联系人编辑界面（不带回调）
     *
     * @param context  Context 实例，用于启动编辑界面
     * @param index    联系人在列表中的索引
     */
    public static void startFromDetail(Context context, int index,int type) {
        // Without "request_code" a successful save posts the EventBus event instead of returning a
        // result.
        Intent intent = new Intent(context, EditContactActivity.class);
        intent.putExtra("data", index);
        intent.putExtra("type", type);
        // 999 makes a successful save open ContactsDetailFragment, and lets a contact with nine
        // numbers open without the full-list toast.
        intent.putExtra("from", 999);
        context.startActivity(intent);
    }

    /**
     * 启动联系人编辑界面，并传入一个号码
     *
     * @param context Context 实例，用于启动编辑界面
     * @param index   联系人在列表中的索引
     * @param num     手机号
     */
    public static void startWithNumber(Context context, int index, int type,String num) {
        // The number is appended only if the contact has fewer than nine numbers.
        Intent intent = new Intent(context, EditContactActivity.class);
        intent.putExtra("data", index);
        intent.putExtra("type", type);
        intent.putExtra("number", num);
        context.startActivity(intent);
    }
    // endregion

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Loads the contact of the new intent and rebuilds the screen.
        setIntent(intent);
        // findView reads getIntent(), so setIntent has to come first or the old extras would be
        // loaded again.
        findView();
    }
}
