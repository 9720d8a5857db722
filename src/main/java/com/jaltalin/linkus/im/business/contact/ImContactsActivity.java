/*
 * Lets the user pick IM contacts from several interchangeable screens (extension list, search,
 * extension groups, organization tree, favorites), collects the picks and acts on them. Every
 * screen is a fragment swapped into R.id.fragment_layout, and each screen's selection callback
 * goes through itemClick, which toggles the pick in the ImGroupManager singleton. The bottom
 * avatar strip and the OK button then redraw from that singleton's cache. tagList mirrors the
 * fragment back stack names, and OrganizationManager holds the matching organization path, so back
 * navigation and breadcrumb clicks must update all three together. The OK button's action depends
 * on the static RequestCode set by startActivityForResult.
 */
package com.jaltalin.linkus.im.business.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.ext.favorite.FavoriteFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationHorizontalAdapter;
import com.jaltalin.linkus.business.main.directory.im.ImExtensionFragment;
import com.jaltalin.linkus.business.main.directory.im.ImExtensionSearchFragment;
import com.jaltalin.linkus.business.main.directory.im.extGroup.ImExtGroupDetailFragment;
import com.jaltalin.linkus.business.main.directory.im.extGroup.ImExtGroupFragment;
import com.jaltalin.linkus.business.main.directory.im.organization.ImOrganizationDetailFragment;
import com.jaltalin.linkus.business.main.directory.im.organization.ImOrganizationFragment;
import com.jaltalin.linkus.im.business.contact.core.item.ContactItemFilter;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.im.team.TeamCreateHelper;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;

import log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import app.login.LoginManager;
import app.login.FavoriteManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.directory.OrganizationManager;

import event.MultiSelectEvent;
import event.ExtensionChangeEvent;

import app.im.list.ImExtensionListener;

/**
 * The selection lives in ImGroupManager rather than in this activity, so it is cleared both when
 * views are set up and in onDestroy.
 */
public class ImContactsActivity extends ToolBarActivity {

    /**
     * Intent extra key under which request code 102 returns the selected IM ids as an ArrayList of
     * strings.
     */
    public static final String RESULT_DATA = "RESULT_DATA";

    private HorizontalRecyclerView topRv;
    private HorizontalRecyclerView avatarRv;
    private Button btnOk;
    private ConstraintLayout clExtGroup;
    private ConstraintLayout clFavorite;

    private LinearLayout llSearch;
    private OrganizationHorizontalAdapter horizontalAdapter;
    private ImBottomAvatarAdapter mAvatarAdapter;

    /**
     * Back-stack names of the pushed screens in push order; the last entry is the visible screen,
     * onBackPressed pops it and breadcrumb clicks trim it.
     */
    private final LinkedList<String> tagList = new LinkedList<>();

    /**
     * Read from the launching intent in parseIntentData; getOKBtnText and
     * ImGroupManager.setDefaultData rely on it being set.
     */
    private Option option;
    /**
     * Static, so it is shared by every instance and holds the value from the last
     * startActivityForResult call.
     */
    private static int RequestCode;

    /**
     * Hands the layout and the title string resource to the toolbar base class.
     */
    public ImContactsActivity() {
        super(R.layout.activity_im_contacts, R.string.im_contact_select);
    }

    /**
     * Refreshes the button text and enabled state first, then scrolls the breadcrumb and avatar
     * lists to their last items.
     */
    private void arrangeSelected() {
        setBottomEnable();
        notifySelectAreaDataSetChanged();
    }

    /**
     * Collects the IM id of every entry ImGroupManager reports in getAllData; only request code
     * 100 uses this list to create a team.
     */
    private List<String> getAllList() {
        List<String> imIds = new ArrayList<>();

        for (ExtensionModel model : ImGroupManager.getInstance().getAllData()) {
            imIds.add(model.getImId());
        }
        return imIds;
    }

