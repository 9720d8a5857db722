/*
 * Shows a team's members and lets the team owner remove them, stacking up to three fragments in
 * one container: the plain list, a search page or removal list above it, and a removal search page
 * above that. The member lists and the removal selection live in the ImGroupManager singleton,
 * which starter seeds before launch and onDestroy clears, and fragments are redrawn from its sort
 * list. backStackCount tracks the depth of the back stack by hand and decides which action bar and
 * fragment get refreshed. Removals go through the NIM team service; the local lists are then
 * pruned, the stack is popped back to the list, and the team name may be regenerated.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.ItemClickListener;
import com.jaltalin.linkus.im.business.contact.ImBottomAvatarAdapter;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.common.ui.dialog.DialogMaker;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.blur.CallDialogs;
import app.directory.ExtensionManager;
import log.Logger;
import app.login.LoginManager;

/**
 * 群成员管理
 */
public class TeamMemberListActivity extends ToolBarActivity {

    /**
     * NIM team id read from the EXTRA_ID extra; every remove and rename request is sent for this
     * id.
     */
    private String teamId;

    private TeamMemberListFragment listFragment;          // 初始成员列表页面
    private TeamMemberSearchFragment searchFragment;      // 搜索页面

    /**
     * Team owner, read from the contact extra. isSelfAdmin is computed from it, and their row can
     * never be selected for removal.
     */
    private ExtensionModel admin;
    private FragmentManager fragmentManager;
    /**
     * Hand-kept depth of the back stack: 1 for the list, 2 for the search page or the removal
     * list, 3 for the removal search page. Each add increments it, and each pop path lowers or
     * resets it; the back-stack listener reads it to decide what to refresh.
     */
    private int backStackCount;

    private HorizontalRecyclerView avatarRv;
    private ImBottomAvatarAdapter mAvatarAdapter;
    private Button removeBtn;
    private LinearLayout llSelect;

    private TeamMemberListFragment removeListFragment;
    private TeamMemberSearchFragment removeSearchFragment;
    /**
     * True when the logged-in user's name equals the owner's extension. Only then are the remove
     * icon and long-press removal offered.
     */
    private boolean isSelfAdmin;

    public TeamMemberListActivity() {
        super(R.layout.activity_team_member_list, R.string.im_group_number);
    }

    @Override
    public void findView() {
        avatarRv = findViewById(R.id.rv_select);
        removeBtn = findViewById(R.id.btn_remove);
        llSelect = findViewById(R.id.ll_select);
        // The adapter is built on the delete-data list itself, so toggling entries in
        // ImGroupManager and then calling notifyDataSetChanged keeps the avatar strip in step with
        // the selection.
        mAvatarAdapter = new ImBottomAvatarAdapter(ImGroupManager.getInstance().getDeleteData());
        avatarRv.setAdapter(mAvatarAdapter);

        Intent intent = getIntent();
        teamId = intent.getStringExtra("EXTRA_ID");

        // With no members in the shared sort list there is nothing to show, so the activity is
        // closed.
        if (!CollectionUtils.isNotEmpty(ImGroupManager.getInstance().getSortList())) {
            finish();
        }

        admin = CompatUtils.getSerializableExtraCompat(intent, "contact", ExtensionModel.class);
        isSelfAdmin =  Objects.equals(ExtensionManager.getInstance().getLoginUserName(),admin.getExtension());
        fragmentManager = getSupportFragmentManager();
        jumpListFragment();
        setListener();
    }

    /**
     * 跳转成员列表界面
     */
    private void jumpListFragment() {
        // The from flag false marks this as the plain list, not the removal list. This first
        // fragment also goes on the back stack, so the count starts at 1, and onBackPressed
        // finishes the activity at that depth instead of popping it.
        listFragment = new TeamMemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from", false);// from标识不是移除界面
        bundle.putSerializable("contact", admin);
        listFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, listFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        backStackCount++;

        // A tap always opens the member's details; a long press may offer removal instead.
        listFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AlphaListItem item) {
                itemClick(item);
            }

