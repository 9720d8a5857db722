package com.jaltalin.linkus.im.business.contact;

import android.text.TextUtils;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.directory.ExtGroupManager;
import app.directory.OrganizationManager;

/**
 * The selection state of the IM contact selector and of the team member list, by IM id:
 * the default members (already in the team, locked), the members picked now (the cache, at most maxSelectNum),
 * the ext group being browsed, and for the team member list its members (origin and sorted) and those marked for removal.
 * Save methods answer 0 when saved, -1 when nothing could be saved (no IM id), -2 when the member limit is reached.
 */
public class ImGroupManager {
    private static final ImGroupManager INSTANCE = new ImGroupManager();

    private final Set<String> defaultIds = new LinkedHashSet<>();
    /** Kept as one list object: the bottom avatar bar shows it. */
    private final List<ExtensionModel> cacheData = new ArrayList<>();
    private final List<ExtensionModel> deleteData = new ArrayList<>();
    private List<ExtensionModel> originList = new ArrayList<>();
    private List<ExtensionModel> sortList = new ArrayList<>();
    private int maxSelectNum = Integer.MAX_VALUE;
    private int extGroupId = -1;

    public static ImGroupManager getInstance() {
        return INSTANCE;
    }

    // region selector
    /** Takes the already selected accounts (locked) and the member limit of the selector option. */
    public void setDefaultData(ImContactsActivity.Option option) {
        defaultIds.clear();
        if (option != null && option.alreadySelectedAccounts != null) {
            for (String id : option.alreadySelectedAccounts) {
                if (!TextUtils.isEmpty(id)) {
                    defaultIds.add(id);
                }
            }
        }
        maxSelectNum = option == null ? Integer.MAX_VALUE : option.maxSelectNum;
    }

    public boolean isHaveDefault() {
        return !defaultIds.isEmpty();
    }

    public boolean isHaveCache() {
        return !cacheData.isEmpty();
    }

    public boolean isExtDefault(ExtensionModel model) {
        return model != null && !TextUtils.isEmpty(model.getImId()) && defaultIds.contains(model.getImId());
    }

    public boolean isExtCached(ExtensionModel model) {
        return model != null && indexOf(cacheData, model.getImId()) >= 0;
    }

    public int saveExtCache(ExtensionModel model) {
        if (model == null || TextUtils.isEmpty(model.getImId())) {
            return -1;
        }
        if (isExtCached(model) || isExtDefault(model)) {
            return 0;
        }
        if (cacheData.size() >= maxSelectNum) {
            return -2;
        }
        cacheData.add(model);
        return 0;
    }

    public void removeExtCache(ExtensionModel model) {
        if (model == null) {
            return;
        }
        int i = indexOf(cacheData, model.getImId());
        if (i >= 0) {
            cacheData.remove(i);
        }
    }

    public List<ExtensionModel> getCacheData() {
        return cacheData;
    }

    public int getCacheDataSize() {
        return cacheData.size();
    }

    /** The default members and the picked ones. */
    public List<ExtensionModel> getAllData() {
        List<ExtensionModel> all = new ArrayList<>();
        for (String id : defaultIds) {
            ExtensionModel model = ImCache.getExtensionModelByImId(id);
            if (model != null) {
                all.add(model);
            }
        }
        all.addAll(cacheData);
        return all;
    }

    public int getAllSelectedSize() {
        return defaultIds.size() + cacheData.size();
    }

    /** Forgets the selector state (defaults, picks, limit, browsed group). */
    public void clearData() {
        defaultIds.clear();
        cacheData.clear();
        maxSelectNum = Integer.MAX_VALUE;
        extGroupId = -1;
    }

    public int getExtGroupId() {
        return extGroupId;
    }

    public void setExtGroupId(int extGroupId) {
        this.extGroupId = extGroupId;
    }
    // endregion