    /**
     * Builds the OK label from the selection count, with a negative count shown as 0. For example,
     * with 3 picks, maxSelectNum 2000 and maxSelectNumVisible true, the result is the OK text
     * followed by " (3/2000)".
     */
    private String getOKBtnText(int n) {
        String ok = getString(R.string.public_ok);
        if (n < 1) {
            n = 0;
        }
        StringBuilder sb = new StringBuilder(ok);
        sb.append(" (").append(n);
        if (option.maxSelectNumVisible) {
            sb.append("/").append(option.maxSelectNum);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * size only presizes the list; the contents come from ImGroupManager's cache, in cache order.
     */
    private List<String> getSelectedList(int size) {
        List<String> imIds = new ArrayList<>(size);
        for (ExtensionModel model : ImGroupManager.getInstance().getCacheData()) {
            imIds.add(model.getImId());
        }
        return imIds;
    }

    /**
     * Gives ImGroupManager the option so it can apply the defaults, then redraws the bottom area;
     * mAvatarAdapter must already exist, which jumpToImMainFragment ensures.
     */
    private void initContactSelectArea() {
        ImGroupManager.getInstance().setDefaultData(option);
        arrangeSelected();
    }

    /**
     * Builds the breadcrumb adapter only when the organization path has more than one level;
     * otherwise horizontalAdapter stays null and updateTopRv and notifySelectAreaDataSetChanged
     * skip it.
     */
    private void initTopRv() {
        LinkedList<AlphaListItem> list = OrganizationManager.getInstance().getPathStack();
        if (list.size() > 1) {
            horizontalAdapter = new OrganizationHorizontalAdapter();
            horizontalAdapter.setList(list);
            topRv.setAdapter(horizontalAdapter);

            horizontalAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // Truncates the organization path to the clicked level, then rebuilds the tag of
                // that level to know which back-stack entry to return to.
                OrganizationManager.getInstance().truncateTo(position);
                horizontalAdapter.setList(OrganizationManager.getInstance().getPathStack());

                String tag = OrganizationManager.getInstance().buildPath();
                int size = tagList.size();
                // Drop the tags of the levels after the clicked one
                List<String> removeStringList = new ArrayList<>();
                // For example, with four tags and a click at position 1, the tags at positions 2
                // and 3 are removed, leaving the clicked level on top.
                for (int i = position + 1; i < size; i++) {
                    removeStringList.add(tagList.get(i));
                }
                tagList.removeAll(removeStringList);
                // Flag 0 pops everything above the named entry but keeps the entry itself, so the
                // clicked level stays visible.
                getSupportFragmentManager().popBackStack(tag, 0);

                adapter.notifyDataSetChanged();
            });
            // Shows the deepest level of the path.
            topRv.scrollToPosition(horizontalAdapter.getItemCount() - 1);
        }
    }

    /**
     * Counts everything ImGroupManager reports as selected; 201 or more shows the member-limit
     * toast and returns true, while exactly 200 passes.
     */
    private boolean isReachTeamMemberLimit() {
        int size = ImGroupManager.getInstance().getAllSelectedSize();
        if (size > 200) {
            showToast(R.string.im_tip_member_limit);
            return true;
        }
        return false;
    }

    /**
     * Shared toggle used by every screen's selection callback. Items that are not AlphaListItem
     * are ignored, items without an IM id show a toast, and items ImGroupManager marks as default
     * cannot be removed.
     */
    private void itemClick(Object item) {
        if (!(item instanceof AlphaListItem)) {
            return;
        }
        ExtensionModel model = (ExtensionModel) ((AlphaListItem)item).getData();
        if (TextUtils.isEmpty(model.getImId())) {
            showToast(R.string.im_chat_support);
            return;
        }
        if (ImGroupManager.getInstance().isExtDefault(model)) {
            return;
        }
        if (ImGroupManager.getInstance().isExtCached(model)) {
            ImGroupManager.getInstance().removeExtCache(model);
        } else {
            // A return value of -2 means the selection cap was hit; the item is not added and only
            // a toast is shown.
            int ret = ImGroupManager.getInstance().saveExtCache(model);
            if (ret == -2) {
                ToastUtils.showBottomMessage(R.string.im_tip_member_limit);
            }
        }
        // The bottom area is redrawn even when nothing changed, for example after the limit toast.
        notifyBottom();
    }

    /**
     * The base screen when the organization feature is off. It is added rather than replaced, and
     * its "im_ext" tag is what the group-detail close action and the favorite-entry check look
     * for.
     */
    private void jumpImExtensionFragment() {
        ImExtensionFragment imExtensionFragment = new ImExtensionFragment();
        Bundle args = new Bundle();
        args.putInt("select_type", 2);
        imExtensionFragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_layout, imExtensionFragment, "im_ext");
        transaction.addToBackStack("im_ext");
        transaction.commit();

        tagList.add("im_ext");