            @Override
            public void onItemLongClick(AlphaListItem item) {
                itemLongClick(item);
            }
        });
    }

    private void itemClick(AlphaListItem item) {
        Object itemData = item.getData();
        if (itemData instanceof ExtensionModel) {
            ExtensionModel extensionModel = (ExtensionModel) itemData;
            ExtensionDetailFragment.open(activity, extensionModel);
        }
    }

    private void itemLongClick(AlphaListItem item) {
        Object itemData = item.getData();
        if (itemData instanceof ExtensionModel) {
            ExtensionModel extensionModel = (ExtensionModel) itemData;
            boolean isSelf = Objects.equals(ExtensionManager.getInstance().getLoginUserName(), extensionModel.getExtension());
            //群主是自己，并且不是自己才展示删除用户item
            if (isSelfAdmin && !isSelf) {
                // Removal is refused with a toast while IM is stopped or while LoginManager
                // reports privacy as accepted; either check returning true ends the gesture.
                if (ImCache.isImStop()) {
                    ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
                    return;
                }
                if (LoginManager.getInstance().isPrivacyAccepted()) {
                    ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                    return;
                }
                singleRemove(extensionModel);
            } else {//其他情况直接查看成员详情
                ExtensionDetailFragment.open(activity, extensionModel);
            }
        }
    }

    /**
     * Items whose data is not an ExtensionModel are ignored.
     */
    private void itemRemoveClick(AlphaListItem item) {
        Object itemData = item.getData();
        if (itemData instanceof ExtensionModel) {
            itemRemoveClick((ExtensionModel) itemData);
        }
    }

    private void setListener() {
        initListActionBar();

        // popBackStack is applied asynchronously, so by the time this fires the caller has already
        // adjusted backStackCount, and the listener works from that new value. Back at depth 1 the
        // search and removal-list references are dropped, and the list's title count and rows are
        // refreshed, since removals may have changed the sort list. Back at depth 2 only a visible
        // removal list is refreshed, which restores its action bar and bottom strip.
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (backStackCount == 1) {
                if (searchFragment != null) {
                    searchFragment = null;
                }

                if (removeListFragment != null) {
                    removeListFragment = null;
                }

                if (listFragment != null && !listFragment.isHidden()) {
                    initListActionBar();
                    listFragment.notifyData(ImGroupManager.getInstance().getSortList());
                }
            } else if (backStackCount == 2) {// 移除界面
                if (removeListFragment != null && !removeListFragment.isHidden()) {
                    initRemoveActionBar();
                    removeListFragment.notifyData(ImGroupManager.getInstance().getSortList());
                }
            }
        });

        // Sends every selected member in one request; setBottomEnable enables this button only
        // while at least one member is selected.
        removeBtn.setOnClickListener(v -> {
            if (ImCache.isImStop()) {
                ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
                return;
            }
            if (LoginManager.getInstance().isPrivacyAccepted()) {
                ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
                return;
            }
            batchRemove(ImGroupManager.getInstance().getDeleteData());
        });

        // An avatar in the strip belongs to a member who is already selected, so tapping it
        // deselects that member.
        mAvatarAdapter.setOnItemClickListener((adapter, view, position) -> {
            ExtensionModel extensionModel = (ExtensionModel) adapter.getData().get(position);
            itemRemoveClick(extensionModel);
        });

    }

    /**
     * Collects the selected members' IM ids and removes them in one team-service call. On success
     * the local lists are pruned by those ids and the stack returns to the list. The sort-list
     * size is read after pruning, so a size of 1 means only one member is left and the name falls
     * back to the generic group-chat string.
     */
    private void batchRemove(List<ExtensionModel> removeList) {
        DialogMaker.showProgressDialog(activity, getString(R.string.img_content_description), true);
        List<String> imIds = new ArrayList<>();
        for (ExtensionModel model : removeList) {
            imIds.add(model.getImId());
        }
        NIMSDK.getTeamService().removeMembers(teamId, imIds).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DialogMaker.dismissProgressDialog();
                removeMembers(imIds);
                showToast(R.string.im_tip_remove_success);
                int size = ImGroupManager.getInstance().getSortList().size();

                //被修改过群名不处理，未修改过则在群成员被移除后修改群名
                if (TeamHelper.isEditedName(teamId)) {
                    return;
                }

                updateTeamName(size == 1);
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                showToast(R.string.im_tip_remove_fail);
            }

            @Override
            public void onException(Throwable exception) {
                // An exception closes the progress dialog and shows the same toast as onFailed.
                DialogMaker.dismissProgressDialog();
                Logger.log("移除群成员失败 异常信息为: " + exception);
                showToast(R.string.im_tip_remove_fail);
            }
        });
    }


    /**
     * Clears any earlier selection first, so the bottom strip starts empty. The list fragment is
     * hidden rather than removed, so popping back shows it again.
     */
    private void jumpRemoveListFragment() {
        if (ImCache.isImStop()) {
            ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }

        ImGroupManager.getInstance().resetDeleteData();// Reset data
        removeListFragment = new TeamMemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from", true);// from标识移除界面
        bundle.putSerializable("contact", admin);
        removeListFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, removeListFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.hide(listFragment);
        fragmentTransaction.commit();
        backStackCount++;

        removeListFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AlphaListItem item) {
                itemRemoveClick(item);
            }

            @Override
            public void onItemLongClick(AlphaListItem item) {
            }
        });
        // The back-stack listener only fires after the asynchronous commit, so the action bar and
        // the selection strip are switched here right away.
        initRemoveActionBar();
    }

    /**
     * The title carries the current member count: 12 members in the sort list give the group title
     * with "(12)". Owners get both the remove and search icons, others only search. The selection
     * strip is hidden in this mode.
     */
    private void initListActionBar() {
        setActionBarTitle(getString(R.string.im_group_number), "(" + ImGroupManager.getInstance().getSortList().size() + ")");

        if (isSelfAdmin) {
            setDoubleRightIv(R.drawable.icon_team_remove, v -> jumpRemoveListFragment(),
                    R.drawable.ic_toolbar_search, v -> jumpSearchFragment());
        } else {
            setRightIv(R.drawable.ic_toolbar_search, v -> jumpSearchFragment());
        }
        llSelect.setVisibility(View.GONE);
    }

    /**
     * In removal mode the title becomes the remove string, the second icon is dropped, and search
     * opens the removal search page. The strip and the button are shown and synced with the
     * current selection.
     */
    private void initRemoveActionBar() {
        setActionBarTitle(R.string.im_remove);
        showRightIv(false);
        setRightIv(R.drawable.ic_toolbar_search, v -> jumpRemoveSearchFragment());
        llSelect.setVisibility(View.VISIBLE);
        notifyBottom();
    }

    private void notifyBottom() {
        setBottomEnable();
        notifyRemoveDataChanged();
    }

    /**
     * The strip's data may change anywhere in the list, so the whole list is redrawn; it then
     * scrolls to the last avatar.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void notifyRemoveDataChanged() {
        mAvatarAdapter.notifyDataSetChanged();
        avatarRv.scrollToPosition(mAvatarAdapter.getItemCount() - 1);
    }

    /**
     * Opens a search page above the removal list (depth 3). Its taps toggle the selection the same
     * way the removal list's do.
     */
    private void jumpRemoveSearchFragment() {
        if (ImCache.isImStop()) {
            ToastUtils.showBottomMessage(R.string.im_tip_chat_stop);
            return;
        }

        if (LoginManager.getInstance().isPrivacyAccepted()) {
            ToastUtils.showBottomMessage(R.string.im_tip_disaster_recovery);
            return;
        }

        removeSearchFragment = new TeamMemberSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from", true);// from标识移除界面
        bundle.putSerializable("contact", admin);
        removeSearchFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, removeSearchFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.hide(removeListFragment);
        fragmentTransaction.commit();
        backStackCount++;

        removeSearchFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AlphaListItem item) {
                itemRemoveClick(item);
            }

            @Override
            public void onItemLongClick(AlphaListItem item) {
            }
        });
    }

    /**
     * Above the list, pops one fragment and lowers the count before the asynchronous pop is
     * applied. At depth 1 the activity finishes instead, because popping the list fragment would
     * leave the container empty.
     */
    @Override
    public void onBackPressed() {
        if (backStackCount > 1) {
            fragmentManager.popBackStack();
            backStackCount--;
        } else {
            finish();
        }
    }

    /**
     * Clears the member lists held by the singleton so they do not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImGroupManager.getInstance().resetTeamMemberList();
    }

    /**
     * 跳转筛选界面
     */
    private void jumpSearchFragment() {
        searchFragment = new TeamMemberSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from", false);// from标识不是移除界面
        bundle.putSerializable("contact", admin);
        searchFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_layout, searchFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.hide(listFragment);
        fragmentTransaction.commit();
        backStackCount++;

        searchFragment.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AlphaListItem item) {
                itemClick(item);
            }

            @Override
            public void onItemLongClick(AlphaListItem item) {
                itemLongClick(item);
            }
        });
    }

    /**
     * 成员移除时修改群名
     */
    private void updateTeamName(boolean isEditedNameZero) {
        StringBuilder sb = new StringBuilder();

        // Copied so the loop walks a snapshot rather than the shared list.
        List<ExtensionModel> teamMemberList = new ArrayList<>(ImGroupManager.getInstance().getOriginList());

        if (isEditedNameZero) {
            sb.append(getString(R.string.im_group_chat));
        } else {
            for (int i = 0; i < teamMemberList.size(); i++) {
                // Members after the tenth are skipped, although the loop still runs to the end.
                if (i < 10) {
                    ExtensionModel extensionModel = teamMemberList.get(i);
                    if (extensionModel != null) {
                        if (TextUtils.isEmpty(extensionModel.getName())) {
                            sb.append(extensionModel.getExtension()).append("、");
                        } else {
                            sb.append(extensionModel.getName()).append("、");
                        }
                    }
                }
            }
        }

        String result = sb.toString();
        // Drops the separator left after the last name.
        if (result.endsWith("、")) {
            result = result.substring(0, result.length() - 1);
        }

        if (result.length() > 64) {
            result = result.substring(0, 63);
        }

        Logger.log("修改群名 = " + result);

        HashMap<TeamFieldEnum, Serializable> params = new HashMap<>();
        params.put(TeamFieldEnum.Name, result);// 设置资料字段
        params.put(TeamFieldEnum.Extension, "{\"isEditedName\":0}");// 设置资料字段

        NIMSDK.getTeamService().updateTeamFields(teamId, params).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
                Logger.log("修改群名失败 errorCode = " + code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.log("修改群名失败 异常信息为: " + exception);
            }
        });
    }


    /**
     * Asks for confirmation in a one-action sheet before removing a single member. On success the
     * local lists and the list page are updated and the name may be regenerated, the same way as
     * in batchRemove.
     */
    private void singleRemove(ExtensionModel extensionModel) {
        CallDialogs.showSingleSheet(activity, R.string.im_remove, v -> {
            DialogMaker.showProgressDialog(activity, getString(R.string.img_content_description), true);
            NIMSDK.getTeamService().removeMember(teamId, extensionModel.getImId()).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    DialogMaker.dismissProgressDialog();
                    removeMember(extensionModel);
                    showToast(R.string.im_tip_remove_success);
                    // Read after removeMember, so 1 means only one member remains.
                    int size = ImGroupManager.getInstance().getSortList().size();
                    //被修改过群名不处理，未修改过则在群成员被移除后修改群名
                    if (TeamHelper.isEditedName(teamId)) {
                        return;
                    }

                    updateTeamName(size == 1);
                }

                @Override
                public void onFailed(int code) {
                    DialogMaker.dismissProgressDialog();
                    showToast(R.string.im_tip_remove_fail);
                }

                @Override
                public void onException(Throwable exception) {
                    DialogMaker.dismissProgressDialog();
                }
            });
        });

    }

    /**
     * Entry point. It resets and seeds the shared lists before launching, because findView reads
     * the sort list and closes the screen when it is empty. The owner travels in the intent as a
     * Serializable under "contact".
     */
    public static void starter(Activity activity, List<ExtensionModel> sortList, List<ExtensionModel> originList, String teamId, ExtensionModel admin) {
        ImGroupManager.getInstance().resetTeamMemberList();
        ImGroupManager.getInstance().setOriginList(originList);
        ImGroupManager.getInstance().setSortList(sortList);
        Intent intent = new Intent(activity, TeamMemberListActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("contact", admin);
        activity.startActivity(intent);
    }

    /**
     * Removes the member from the sort list by equals, and from the origin list by matching
     * extension, where the last match wins. At depth 2 the removal came from the plain search
     * page, so the stack pops back to the list and the back-stack listener redraws the action bar;
     * at depth 1 the title count is refreshed directly.
     */
    private void removeMember(ExtensionModel extensionModel) {
        ImGroupManager.getInstance().getSortList().remove(extensionModel);
        ExtensionModel temp = null;
        for (ExtensionModel model : ImGroupManager.getInstance().getOriginList()) {
            if (Objects.equals(extensionModel.getExtension(), model.getExtension())) {
                temp = model;
            }
        }
        if (temp != null) {
            ImGroupManager.getInstance().getOriginList().remove(temp);
        }
        if (backStackCount == 2) {
            fragmentManager.popBackStack();
            backStackCount = 1;
        } else {
            initListActionBar();
        }
        listFragment.notifyData(ImGroupManager.getInstance().getSortList());
    }

    /**
     * Prunes both shared lists by IM id, then returns to the plain list: two pops from the removal
     * search page (depth 3), one from the removal list (depth 2).
     */
    private void removeMembers(List<String> removeExtensionList) {

        removeList(ImGroupManager.getInstance().getOriginList(), removeExtensionList);
        removeList(ImGroupManager.getInstance().getSortList(), removeExtensionList);

        if (backStackCount == 3) {
            fragmentManager.popBackStack();
            fragmentManager.popBackStack();
            backStackCount = 1;
        } else {
            fragmentManager.popBackStack();
            backStackCount = 1;
        }

        initListActionBar();
        listFragment.notifyData(ImGroupManager.getInstance().getSortList());
    }

    /**
     * Matches are gathered first and removed after the loop, because removing while iterating the
     * same list throws ConcurrentModificationException.
     */
    private void removeList(List<ExtensionModel> removeList, List<String> removeExtensionList) {
        List<ExtensionModel> itemsToRemove = new ArrayList<>();
        for (ExtensionModel item : removeList) {
            if (removeExtensionList.contains(item.getImId())) {
                itemsToRemove.add(item);
            }
        }
        removeList.removeAll(itemsToRemove);
    }

    /**
     * The owner's row is never toggled. Otherwise the member flips into or out of the delete data.
     * Only the removal page now showing is redrawn so its checkboxes match, and then the strip and
     * the button are synced.
     */
    private void itemRemoveClick(ExtensionModel extensionModel) {
        if(Objects.equals(admin.getExtension(),extensionModel.getExtension())){
            return;
        }

        boolean isSelect = ImGroupManager.getInstance().isInDeleteData(extensionModel);
        if (isSelect) {
            ImGroupManager.getInstance().removeDeleteData(extensionModel);
        } else {
            ImGroupManager.getInstance().addDeleteData(extensionModel);
        }

        if (backStackCount == 2 &&
                (removeListFragment != null && !removeListFragment.isHidden())) {
            removeListFragment.notifyData(ImGroupManager.getInstance().getSortList());
        } else if (backStackCount == 3) {
            if (removeSearchFragment != null && !removeSearchFragment.isHidden()) {
                removeSearchFragment.notifyData(ImGroupManager.getInstance().getSortList());
            }
        }

        notifyBottom();
    }

    /**
     * The button is enabled only when at least one member is selected: 3 selected give the remove
     * label followed by " (3)".
     */
    private void setBottomEnable() {
        int count = ImGroupManager.getInstance().getDeleteData().size();
        removeBtn.setText(getBtnText(count));
        removeBtn.setEnabled(count > 0);
    }

    private String getBtnText(int count) {
        return getString(R.string.im_remove) + " (" + (count < 1 ? 0 : count) + ")";
    }

}
