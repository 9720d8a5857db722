/*
 * Keeps the local organization tree, its member links and the visibility of organizations and
 * extensions in step with the server, and builds the rows and breadcrumb path the directory
 * screens show. syncOrganization applies the server's deletions and upserts for organizations and
 * members, saves the new version, then either runs syncOrgPermission or marks everything visible,
 * and posts an OrganizationChangeEvent. syncOrgPermission replays sorted permission rules onto
 * visibility columns and finally sets extension visibility from the visible member rows. pathStack
 * is shared navigation state: resetToRoot, loadPathOf, truncateTo and popPath change it, while
 * buildPath, getParentOrganization and hasDeepPath read it.
 */
package app.directory;

import org.greenrobot.eventbus.EventBus;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.ExtensionModelComparator;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.model.CommonModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.model.OrganizationRefModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.vo.Passive_list;
import com.jaltalin.linkus.vo.PermissionRuleVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.login.CallLogManager;
import app.login.CommonVersionManager;
import app.login.FavoriteManager;
import app.login.LoginManager;
import app.login.SdkApiHolder;

import app.db.AppDatabase;

import event.OrganizationChangeEvent;

import log.Logger;

public class OrganizationManager {

    /**
     * Breadcrumb of the current navigation; entries hold OrganizationModel data except the type 12
     * favorite entry that resetToRoot places first. getPathStack returns this list itself, so
     * callers can change it directly.
     */
    private final LinkedList<AlphaListItem> pathStack = new LinkedList<>();

    private static volatile OrganizationManager instance;
    /**
     * Last value computed by getCurrentPath; getCachedPath returns it without recomputing, so it
     * is stale until getCurrentPath runs again.
     */
    private String currentPath;