    // region organizations and ext groups: their members with an IM id, picked or dropped together
    private static List<ExtensionModel> imMembers(List<ExtensionModel> list) {
        List<ExtensionModel> members = new ArrayList<>();
        if (list != null) {
            for (ExtensionModel m : list) {
                if (m != null && !TextUtils.isEmpty(m.getImId())) {
                    members.add(m);
                }
            }
        }
        return members;
    }

    private List<ExtensionModel> orgMembers(OrganizationModel model) {
        return imMembers(OrganizationManager.getInstance().getExtensions(model.getId()));
    }

    private List<ExtensionModel> groupMembers(ExtGroupModel model) {
        return imMembers(ExtGroupManager.getInstance().getExtensionsOfGroup(model.getId()));
    }

    /** All members are default ones. */
    private boolean allDefault(List<ExtensionModel> members) {
        if (members.isEmpty()) {
            return false;
        }
        for (ExtensionModel m : members) {
            if (!isExtDefault(m)) {
                return false;
            }
        }
        return true;
    }

    /** All members are picked or default, and at least one is picked. */
    private boolean allCached(List<ExtensionModel> members) {
        boolean picked = false;
        for (ExtensionModel m : members) {
            if (isExtCached(m)) {
                picked = true;
            } else if (!isExtDefault(m)) {
                return false;
            }
        }
        return picked;
    }

    private int saveAll(List<ExtensionModel> members) {
        if (members.isEmpty()) {
            return -1;
        }
        for (ExtensionModel m : members) {
            if (saveExtCache(m) == -2) {
                return -2;
            }
        }
        return 0;
    }

    private void removeAll(List<ExtensionModel> members) {
        for (ExtensionModel m : members) {
            removeExtCache(m);
        }
    }

    public boolean isOrgDefault(OrganizationModel model) {
        return allDefault(orgMembers(model));
    }

    public boolean isOrgCache(OrganizationModel model) {
        return allCached(orgMembers(model));
    }

    public int saveOrgCaches(OrganizationModel model) {
        return saveAll(orgMembers(model));
    }

    public void removeOrgCaches(OrganizationModel model) {
        removeAll(orgMembers(model));
    }

    public boolean isExtGroupDefault(ExtGroupModel model) {
        return allDefault(groupMembers(model));
    }

    public boolean isExtGroupCache(ExtGroupModel model) {
        return allCached(groupMembers(model));
    }

    public int saveExtGroupCaches(ExtGroupModel model) {
        return saveAll(groupMembers(model));
    }

    public void removeExtGroupCaches(ExtGroupModel model) {
        removeAll(groupMembers(model));
    }
    // endregion

    // region team member list
    public List<ExtensionModel> getOriginList() {
        return originList;
    }

    public void setOriginList(List<ExtensionModel> originList) {
        this.originList = originList == null ? new ArrayList<>() : originList;
    }

    public List<ExtensionModel> getSortList() {
        return sortList;
    }

    public void setSortList(List<ExtensionModel> sortList) {
        this.sortList = sortList == null ? new ArrayList<>() : sortList;
    }

    /** Forgets the team members and those marked for removal. */
    public void resetTeamMemberList() {
        originList = new ArrayList<>();
        sortList = new ArrayList<>();
        deleteData.clear();
    }

    public List<ExtensionModel> getDeleteData() {
        return deleteData;
    }

    public void addDeleteData(ExtensionModel model) {
        if (model != null && !isInDeleteData(model)) {
            deleteData.add(model);
        }
    }

    public void removeDeleteData(ExtensionModel model) {
        if (model == null) {
            return;
        }
        int i = indexOf(deleteData, model.getImId());
        if (i >= 0) {
            deleteData.remove(i);
        }
    }

    public boolean isInDeleteData(ExtensionModel model) {
        return model != null && indexOf(deleteData, model.getImId()) >= 0;
    }

    public void resetDeleteData() {
        deleteData.clear();
    }
    // endregion

    private static int indexOf(List<ExtensionModel> list, String imId) {
        if (TextUtils.isEmpty(imId)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (imId.equals(list.get(i).getImId())) {
                return i;
            }
        }
        return -1;
    }
}
