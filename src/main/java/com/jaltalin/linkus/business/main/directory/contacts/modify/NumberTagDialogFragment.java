/*
 * Dialog listing nine number labels for one number row: labels already used by other rows are
 * marked as taken and cannot be picked, and the first free label is preselected. The row index and
 * the used labels come in as fragment arguments; onCreateView reads them, builds the label models,
 * creates the adapter and then attaches listeners, in that order, because each step needs the
 * previous one's fields. Tapping a free label makes it the single selection. Confirm sends the row
 * index and the selected label to the listener, with 0 when nothing is selected. Cancel only
 * closes the dialog.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.TagModel;

import app.contacts.pseries.ContactsManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener is kept only in a field set by setOnTagSelectedListener, not in the arguments.
 */
public class NumberTagDialogFragment extends DialogFragment {

    /**
     * tag is one of the values from ContactsManager.contactsLabelResIds, or 0 when nothing is
     * selected.
     */
    public interface OnTagSelectedListener {
        void onTagSelected(int index,int tag);
    }

    private TextView titleView;

    /**
     * Stays -1 unless the arguments supply "number"; EditContactActivity ignores a callback with
     * index -1.
     */
    private int numberIndex = -1;

    /**
     * Replaced by the "data" argument in onCreateView; contains is used on it only after the
     * isNotEmpty check.
     */
    private  ArrayList<Integer> selectedTags = new ArrayList<>();

    private RecyclerView recyclerView;
    private TextView btnNegative;
    private TextView btnPositive;

    private TagAdapter tagAdapter;

    private List<TagModel> tagList;

    private OnTagSelectedListener listener;

    /***
     * 获取当前选中的标签
     * 该方法遍历标签列表，查找并返回被选中的标签
     * @return 当前选中的标签
     */
    private int getSelectedTag(){
        // 获取标签列表
        List<TagModel> tagList = tagAdapter.getData();
        // 遍历标签列表，查找被选中的标签
        for (int i = 0; i< tagList.size(); i++){
            // 如果当前索引的标签处于被选中状态，则返回该标签
            if(tagList.get(i).isSelect()){
                // Returns the first selected entry; onTagItemClick keeps at most one entry
                // selected.
                return tagList.get(i).getTag();
            }
        }
        // 如果没有找到被选中的标签，则返回0
        return 0;
    }