        // The selection area is set up only here and in jumpToImOrgFragment, once the root screen
        // is pushed.
        initContactSelectArea();

        imExtensionFragment.setSelectionListener((adapter, view, position) -> {
            Object item = adapter.getItem(position);
            itemClick(item);
            // Reloads page 1 so the list shows the new checked state.
            imExtensionFragment.loadData(1);
        });
    }

    /**
     * The search screen is pushed like any other, but onBackPressed does not pop the organization
     * path for it because it adds no path level.
     */
    private void jumpImExtensionSearchFragment() {
        ImExtensionSearchFragment imExtensionSearchFragment = new ImExtensionSearchFragment();
        Bundle args = new Bundle();
        args.putInt("select_type", 2);
        imExtensionSearchFragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout, imExtensionSearchFragment, "contacts_search");
        transaction.addToBackStack("contacts_search");
        transaction.commit();

        tagList.add("contacts_search");

        imExtensionSearchFragment.setItemClickListener((adapter, view, position, id) -> {
            Object item = imExtensionSearchFragment.getItem(position);
            itemClick(item);
            // Reruns the current search so the row shows the new checked state.
            imExtensionSearchFragment.refreshSearch();
        });
    }

    private void jumpToImExtGroupDetail() {
        ImExtGroupDetailFragment imExtGroupDetailFragment = new ImExtGroupDetailFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout, imExtGroupDetailFragment, "ext_group_detail");
        transaction.addToBackStack("ext_group_detail");
        transaction.commit();

        tagList.add("ext_group_detail");
        imExtGroupDetailFragment.setItemSelectListener(object -> {
            itemClick(object);
            imExtGroupDetailFragment.refreshData();
        });
        // Closing the detail resets tagList to only the base list and pops back to "im_ext" while
        // keeping that entry.
        imExtGroupDetailFragment.setCloseListener(() -> {
            tagList.clear();
            tagList.add("im_ext");
            getSupportFragmentManager().popBackStack("im_ext", 0);
        });
    }

    /**
     * Group list screen; tapping a group opens its detail and stores the group id in
     * ImGroupManager.
     */
    private void jumpToImExtGroupFragment() {
        ImExtGroupFragment imExtGroupFragment = new ImExtGroupFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout, imExtGroupFragment, "ext_group_list");
        transaction.addToBackStack("ext_group_list");
        transaction.commit();

        tagList.add("ext_group_list");
        imExtGroupFragment.setListener(new ImExtensionListener() {
            @Override
            public void onImExtensionsClick(Object server) {
                jumpToImExtGroupDetail();
                ExtGroupModel model = (ExtGroupModel) server;
                ImGroupManager.getInstance().setExtGroupId(model.getId());
            }

            @Override
            public void onImExtensionsSelect(Object object) {
                // Selections made inside the group screen only need the bottom area redrawn here.
                notifyBottom();
            }
        });
    }

    /**
     * Favorites are tagged with the current organization path, so a breadcrumb click or back press
     * can return to it by name.
     */
    private void jumpToImFavoriteFragment() {
        initTopRv();

        FavoriteFragment imFavoriteFragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putInt("select_type", 2);
        imFavoriteFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout, imFavoriteFragment);
        String tag = OrganizationManager.getInstance().buildPath();
        transaction.addToBackStack(tag);
        transaction.commit();

        tagList.add(tag);

        // Rows whose data is not an extension model are only reloaded and not toggled.
        imFavoriteFragment.setSelectionListener((adapter, view, position) -> {
            Object item = adapter.getItem(position);
            ExtensionModel model = (ExtensionModel) ((AlphaListItem)item).getData();
            if (model != null) {
                itemClick(item);
            }
            imFavoriteFragment.loadData(1);
        });
    }

    /**
     * Creates the avatar adapter over ImGroupManager's cache list before any screen is pushed,
     * because the selection-area refresh and setListener both use it. Organization mode opens the
     * organization tree and hides favorites; otherwise the extension list opens, with the favorite
     * entry and its count shown when favorites exist.
     */
    private void jumpToImMainFragment() {
        mAvatarAdapter = new ImBottomAvatarAdapter(ImGroupManager.getInstance().getCacheData());
        avatarRv.setAdapter(mAvatarAdapter);

        if (LoginManager.getInstance().isOrganizationEnabled()) {
            jumpToImOrgFragment();
            clFavorite.setVisibility(View.GONE);
        } else {
            if (FavoriteManager.getInstance().getFavoriteCount() > 0) {
                clFavorite.setVisibility(View.VISIBLE);

                TextView textView = findViewById(R.id.tv_count);
                textView.setText("(" + FavoriteManager.getInstance().getFavoriteCount() + ")");
            }
            jumpImExtensionFragment();
        }
    }

    /**
     * Each organization node opened here pushes a new copy of this screen, so nested levels stack
     * on the back stack, each under its own path tag.
     */
    private void jumpToImOrgDetailFragment() {
        initTopRv();

        ImOrganizationDetailFragment imOrganizationDetailFragment = new ImOrganizationDetailFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout, imOrganizationDetailFragment);
        String tag = OrganizationManager.getInstance().buildPath();
        transaction.addToBackStack(tag);
        transaction.commit();

        tagList.add(tag);

        imOrganizationDetailFragment.setSelectionListener(new ImExtensionListener() {
            @Override
            public void onImExtensionsClick(Object server) {
                AlphaListItem item = (AlphaListItem)server;
                // Type 0 items are extensions and get toggled. Organization nodes (type 11) push a
                // deeper detail screen; the root header (13) does nothing.
                if (item.getType() == 0) {
                    itemClick(server);

                    imOrganizationDetailFragment.refreshList();
                } else if (item.getType() == 11) {
                    OrganizationModel model = (OrganizationModel) item.getData();
                    // Moves the organization path to the chosen node before the next screen builds
                    // its tag from that path.
                    OrganizationManager.getInstance().loadPathOf(model.getId());

                    jumpToImOrgDetailFragment();
                }
            }

            @Override
            public void onImExtensionsSelect(Object object) {
                notifyBottom();
            }
        });

        // Closing unwinds every nested level at once: tagList becomes the cached path only, the
        // back stack pops to that entry and the path is cleared.
        imOrganizationDetailFragment.setCloseListener(() -> {
            tagList.clear();
            String collapseTag = OrganizationManager.getInstance().getCachedPath();
            tagList.add(collapseTag);
            getSupportFragmentManager().popBackStack(collapseTag, 0);
            OrganizationManager.getInstance().clearPath();
        });
    }

    /**
     * Root screen in organization mode, tagged with the current path; type 0 rows toggle, type 12
     * resets the path and opens favorites, and type 11 rows open a node's detail.
     */
    private void jumpToImOrgFragment() {
        ImOrganizationFragment imOrganizationFragment = new ImOrganizationFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_layout, imOrganizationFragment);
        String tag = OrganizationManager.getInstance().getCurrentPath();
        transaction.addToBackStack(tag);
        transaction.commit();

        tagList.add(tag);

        initContactSelectArea();

        imOrganizationFragment.setSelectionListener(new ImExtensionListener() {
            @Override
            public void onImExtensionsClick(Object server) {
                AlphaListItem item = (AlphaListItem) server;
                if (item.getType() == 0) {
                    itemClick(server);

                    imOrganizationFragment.refreshList();
                } else if (item.getType() == 12) {
                    OrganizationManager.getInstance().resetToRoot();
                    jumpToImFavoriteFragment();
                } else if (item.getType() == 11) {
                    OrganizationModel model = (OrganizationModel) item.getData();
                    OrganizationManager.getInstance().loadPathOf(model.getId());

                    jumpToImOrgDetailFragment();
                }
            }

            @Override
            public void onImExtensionsSelect(Object object) {
                notifyBottom();
            }
        });
    }

    /**
     * Single redraw point used by item clicks, fragment callbacks, events and onResume.
     */
    private void notifyBottom() {
        arrangeSelected();
    }

    private void notifySelectAreaDataSetChanged() {
        if (horizontalAdapter != null) {
            topRv.scrollToPosition(horizontalAdapter.getItemCount() - 1);
        }
        // Requires mAvatarAdapter, so this must not run before jumpToImMainFragment.
        mAvatarAdapter.notifyDataSetChanged();
        avatarRv.scrollToPosition(mAvatarAdapter.getItemCount() - 1);
    }

    /**
     * Reads the Option sent under "data" and fills in missing tip texts from the counts; with the
     * default maxSelectNum of 2000 the maximum tip ends in "2000人".
     */
    private void parseIntentData() {
        option = CompatUtils.getSerializableExtraCompat(getIntent(), "data", Option.class);

        if (TextUtils.isEmpty(option.maxSelectedTip)) {
            option.maxSelectedTip = "最多选择" + option.maxSelectNum + "人";
        }
        if (TextUtils.isEmpty(option.minSelectedTip)) {
            option.minSelectedTip = "至少选择" + option.minSelectNum + "人";
        }
    }

    /**
     * OK is enabled only when at least one contact is picked, whatever Option.allowSelectEmpty
     * holds.
     */
    private void setBottomEnable() {
        int size = ImGroupManager.getInstance().getCacheDataSize();
        btnOk.setText(getOKBtnText(size));
        btnOk.setEnabled(size > 0);
    }

    /**
     * Saves the request code statically so startToChat can branch on it, then sends the option
     * under "data"; context must be an Activity or the cast fails.
     */
    public static void startActivityForResult(Context context, Option option, int requestCode) {
        RequestCode = requestCode;
        Intent intent = new Intent();
        intent.putExtra("data", option);
        intent.setClass(context, ImContactsActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing without a network or with an empty selection. Code 100 creates a team from all
     * of ImGroupManager's data, 101 creates a team for two or more picks or opens a one-to-one
     * chat for exactly one, and 102 returns the picks to the caller unless the member limit is
     * hit.
     */
    private void startToChat() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }
        int size = ImGroupManager.getInstance().getCacheDataSize();
        if (size > 0) {
            List<String> selectList = getSelectedList(size);
            List<String> allList = getAllList();

            switch (RequestCode) {
                case 100: {
                    if (!allList.isEmpty()) {
                        TeamCreateHelper.createAdvancedTeam(activity, allList);
                    }
                    break;
                }
                case 101: {
                    Logger.d("startToChat ==>" + selectList);
                    if (selectList.size() > 1) {
                        TeamCreateHelper.createAdvancedTeam(activity, selectList);
                    } else if (selectList.size() == 1) {
                        // The result is set and the activity finished before the chat session is
                        // opened.
                        setResult(Activity.RESULT_OK);
                        finish();
                        SessionHelper.startP2PSession(activity, selectList.get(0));
                    }
                    break;
                }
                case 102: {
                    if (isReachTeamMemberLimit()) {
                        return;
                    }
                    Intent intent = new Intent();
                    // The cast holds because getSelectedList builds an ArrayList.
                    intent.putStringArrayListExtra(RESULT_DATA, (ArrayList<String>) selectList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Resyncs the breadcrumb with the organization path after a back press; it does nothing if no
     * breadcrumb was ever built.
     */
    private void updateTopRv() {
        if (horizontalAdapter != null) {
            LinkedList<AlphaListItem> list = OrganizationManager.getInstance().getPathStack();
            horizontalAdapter.setList(list);
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The order matters: the previous selection is cleared before the intent is read, views are
     * bound before the first screen is pushed, and the first screen creates mAvatarAdapter before
     * setListener attaches to it.
     */
    @Override
    public void findView() {
        ImGroupManager.getInstance().clearData();

        parseIntentData();

        clExtGroup = findViewById(R.id.cl_ext_group);
        topRv = findViewById(R.id.rv_header);
        avatarRv = findViewById(R.id.gv_select);
        btnOk = findViewById(R.id.btn_ok);
        llSearch = findViewById(R.id.ll_search_tv);
        clFavorite = findViewById(R.id.cl_favorite);

        if (!LoginManager.getInstance().isOrganizationEnabled() &&
                FavoriteManager.getInstance().getFavoriteCount() == 0) {
            clFavorite.setVisibility(View.GONE);
        }
        jumpToImMainFragment();
        setListener();
        setDividerLineVisibility(false);
    }

    /**
     * Runs on the main thread while the activity is registered between onResume and onPause. Type
     * 4 events skip the bottom redraw; type 5 re-evaluates the favorite entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        int type = event.getType();
        Logger.i("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", type);
        if (type != 4) {
            notifyBottom();
        }

        // The favorite entry is only shown on top of the extension list
        if (!LoginManager.getInstance().isOrganizationEnabled()) {
            if (type == 5) {
                if (FavoriteManager.getInstance().getFavoriteCount() > 0 && CollectionUtils.isNotEmpty(tagList)) {
                    // The favorite entry and its count appear only while the extension list is the
                    // top screen; any deeper screen hides it.
                    if (Objects.equals(tagList.getLast(), "im_ext")) {
                        clFavorite.setVisibility(View.VISIBLE);
                        TextView textView = findViewById(R.id.tv_count);
                        textView.setText("(" + FavoriteManager.getInstance().getFavoriteCount() + ")");
                    } else {
                        clFavorite.setVisibility(View.GONE);
                    }
                } else {
                    clFavorite.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With more than one tag the top screen is popped along with its organization path level,
     * except for search, and the breadcrumb is refreshed. With one tag or none the activity
     * finishes instead of leaving the container empty.
     */
    @Override
    public void onBackPressed() {
        if (CollectionUtils.isNotEmpty(tagList) && tagList.size() > 1) {
            String tag = tagList.removeLast();
            if (!Objects.equals(tag, "contacts_search")) {
                OrganizationManager.getInstance().popPath();
            }
            getSupportFragmentManager().popBackStack();
            updateTopRv();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton selection so a later launch starts empty.
        ImGroupManager.getInstance().clearData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so events are handled only while the activity
        // is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Redraws on each return, since other screens may have changed the shared selection
        // meanwhile.
        notifyBottom();
    }

    public void setClExtGroupVisible(boolean visible) {
        clExtGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClFavoriteVisible(boolean visible) {
        clFavorite.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener() {
        llSearch.setOnClickListener(view -> {
            jumpImExtensionSearchFragment();
        });

        // Tapping an avatar removes that contact, redraws the bottom area and posts a
        // MultiSelectEvent so listening screens can refresh their checked state.
        mAvatarAdapter.setOnItemClickListener((adapter, view, position) -> {
            ExtensionModel model = mAvatarAdapter.getItem(position);
            ImGroupManager.getInstance().removeExtCache(model);
            notifyBottom();
            MultiSelectEvent event = new MultiSelectEvent();
            EventBus.getDefault().post(event);
        });

        clExtGroup.setOnClickListener(view -> {
            jumpToImExtGroupFragment();
        });

        clFavorite.setOnClickListener(view -> {
            // Sets the group id to -1 and hides both entry rows before opening favorites.
            ImGroupManager.getInstance().setExtGroupId(-1);
            setClExtGroupVisible(false);
            setClFavoriteVisible(false);
            jumpToImFavoriteFragment();
        });

        // Guards against a double tap, which could otherwise create a team or return a result
        // twice.
        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                startToChat();
            }
        });
    }

    public void setTopRvVisible(boolean visible) {
        topRv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTvSearchVisible(boolean visible) {
        llSearch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Launch settings carried in the intent under "data"; parseIntentData fills the tips,
     * getOKBtnText reads the maximum and its visibility, and the whole object is passed to
     * ImGroupManager.setDefaultData.
     */
    public static class Option implements Serializable {

        /**
         * 返回通讯录类型，见 {@link ContactSelectType}
         */
        public ContactSelectType type = ContactSelectType.BUDDY;

        /**
         * 群ID
         */
        public String teamId = null;

        /**
         * 页面标题
         */
        public String title = "联系人选择器";

        /**
         * 界面是否支持多选。false 表示 单选
         */
        public boolean multi = true;

        /**
         * 至少要选择的人数
         */
        public int minSelectNum = 1;

        /**
         * 最少选择人数警告提示语
         */
        public String minSelectedTip = null;

        /**
         * 最多可选择的数量
         */
        public int maxSelectNum = 2000;

        /**
         * 选择数量到达上限时的警告提示语
         */
        public String maxSelectedTip = null;

        /**
         * true 表示界面中包含“已选择区域”
         */
        public boolean showContactSelectArea = true;

        /**
         * 已经选择过的账号
         */
        public ArrayList<String> alreadySelectedAccounts = null;

        /**
         * 过滤器，符合条件的联系人将被过滤掉
         */
        public ContactItemFilter itemFilter = null;

        /**
         * 过滤器，符合条件的联系人将被置灰，不可选择
         */
        public ContactItemFilter itemDisableFilter = null;

        /**
         * 界面是否显示 搜索功能
         */
        public boolean searchVisible = true;

        /**
         * 是否可以选择为空
         */
        public boolean allowSelectEmpty = false;

        /**
         * {@link #maxSelectNum} 是否在确定按钮上显示
         */
        public boolean maxSelectNumVisible = true;
    }

    /**
     * Kind of contacts Option.type asks for; Option defaults to BUDDY.
     */
    public enum ContactSelectType {
        BUDDY,
        TEAM_MEMBER,
        TEAM
    }
}