    /**
     * Sorts in place with ExtensionModelComparator; null or empty lists are left alone.
     */
    private void sortOrganizations(List<OrganizationModel> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            Collections.sort(list, new ExtensionModelComparator());
        }
    }

    /**
     * Double-checked lazy creation on the volatile field, the same pattern the other directory
     * singletons use.
     */
    public static OrganizationManager getInstance() {
        if (null == instance) {
            synchronized (OrganizationManager.class) {
                if (null == instance) {
                    instance = new OrganizationManager();
                }
            }
        }

        return instance;
    }

    /**
     * 返回最后一条被动类型为1的规则的下标，没有则返回0
     */
    private int findLastPassiveIndex(List<PermissionRuleVo> list) {
        // Starting from 0 means a list with no passive type 1 rule also yields 0, so the caller
        // must check the type of the rule at the returned index, as syncOrgPermission does.
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPassive_type() == 1) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Orders rules by ascending pos; used only by the sort in syncOrgPermission.
     */
    private static int comparePos(PermissionRuleVo rule1, PermissionRuleVo rule2) {
        return rule1.getPos() - rule2.getPos();
    }

    /**
     * Computes pinyin data from the name and stores it in flat fields so it can be persisted; the
     * position list is saved in its toString form, which restorePinyin parses back as a JSON
     * array, so positions 0 and 3 are stored as "[0, 3]".
     */
    private void fillPinyin(OrganizationModel model) {
        PinyinModel pinyinModel = PinyinHelper.getInstance().getPinyinModel(model.getName());
        model.setSortLetters(pinyinModel.getSortLetters());
        model.setDisplayNamePinyin(pinyinModel.getPinyin());
        model.setDisplayNameAcronym(pinyinModel.getAcronym());
        String json = pinyinModel.getPinyinPositions().toString();
        model.setDisplayNamePinyinPosition(json);
    }

    /**
     * Rebuilds the PinyinModel from the flat fields fillPinyin saved. Only the first character of
     * sortLetters is kept, and an empty sortLetters makes charAt throw.
     */
    private void restorePinyin(OrganizationModel organizationModel) {
        PinyinModel pinyinModel = new PinyinModel();
        pinyinModel.setSortLetter(organizationModel.getSortLetters().charAt(0));
        pinyinModel.setPinyin(organizationModel.getDisplayNamePinyin());
        pinyinModel.setAcronym(organizationModel.getDisplayNameAcronym());
        ArrayList<Integer> pinyinpositionList = (ArrayList<Integer>) JSON.parseArray(organizationModel.getDisplayNamePinyinPosition(), Integer.class);
        pinyinModel.setPinyinPositions(pinyinpositionList);
        organizationModel.setPinyinModel(pinyinModel);
    }

    /**
     * Keeps entries 0 through index and drops the rest, then flags the new top as last; with four
     * entries and index 1, entries 2 and 3 are removed. At least one entry must remain, because
     * getLast throws on an empty list.
     */
    public void truncateTo(int index) {
        int size = pathStack.size();
        List<AlphaListItem> removeList = new LinkedList();
        for (int i = index + 1; i < size; i++) {
            removeList.add(pathStack.get(i));
        }
        pathStack.removeAll(removeList);

        pathStack.getLast().setLast(true);
    }

    /**
     * The keyword is wrapped in % wildcards so it can match anywhere in the name. Matches are
     * sorted, their pinyin restored, and they form one group: first is set on index 0 and last on
     * the final index.
     */
    public List<AlphaListItem> searchOrganizations(String keyword) {
        List<AlphaListItem> organizations = new ArrayList<>();
        List<OrganizationModel> properOrganizations = AppDatabase.getInstance().getDatabase().organizationDao().searchByName("%" + keyword + "%");
        if (CollectionUtils.isNotEmpty(properOrganizations)) {
            sortOrganizations(properOrganizations);

            int count = properOrganizations.size();
            for (int i = 0; i < count; i++) {
                OrganizationModel organization = properOrganizations.get(i);

                restorePinyin(organization);

                AlphaListItem alphaListItem = new AlphaListItem();
                alphaListItem.setName(organization.getName());
                alphaListItem.setPinyinModel(organization.getPinyinModel());
                alphaListItem.setSortLetters(organization.getSortLetters());
                alphaListItem.setType(11);
                alphaListItem.setData(organization);
                alphaListItem.setFirst(i == 0);
                alphaListItem.setLast(i == count - 1);

                organizations.add(alphaListItem);
            }
        }

        return organizations;
    }

    /**
     * 获取当前路径
     */
    public String getCurrentPath() {
        // Recomputes and caches the path. With an empty stack buildPath gives null and the name of
        // the first child of parent 0 is used instead, so the result is either an id path or an
        // organization name, and it stays null when no such child exists.
        currentPath = buildPath();
        if (currentPath == null) {
            List<OrganizationModel> organizations = AppDatabase.getInstance().getDatabase().organizationDao().getChildren(0);
            if (CollectionUtils.isNotEmpty(organizations)) {
                OrganizationModel temp = organizations.get(0);
                currentPath = temp.getName();
            }
        }

        return currentPath;
    }

    /**
     * <p>
     * 1.清除本地的用户组，
     * <p>
     * 2.获取用户组数据
     * <p>
     * 3.保存用户组数据，用户组版本号
     */
    public void syncOrgPermission() {
        // Runs the steps in the comment above. With a stored permission version of 0, the
        // visibility of all extensions, organizations and members is cleared first, so the rules
        // received next start from nothing visible.
        if (CommonVersionManager.getInstance().getPermissionVersion() == 0) {
            AppDatabase.getInstance().getDatabase().extensionDao().setAllVisibility(0);
            AppDatabase.getInstance().getDatabase().organizationDao().resetVisibility();
            AppDatabase.getInstance().getDatabase().organizationMemberDao().setAllVisibility(0);
        }

        // Request body: the logged-in extension's id, deal_type 1 and the stored permission
        // version.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ext_id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        jsonObject.put("deal_type", 1);
        jsonObject.put("permission_version", CommonVersionManager.getInstance().getPermissionVersion());

        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(18, jsonObject.toJSONString());
        if (resultModel == null || resultModel.getCode() != 0) {
            return;
        }
        String json = resultModel.getObject().toString();
        Logger.info("syncOrgPermission:%s", json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JSONObject root = JSON.parseObject(json);
        Integer errcode = root.getInteger("errcode");
        if (errcode == null || errcode != 0) {
            return;
        }

        // When is_change is not 1, stored visibility and the permission version are left
        // untouched.
        int isChangeInt = root.getInteger("is_change");
        boolean isChange = isChangeInt == 1;
        if (!isChange) {
            return;
        }

        // Without internal_list, or with an empty one, everything is hidden and only the version
        // moves forward.
        if (!root.containsKey("internal_list") || !CollectionUtils.isNotEmpty(root.getJSONArray("internal_list"))) {
            /**
             * 当没有internal_list字段，就直接修改成最新版
             */
            AppDatabase.getInstance().getDatabase().extensionDao().setAllVisibility(0);
            AppDatabase.getInstance().getDatabase().organizationDao().resetVisibility();
            AppDatabase.getInstance().getDatabase().organizationMemberDao().setAllVisibility(0);

            // last_version is saved in this branch too, so the next request sends it; call records
            // are then re-synced and an extension change is posted, as at the end of the normal
            // path.
            int lastVersion = root.getInteger("last_version");
            CommonVersionManager.getInstance().savePermissionVersion(lastVersion);
            CallLogManager.getInstance().syncCdr();
            ExtensionManager.getInstance().postExtensionChange(1);

            return;
        }

        JSONArray jsonArray = root.getJSONArray("internal_list");
        List rules = jsonArray.toJavaList(PermissionRuleVo.class);
        // Rules are applied in ascending pos, starting at the last rule with passive type 1,
        // because such a rule sets all three tables at once and would override any earlier rule.
        // For pos 1, 2, 3 with the type 1 rule at pos 2, the rule at pos 1 is never applied.
        Collections.sort(rules, (PermissionRuleVo rule1, PermissionRuleVo rule2) -> comparePos(rule1, rule2));
        int n = findLastPassiveIndex(rules);

        /**
         * 没有被动类型为1的规则时，先全部重置为不可见
         */
        PermissionRuleVo end = (PermissionRuleVo) rules.get(n);
        // The rule at index n has passive type 1 only when such a rule exists, since
        // findLastPassiveIndex falls back to 0.
        if (end.getPassive_type() != 1) {
            AppDatabase.getInstance().getDatabase().extensionDao().setAllVisibility(0);
            AppDatabase.getInstance().getDatabase().organizationDao().resetVisibility();
            AppDatabase.getInstance().getDatabase().organizationMemberDao().setAllVisibility(0);
        }

        /**
         * 先处理关系，再简化可见性
         */
        for (int i = n; i < rules.size(); i++) {
            PermissionRuleVo r = (PermissionRuleVo) rules.get(i);

            // select_type 1 grants visibility (1); any other value hides (0).
            int permissionBool = (r.getSelect_type() == 1) ? 1 : 0;
            /**
             * 被动类型为1时，批量设置全部可见性
             */
            if (r.getPassive_type() == 1) {
                AppDatabase.getInstance().getDatabase().extensionDao().setAllVisibility(permissionBool);
                AppDatabase.getInstance().getDatabase().organizationDao().setAllVisibility(permissionBool);
                AppDatabase.getInstance().getDatabase().organizationMemberDao().setAllVisibility(permissionBool);

                continue;
            }

            List<Passive_list> lst = r.getPassive_list();
            if (!CollectionUtils.isNotEmpty(lst)) {
                // An empty passive list names nothing for this rule to change, so the rule is
                // skipped and the remaining rules still apply.
                continue;
            }

            // gz collects organization ids reached through "o" entries, br the extension ids named
            // directly by "e" entries, and extIds_cr every extension id whose visibility this rule
            // may change; the sets drop duplicates when entries overlap.
            Set<Integer> gz = new HashSet<>();
            Set<Integer> br = new HashSet<>();
            Set<Integer> extIds_cr = new HashSet<>();

            for (Passive_list g : lst) {
                // t is the entry kind and v its id: "o" entries carry an organization id, "e"
                // entries an extension id, and entries of any other kind are ignored.
                if (Objects.equals(g.getT(), "o")) {
                    /**
                     * 建立o关系
                     */
                    int gid = g.getV();

                    gz.addAll(AppDatabase.getInstance().getDatabase().organizationDao().getSubOrgIds(gid));

                    List<Integer> memberExtIds = AppDatabase.getInstance().getDatabase().organizationDao().getMemberExtIds(gid);
                    memberExtIds.remove(Integer.valueOf(gid));
                    extIds_cr.addAll(memberExtIds);
                    continue;
                }

                if (Objects.equals(g.getT(), "e")) {
                    /**
                     *  分机id
                     */
                    br.add(g.getV());
                    extIds_cr.addAll(AppDatabase.getInstance().getDatabase().organizationDao().getRelatedExtIds(g.getV()));
                }
            }

            if (gz.size() > 0) {
                // Ids are written in batches of at most 997 per call, so 2000 ids go out as
                // batches of 997, 997 and 6; each batch updates member rows by organization id and
                // then the organization rows themselves.
                List<List<Integer>> partition = CollectionUtils.partition(new ArrayList<>(gz), 997);
                for (List<Integer> ids : partition) {
                    AppDatabase.getInstance().getDatabase().organizationMemberDao().updateVisibilityByOrgIds(permissionBool, ids);

                    AppDatabase.getInstance().getDatabase().organizationDao().updateVisibility(permissionBool, ids);
                }
            }

            // Directly named extensions change only their member rows here; their extension ids
            // are also in extIds_cr and are handled below.
            if (br.size() > 0) {
                List<List<Integer>> partition = CollectionUtils.partition(new ArrayList<>(br), 997);
                for (List<Integer> ids : partition) {
                    AppDatabase.getInstance().getDatabase().organizationMemberDao().updateVisibilityByExtIds(permissionBool, ids);
                }
            }

            if (extIds_cr.size() > 0) {
                List<Integer> requestList = new ArrayList<>();

                // When hiding, an extension is skipped if a visible organization or a visible
                // reference still counts it, so a hide rule does not remove what another grant
                // still shows; when granting, every collected id is updated. The counts see the
                // updates this rule made just above.
                if (permissionBool == 0) {
                    for (int id : extIds_cr) {
                        /**
                         * 如果包含在里面，就不加入黑名单
                         */
                        if (AppDatabase.getInstance().getDatabase().organizationDao().countVisibleOrgs(id) > 0
                                || AppDatabase.getInstance().getDatabase().organizationDao().countVisibleRefs(id) > 0) {
                            continue;
                        }

                        requestList.add(id);
                    }
                } else {
                    requestList.addAll(extIds_cr);
                }

                /**
                 * 防止数据过大，分批批量更新
                 */
                List<List<Integer>> partition = CollectionUtils.partition(requestList, 999);
                for (List<Integer> ids : partition) {
                    AppDatabase.getInstance().getDatabase().organizationDao().updateExtensionVisibility(permissionBool, ids);
                }
            }
        }

        /**
         * 根据组织成员重新设置可见分机
         */
        AppDatabase.getInstance().getDatabase().extensionDao().clearVisibility();
        // Extension visibility is cleared and then set to 1 for every id getVisibleExtIds returns
        // from the member table, in batches of at most 998.
        List<Integer> emm = AppDatabase.getInstance().getDatabase().organizationMemberDao().getVisibleExtIds();
        List<List<Integer>> partition = CollectionUtils.partition(emm, 998);
        for (List<Integer> ids : partition) {
            AppDatabase.getInstance().getDatabase().extensionDao().updateVisibility(1, ids);
        }


        // The version is saved only after every rule has been written, so an exception partway
        // leaves the old version to be sent next time.
        int lastVersion = root.getInteger("last_version");
        CommonVersionManager.getInstance().savePermissionVersion(lastVersion);

        CallLogManager.getInstance().syncCdr();
        ExtensionManager.getInstance().postExtensionChange(1);
    }

    /**
     * Pulls organization changes since the stored org version: deletions first, then upserted
     * organizations and member links, then the new version and root id, then visibility, and
     * finally an OrganizationChangeEvent on the default EventBus. The early exits on SDK failure,
     * empty payload or non-zero errcode skip the event.
     */
    public void syncOrganization() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", CommonVersionManager.getInstance().getOrgVersion());

        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(11, jsonObject.toJSONString());
        if (resultModel == null || resultModel.getCode() != 0) {
            return;
        }

        String json = resultModel.getObject().toString();
        Logger.info("syncOrganization:%s", json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JSONObject root = JSON.parseObject(json);
        Integer errcode = root.getInteger("errcode");
        if (errcode == null || errcode != 0) {
            return;
        }

        String mandatory_reload = root.getString("mandatory_reload");
        boolean mandatoryReload = Objects.equals(mandatory_reload, "yes");
        // A mandatory reload wipes organizations and members, resets both versions and calls this
        // method again; the recursion ends only when a reply no longer asks for a reload, and the
        // inner call is the one that posts the event.
        if (mandatoryReload) {
            AppDatabase.getInstance().getDatabase().organizationDao().deleteAll();
            AppDatabase.getInstance().getDatabase().organizationMemberDao().deleteAll();

            CommonVersionManager.getInstance().resetOrgVersion();
            CommonVersionManager.getInstance().resetPermissionVersion();
            syncOrganization();
            return;
        }

        JSONArray jsonArrayDel = root.getJSONArray("del_organization");
        if (CollectionUtils.isNotEmpty(jsonArrayDel)) {
            for (JSONObject object : (Iterable<JSONObject>) (Iterable) jsonArrayDel) {
                // org_id and ext_id are comma-separated id lists, so "4,7" gives 4 and 7; a part
                // that is not a whole number makes Integer.valueOf throw NumberFormatException and
                // aborts the rest of the sync.
                String org_id = object.getString("org_id");
                String extensions = object.getString("ext_id");

                if (!TextUtils.isEmpty(org_id)) {
                    List<Integer> removeOrgIds = new ArrayList<>();
                    String[] orgids = org_id.split(",");
                    for (String i : orgids) {
                        removeOrgIds.add(Integer.valueOf(i));
                    }

                    /**
                     * 防止数据过大，分批批量更新
                     */
                    List<List<Integer>> partition = CollectionUtils.partition(removeOrgIds, 999);
                    for (List<Integer> ids : partition) {
                        // Deleting organizations also removes their member rows in the same batch,
                        // so no member link points at a removed organization.
                        AppDatabase.getInstance().getDatabase().organizationDao().deleteByIds(ids);
                        AppDatabase.getInstance().getDatabase().organizationMemberDao().deleteByOrgIds(ids);
                    }
                }

                if (!TextUtils.isEmpty(extensions)) {
                    String[] split = extensions.split(",");

                    List<Integer> extids = new ArrayList<>();
                    for (String ext : split) {
                        extids.add(Integer.valueOf(ext));
                    }
                    // Deleted extension ids only lose their member rows; the extension records
                    // themselves are not touched here.
                    deleteExtensionIds(extids);
                }
            }
        }

        JSONArray jsonArrayOrg = root.getJSONArray("organization");
        if (CollectionUtils.isNotEmpty(jsonArrayOrg)) {
            List<OrganizationModel> organizations = jsonArrayOrg.toJavaList(OrganizationModel.class);
            for (OrganizationModel temp : organizations) {
                // Pinyin fields are filled before saving so later reads can call restorePinyin
                // instead of recomputing from the name.
                fillPinyin(temp);

                OrganizationModel organization = AppDatabase.getInstance().getDatabase().organizationDao().getById(temp.getId());
                // An existing row's visibility and parentVisibility are carried over, so replacing
                // it with the server copy keeps the earlier permission results until visibility is
                // recomputed below.
                if (organization != null) {
                    temp.setParentVisibility(organization.getParentVisibility());
                    temp.setVisibility(organization.getVisibility());
                }
            }
            AppDatabase.getInstance().getDatabase().organizationDao().insertOrReplace(organizations);
        }

        JSONArray jsonArrayMember = root.getJSONArray("organization_member");
        if (CollectionUtils.isNotEmpty(jsonArrayMember)) {
            List<OrganizationRefModel> organizationRefModels = jsonArrayMember.toJavaList(OrganizationRefModel.class);
            AppDatabase.getInstance().getDatabase().organizationMemberDao().insertOrReplace(organizationRefModels);
        }

        String newVersion = root.getString("version");
        int orgRootId = root.getIntValue("enb_organization_root");
        // The root id saved here is what isPermissionEnabled checks later.
        CommonVersionManager.getInstance().saveOrgVersion(newVersion, orgRootId);

        if (LoginManager.getInstance().isOrgPermissionEnabled()) {
            OrganizationManager.getInstance().syncOrgPermission();
        } else {
            // Without organization permissions every extension, organization and member row
            // becomes visible.
            AppDatabase.getInstance().getDatabase().extensionDao().setAllVisibility(1);
            AppDatabase.getInstance().getDatabase().organizationDao().setAllVisibility(1);
            AppDatabase.getInstance().getDatabase().organizationMemberDao().setAllVisibility(1);
        }

        EventBus.getDefault().post(new OrganizationChangeEvent());
    }

    public void clearPath() {
        pathStack.clear();
    }

    /**
     * Collects the ext ids and removes only their member rows through deleteExtensionIds; null or
     * empty input does nothing.
     */
    public void removeExtensions(List<ExtensionModel> extensions) {
        if (CollectionUtils.isNotEmpty(extensions)) {
            List<Integer> extIds = new ArrayList<>();
            for (ExtensionModel extension : extensions) {
                extIds.add(extension.getExtId());
            }

            deleteExtensionIds(extIds);
        }
    }

    /**
     * Removes member rows for the given extension ids in batches of at most 999.
     */
    public void deleteExtensionIds(List<Integer> removeExtIds) {
        /**
         * 防止数据过大，分批批量更新
         */
        List<List<Integer>> partition = CollectionUtils.partition(removeExtIds, 999);
        for (List<Integer> ids : partition) {
            AppDatabase.getInstance().getDatabase().organizationMemberDao().deleteByExtIds(ids);
        }
    }

    public List<ExtensionModel> getExtensions(int org_id) {
        return AppDatabase.getInstance().getDatabase().organizationDao().getExtensions(org_id);
    }

    public List<Integer> getExtIds(int orgId) {
        return AppDatabase.getInstance().getDatabase().organizationDao().getExtIds(orgId);
    }

    /**
     * Same rows as buildItems, but never with the favorite row at the top.
     */
    public List<AlphaListItem> getItems(int orgId) {
        return buildItems(orgId, false);
    }

    /**
     * Builds rows for one organization level in this order: an optional favorite row (type 12)
     * with the favorite count when called for the main screen, an optional root row (type 13) for
     * organization 1 when permissions are enabled, the sub-organizations, then the visible
     * extensions sorted by ExtensionManager. Sub-organization rows flag only the first; extension
     * rows flag both first and last.
     */
    public List<AlphaListItem> buildItems(int orgId, boolean isFromMainActivity) {
        List<AlphaListItem> items = new ArrayList<>();

        int favoriteCount = FavoriteManager.getInstance().getFavoriteCount();
        if (isFromMainActivity && favoriteCount > 0) {
            AlphaListItem favoriteItem = new AlphaListItem();
            favoriteItem.setType(12);
            CommonModel commonModel = new CommonModel(favoriteCount);
            favoriteItem.setData(commonModel);
            items.add(favoriteItem);
        }

        boolean showRoot = (orgId == 1 && isPermissionEnabled());
        if (showRoot && getRootOrganization() != null) {
            AlphaListItem rootItem = new AlphaListItem();
            rootItem.setType(13);
            CommonModel commonModel = new CommonModel(getRootOrganization().getName());
            rootItem.setData(commonModel);

            items.add(rootItem);
        }

        List<OrganizationModel> subOrganizations = AppDatabase.getInstance().getDatabase().organizationDao().getChildren(orgId);
        if (CollectionUtils.isNotEmpty(subOrganizations)) {
            int subOrganizationCount = subOrganizations.size();
            for (int i = 0; i < subOrganizationCount; i++) {
                OrganizationModel subOrganization = subOrganizations.get(i);

                AlphaListItem alphaListItem = new AlphaListItem();
                alphaListItem.setType(11);
                alphaListItem.setData(subOrganization);

                restorePinyin(subOrganization);

                alphaListItem.setSortLetters(subOrganization.getSortLetters());
                alphaListItem.setPinyinModel(subOrganization.getPinyinModel());
                alphaListItem.setName(subOrganization.getName());
                alphaListItem.setFirst(i == 0);
                items.add(alphaListItem);
            }
        }

        List<ExtensionModel> extensions = AppDatabase.getInstance().getDatabase().organizationDao().getVisibleExtensions(orgId);
        if (CollectionUtils.isNotEmpty(extensions)) {
            ExtensionManager.getInstance().sortExtensions(extensions);

            int extensionCount = extensions.size();
            for (int i = 0; i < extensionCount; i++) {
                ExtensionModel extension = extensions.get(i);

                AlphaListItem alphaListItem = new AlphaListItem();
                alphaListItem.setType(0);
                alphaListItem.setData(extension);

                ExtensionManager.getInstance().initPinyinModel(extension);

                alphaListItem.setSortLetters(extension.getSortLetters());
                alphaListItem.setPinyinModel(extension.getPinyinModel());
                alphaListItem.setName(extension.getName());
                alphaListItem.setFirst(i == 0);
                alphaListItem.setLast(i == extensionCount - 1);
                items.add(alphaListItem);
            }
        }

        // If organization 1 yields nothing but the favorite or the root row, an empty list is
        // returned instead of that single row.
        if (items.size() == 1 && orgId == 1
                && (items.get(0).getType() == 12 || items.get(0).getType() == 13)) {
            items.clear();
        }

        return items;
    }

    public int getOrgCount(int organizationId) {
        return AppDatabase.getInstance().getDatabase().organizationDao().getCount(organizationId);
    }

    public OrganizationModel getOrganization(int orgId) {
        return AppDatabase.getInstance().getDatabase().organizationDao().getById(orgId);
    }

    public LinkedList<AlphaListItem> getPathStack() {
        return pathStack;
    }

    /**
     * Returns the organization just below the top of the stack, but only with more than two
     * entries: [favorite, A, B] gives A, while two entries give null. The entry is cast to
     * OrganizationModel, so it must not be the favorite row.
     */
    public OrganizationModel getParentOrganization() {
        OrganizationModel parentOrganization = null;
        if (CollectionUtils.isNotEmpty(pathStack) && pathStack.size() > 2) {
            AlphaListItem alphaListItem = pathStack.get(pathStack.size() - 2);
            parentOrganization = (OrganizationModel) alphaListItem.getData();
        }

        return parentOrganization;
    }

    public OrganizationModel getRootOrganization() {
        return AppDatabase.getInstance().getDatabase().organizationDao().getById(1);
    }

    public String getCachedPath() {
        return currentPath;
    }

    /**
     * Joins the stack into ids separated by /, writing -1 for a favorite entry, then drops the
     * leading slash: [favorite, org 1, org 5] gives "-1/1/5". An empty stack gives null.
     */
    public String buildPath() {
        String path = null;
        if (CollectionUtils.isNotEmpty(pathStack)) {
            StringBuilder pathBuilder = new StringBuilder();
            for (AlphaListItem alphaListItem : pathStack) {
                /**
                 * 类型12为收藏项，路径中记为-1
                 */
                if (alphaListItem.getType() == 12) {
                    pathBuilder.append("/").append(-1);
                } else {
                    OrganizationModel organization = (OrganizationModel) alphaListItem.getData();
                    pathBuilder.append("/").append(organization.getId());
                }
            }

            path = pathBuilder.toString().replaceFirst("/", "");
        }
        return path;
    }

    /**
     * Returns one slash-separated name path per id from getRelatedOrgIds, with the organization
     * whose parent is 0 included only when permissions are enabled. With several paths one empty
     * string is dropped, since remove("") takes out only the first match; null is returned when
     * there are no related ids.
     */
    public List<String> getFullNames(int orgId) {
        List<Integer> parentIds = AppDatabase.getInstance().getDatabase().organizationDao().getRelatedOrgIds(orgId);
        if (CollectionUtils.isNotEmpty(parentIds)) {
            List<String> fullNames = new ArrayList<>();
            for (Integer parentId : parentIds) {
                List<OrganizationModel> tmpOrganizations = AppDatabase.getInstance().getDatabase().organizationDao().getAncestors(parentId);
                // The getAncestors order is reversed before names are appended, the same order
                // loadPathOf uses for the breadcrumb.
                Collections.reverse(tmpOrganizations);

                StringBuilder pathBuilder = new StringBuilder();
                for (OrganizationModel organization : tmpOrganizations) {
                    if (organization.getParent_id() == 0) {
                        if (isPermissionEnabled()) {
                            pathBuilder.append("/").append(organization.getName());
                        }
                    } else {
                        pathBuilder.append("/").append(organization.getName());
                    }
                }
                String fullPath = pathBuilder.toString().replaceFirst("/", "");

                fullNames.add(fullPath);
            }

            if (fullNames.size() > 1) {
                fullNames.remove("");
            }

            return fullNames;
        }

        return null;
    }

    /**
     * Resets the breadcrumb to a single favorite entry (type 12) holding the current favorite
     * count; buildPath writes it as -1.
     */
    public void resetToRoot() {
        pathStack.clear();

        AlphaListItem alphaListItem = new AlphaListItem();
        alphaListItem.setType(12);
        CommonModel commonModel = new CommonModel(FavoriteManager.getInstance().getFavoriteCount());
        alphaListItem.setData(commonModel);

        pathStack.add(alphaListItem);
    }

    /**
     * Replaces the breadcrumb with the organizations getAncestors returns, in reversed order,
     * flagging the first and last entries; with no ancestors the stack is left empty.
     */
    public void loadPathOf(int organizationId) {
        pathStack.clear();

        List<OrganizationModel> organizations = AppDatabase.getInstance().getDatabase().organizationDao().getAncestors(organizationId);
        if (CollectionUtils.isNotEmpty(organizations)) {
            int organizationCount = organizations.size();
            Collections.reverse(organizations);

            for (int i = 0; i < organizationCount; i++) {
                OrganizationModel organization = organizations.get(i);
                AlphaListItem alphaListItem = new AlphaListItem();

                alphaListItem.setFirst(i == 0);
                alphaListItem.setLast(i == organizationCount - 1);
                alphaListItem.setName(organization.getName());
                alphaListItem.setData(organization);

                pathStack.add(alphaListItem);
            }
        }
    }

    /**
     * True when the breadcrumb holds more than two entries, the same limit popPath and
     * getParentOrganization use.
     */
    public boolean hasDeepPath() {
        return pathStack.size() > 2;
    }

    /**
     * A saved root id of -1 or lower means permissions are off; syncOrganization stores this value
     * from enb_organization_root.
     */
    public boolean isPermissionEnabled() {
        int orgRootId = CommonVersionManager.getInstance().getOrgRootId();
        return orgRootId > -1;
    }

    /**
     * Removes the top entry and flags the new top as last, but never shrinks the stack below two
     * entries; with two or fewer entries nothing happens.
     */
    public void popPath() {
        if (CollectionUtils.isNotEmpty(pathStack) && pathStack.size() > 2) {
            pathStack.removeLast();
            pathStack.getLast().setLast(true);
        }
    }
}