    /***
     * 加载标签模型列表
     * 该方法预定义了一系列标签模型，并将已使用的标签设置为默认选中状态，
     * 然后选中第一个未被默认选中的标签
     */
    private void loadTagModels() {
        // 初始化标签列表
        tagList = new ArrayList<>();
        // 添加预定义的标签模型,都是未选中的状态
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[0], false));
        // The nine entries follow the order of contactsLabelResIds, and the tag values passed in
        // are compared with these same values.
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[1], false));
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[2], false));
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[3], false));
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[4], false));
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[5], false));
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[6], false));
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[7], false));
        tagList.add(new TagModel(ContactsManager.contactsLabelResIds[8], false));

        // 如果有已使用的标签，则将对应的标签模型设置为默认选中状态
        if(CollectionUtils.isNotEmpty(selectedTags)){
            // A label whose value is in selectedTags becomes default-checked, which onTagItemClick
            // and the adapter treat as unavailable.
            for (int i = 0; i < tagList.size(); i++) {
                TagModel tagModel = tagList.get(i);
                if (selectedTags.contains(tagModel.getTag())) {
                    tagModel.setDefaultCheck(true);
                }
            }
        }

        // Selects the first free label. Example: used tags {labels[0], labels[1]} leave labels[2]
        // preselected; if all nine are used, nothing is selected and confirm reports 0.
        for (TagModel tagModel : tagList) {
            if (!tagModel.isDefaultCheck() && !tagModel.isSelect()) { //找到一个未被选中的标签
                tagModel.setSelect(true); // 设置选中状态
                break; // 退出循环
            }
        }
    }
    /**
     * 设置RecyclerView，包括标题设置、适配器关联、布局管理器设定及分隔线添加
     */
    private void setupRecycler() {
        // 设置对话框标题
        titleView.setText(R.string.contacts_addphone_lable);
        // 初始化标签适配器
        tagAdapter = new TagAdapter(tagList);
        // 将适配器关联到RecyclerView
        recyclerView.setAdapter(tagAdapter);
        // 设置RecyclerView的布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 初始化分隔线装饰
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // 设置分隔线的绘制样式
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider));
        // 为RecyclerView添加分隔线装饰
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /***
     * 处理标签项的点击事件
     * 当用户点击某个标签项时，更新该标签项的选中状态，并确保列表中只有一个标签项被选中
     *
     * @param adapter 基础快速适配器，用于管理列表数据
     * @param view    被点击的视图
     * @param position 被点击的标签项的位置
     */
    private void onTagItemClick(BaseQuickAdapter adapter,View view,int position) {
        // 打印被点击标签的内容
        Logger.info("dialogPlus onItemChildClick 点击项的内容为%s",tagList.get(position).getTag());
        // 获取当前列表中的所有标签项
        List<TagModel> tagList = tagAdapter.getData();
        TagModel tagModel = tagList.get(position);

        // A default-checked label cannot be picked, and tapping the current selection changes
        // nothing.
        if(tagModel.isDefaultCheck() || tagModel.isSelect()){
            return;
        }

        // 遍历所有标签项，确保只有一个标签项被选中
        for (int i = 0; i< tagList.size(); i++){
            // 设置当前点击的标签项为选中状态，其他标签项为未选中状态
            tagList.get(i).setSelect(position == i);
            // 通知适配器第i项数据已更新
            tagAdapter.notifyItemChanged(i);
        }
        // 打印更新后的标签列表，用于调试
        Logger.info("dialogPlus onItemChildClick 点击项的内容为xx=>%s",tagList);
    }

    /**
     * Closes the dialog without calling the listener, so the row keeps its label.
     */
    private void onCancelClick(View view) {
        dismiss();
    }

    /***
     * 当用户点击“确定”按钮时触发的方法
     * 该方法用于处理对话框中标签的确认选择，并通知外部监听器用户的选择结果
     *
     * @param view 当前被点击的视图，不参与具体逻辑处理
     */
    private void onConfirmClick(View view) {
        // 关闭对话框
        dismiss();
        // 检查监听器是否已设置
        if(listener != null){
            // 获取当前选中的标签
            int currentTag = getSelectedTag();
            // 通知监听器用户选择了新的标签
            listener.onTagSelected(numberIndex, currentTag);
        }
    }

    /***
     * 创建一个新的NumberTagDialogFragment实例
     * 该方法用于提供一个静态工厂方法来实例化NumberTagDialogFragment，同时传递必要的参数
     *
     * @param index 号码在列表中的位置
     * @param tags 已使用标签的ArrayList，这些标签在对话框中显示为默认选中
     * @return 返回一个配置好的NumberTagDialogFragment实例
     */
    public static NumberTagDialogFragment newInstance(int index, ArrayList<Integer> tags) {
        // "number" and "data" are the keys onCreateView reads back.
        Bundle bundle = new Bundle();
        NumberTagDialogFragment filterDialogFragment = new NumberTagDialogFragment();
        bundle.putInt("number", index);
        bundle.putIntegerArrayList("data", tags);
        filterDialogFragment.setArguments(bundle);
        return filterDialogFragment;
    }

    /**设置点击事件*/
    private void bindListeners() {
        // 设置标签项点击监听器
        tagAdapter.setOnItemChildClickListener((adapter, view, position) -> onTagItemClick(adapter, view, position));
        // 设置“取消”按钮点击监听器
        btnNegative.setOnClickListener(view -> onCancelClick(view));
        // 设置“确定”按钮点击监听器
        btnPositive.setOnClickListener(view -> onConfirmClick(view));
    }


    /**
     * 在给定的View中查找各个UI组件。
     *
     * @param view 包含所需UI组件的根View。
     */
    private void findView(View view) {
        // 根据给定的View查找标题栏的TextView
        titleView = view.findViewById(R.id.tv_dialog_title);
        // 根据给定的View查找列表项的RecyclerView
        recyclerView  = view.findViewById(R.id.rv_items);
        // 根据给定的View查找取消按钮的TextView
        btnNegative = view.findViewById(R.id.btn_negative);
        // 根据给定的View查找确定按钮的TextView
        btnPositive = view.findViewById(R.id.btn_positive);
    }

    /**
     * 设置监听器
     *
     * @param onTagSelectedListener 监听器
     */
    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
        // Must be called before the dialog is confirmed; with no listener, confirm only dismisses.
        this.listener = onTagSelectedListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style applies before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BDAlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.dialog_fragment_number_tag,container,false);

        // Without arguments the defaults stay: index -1 and an empty tag list.
        if(getArguments() != null){
            numberIndex = getArguments().getInt("number", -1);
            selectedTags = getArguments().getIntegerArrayList("data");
        }

        // Fields must be found before setupRecycler and bindListeners use them.
        findView(rootView);

        // 初始化列表项数据对象
        loadTagModels();

        // 初始化RecyclerView的适配器、布局管理器和分隔装饰器
        setupRecycler();

        // 为视图绑定点击事件监听器
        bindListeners();

        return rootView;
    }


/**
 * 号码标签列表适配器
 */
static class TagAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {

    /**
     * Clicks arrive as child clicks on ll_item, which is why the dialog uses
     * setOnItemChildClickListener.
     */
    TagAdapter(@Nullable List<TagModel> data) {
        super(R.layout.item_dialog_number_tag, data);
        // Only the ll_item view is registered, so the dialog's child click handler sees taps on
        // the whole row.
        addChildClickViewIds(R.id.ll_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TagModel item) {
        // The tag value is passed as the text resource to display.
        helper.setText(R.id.tv_desc_tag, item.getTag());
        // Default-checked takes precedence, so a used label always shows the default icon whatever
        // its select flag is.
        if(item.isDefaultCheck()){
            helper.setImageResource(R.id.iv_check, R.drawable.icon_checkbox_default);
        }else {
            if (item.isSelect()) {
                helper.setImageResource(R.id.iv_check, R.drawable.icon_checkbox_checked);
            } else {
                helper.setImageResource(R.id.iv_check, R.drawable.icon_checkbox_unchecked);
            }
        }
    }


}
}
