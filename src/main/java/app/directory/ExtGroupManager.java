/*
 * Keeps the local extension-group tables in step with the server and answers which group is
 * selected and which extensions it holds. sync() picks one of two paths: a versioned delta fetched
 * through the SDK block call, followed by a visibility refresh in syncGroupPermission, or a full
 * rewrite from a single visible-group string. Both paths write groups, group-to-extension
 * references and visibility flags to the database, which loadGroups, getExtensionsOfGroup and the
 * list builders read back later. The selected group is kept in two places: a persisted config row
 * used by the P-series path and the in-memory selectedGroupId used otherwise. In both, -2 means
 * unset and -1 means the synthetic favorites group.
 */
package app.directory;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.ExtensionModelComparator;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.model.ExtGroupRefModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.vo.Passive_list;
import com.jaltalin.linkus.vo.PermissionRuleVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.db.AppDatabase;
import log.Logger;
import app.login.CallLogManager;
import app.login.CommonVersionManager;
import app.login.FavoriteManager;
import app.login.LoginManager;
import app.login.SdkApiHolder;

import app.support.AppManager;

public class ExtGroupManager {
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a reference to a
	 * half-built instance.
	 */
	private static volatile ExtGroupManager mInstance;
	/**
	 * In-memory selection for the non-P-series path; -2 means none chosen yet, and
	 * getSelectedGroupId fills it lazily.
	 */
	private int selectedGroupId = -2;
	
	public static ExtGroupManager getInstance() {
		if (mInstance == null) {
			synchronized (ExtGroupManager.class) {
				if (mInstance == null) {
					mInstance = new ExtGroupManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * P-series selection, read from the persisted config row, where 0 or a missing row means
	 * nothing chosen. If there are no groups it returns null before the config is read further.
	 * Otherwise a missing row is created, so generalConfigVo is never null by the -1 check.
	 * Example: no config row and groups [All, Admin] stores All's id, then looks it up through
	 * getGroupOrDefault.
	 */
	private ExtGroupModel resolveSelectedGroup() {
		GeneralConfigVo generalConfigVo = AppDatabase.getInstance().getDaoSession().getGeneralConfigDao().query();
		if (generalConfigVo == null || generalConfigVo.getExtGroupSelect() == 0) {
			List<ExtGroupModel> extGroupModels = loadGroups();
			if (!CollectionUtils.isNotEmpty(extGroupModels))
				return null;
			ExtGroupModel firstGroup = extGroupModels.get(0);
			if (generalConfigVo == null) {
				generalConfigVo = new GeneralConfigVo();
				generalConfigVo.setExtGroupSelect(firstGroup.getId());
				AppDatabase.getInstance().getDaoSession().getGeneralConfigDao().insert(generalConfigVo);
			} else {
				generalConfigVo.setExtGroupSelect(firstGroup.getId());
				AppDatabase.getInstance().getDaoSession().getGeneralConfigDao().update(generalConfigVo);
			}
		}
		// -1 is not a stored group, so the favorites entry is built on the fly with its count
		// taken from FavoriteManager.
		if (generalConfigVo.getExtGroupSelect() == -1) {
			ExtGroupModel favoriteGroup = new ExtGroupModel();
			favoriteGroup.setId(-1);
			favoriteGroup.setName(App.getInstance().getAppContext().getString(R.string.contacts_extension_favorite));
			favoriteGroup.setCount(FavoriteManager.getInstance().getFavoriteCount());
			return favoriteGroup;
		}
		// isSave is true here, so an id that is no longer stored is replaced in the config row
		// with the first group's id.
		return getGroupOrDefault(generalConfigVo.getExtGroupSelect(), true, true);
	}
	
	/**
	 * Returns the index of the last rule whose passive_type is 1, or 0 when none has it or the
	 * list is empty. Example: passive types [0,1,0,1] give 3, and [0,0] give 0, so callers must
	 * check the rule at that index themselves.
	 */
	private int findPassiveIndex(List<PermissionRuleVo> ruleVos) {
		int passiveIndex = 0;
		for (int i = 0; i < ruleVos.size(); i++) {
			PermissionRuleVo ruleVo = ruleVos.get(i);
			if (ruleVo.getPassive_type() == 1)
				passiveIndex = i;
		}
		return passiveIndex;
	}
	
	
	/**
	 * Applies a versioned delta from the server to the group and reference tables, in this order:
	 * optional full reload, deletions of groups and members, group upserts, member inserts,
	 * version save, then the permission sync. Any early return (failed call, empty body, non-zero
	 * errcode) leaves the version unchanged and skips the permission sync.
	 */
	private void syncExtGroupNew() {
		JSONObject params = new JSONObject();
		params.put("version", CommonVersionManager.getInstance().getGroupVersion());
		ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(17, params.toJSONString());
		if (resultModel == null || resultModel.getCode() != 0)
			return;
		String result = resultModel.getObject().toString();
		Logger.info("syncExtGroupNew:%s", result);
		if (TextUtils.isEmpty(result))
			return;
		JSONObject jsonObject = JSON.parseObject(result);
		Integer errcode = jsonObject.getInteger("errcode");
		if (errcode == null || errcode != 0)
			return;
		// On a forced reload both versions are reset and both tables are cleared, then the method
		// calls itself to fetch everything again. Returning right after means the version save and
		// permission sync happen only inside the inner call.
		if (Objects.equals(jsonObject.getString("mandatory_reload"), "yes")) {
			CommonVersionManager.getInstance().resetGroupVersion();
			CommonVersionManager.getInstance().resetPermissionVersion();
			AppDatabase.getInstance().getDaoSession().getExtGroupDao().deleteAll();
			AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().deleteAll();
			syncExtGroupNew();
			return;
		}
		if (jsonObject.containsKey("del_ext_group")) {
			JSONObject delGroup = jsonObject.getJSONObject("del_ext_group");
			// Groups listed as modified lose all their references, ready for members to be sent
			// again under ext_group_member. Example: "3,7" gives [3,7], and "5" gives [5]. A
			// non-numeric piece makes Integer.valueOf throw a NumberFormatException, which this
			// method does not catch.
			String moGroupIds = delGroup.getString("modify_group_ids");
			if (!TextUtils.isEmpty(moGroupIds)) {
				List<Integer> groupIds = new ArrayList<>();
				if (moGroupIds.contains(",")) {
					String[] split = moGroupIds.split(",");
					for (String s : split) {
						groupIds.add(Integer.valueOf(s));
					}
				} else {
					groupIds.add(Integer.valueOf(moGroupIds));
				}
				AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().deleteByGroupIds(groupIds);
			}
			// Deleted groups lose their references first and then their group rows.
			String delGroupIds = delGroup.getString("del_group_ids");
			if (!TextUtils.isEmpty(delGroupIds)) {
				List<Integer> groupIds = new ArrayList<>();
				if (delGroupIds.contains(",")) {
					String[] split = delGroupIds.split(",");
					for (String s : split) {
						groupIds.add(Integer.valueOf(s));
					}
				} else {
					groupIds.add(Integer.valueOf(delGroupIds));
				}
				AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().deleteByGroupIds(groupIds);
				AppDatabase.getInstance().getDaoSession().getExtGroupDao().deleteByIds(groupIds);
			}
		}
		// The sets drop duplicate ids. Ext ids are then passed in chunks of 800, and each chunk is
		// sent together with the whole group-id set.
		if (jsonObject.containsKey("del_ext_group_member")) {
			JSONArray jsonArray = jsonObject.getJSONArray("del_ext_group_member");
			Set<Integer> deleteGroupIds = new HashSet<>();
			Set<Integer> delExtIds = new HashSet<>();
			for (Object item : jsonArray) {
				JSONObject delObject = (JSONObject) item;
				int groupId = delObject.getInteger("group_id");
				int extId = delObject.getInteger("ext_id");
				deleteGroupIds.add(groupId);
				delExtIds.add(extId);
			}
			ArrayList<Integer> arrayListExtIds = new ArrayList<>(delExtIds);
			ArrayList<Integer> arrayListGroupIds = new ArrayList<>(deleteGroupIds);
			CopyOnWriteArrayList<List<Integer>> extIds = CollectionUtils.split(arrayListExtIds, 800);
			for (List<Integer> extIdList : extIds) {
				AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().deleteByExtIdsAndGroupIds(extIdList, arrayListGroupIds);
			}
		}
		// member_select of the all type sets type 1, which loadGroups uses to pin the group first.
		// Counts are not set here; syncGroupPermission recounts them at the end.
		if (jsonObject.containsKey("ext_group")) {
			JSONArray jsonArray = jsonObject.getJSONArray("ext_group");
			List<ExtGroupModel> groupRefs = new ArrayList<>();
			for (Object item : jsonArray) {
				JSONObject extGroup = (JSONObject) item;
				int id = extGroup.getInteger("id");
				String name = extGroup.getString("name");
				String select = extGroup.getString("member_select");
				ExtGroupModel extGroupModel = new ExtGroupModel();
				if (Objects.equals(select, ExtGroupModel.MEMBER_SELECT_TYPE_ALL)) {
					extGroupModel.setType(1);
				}
				extGroupModel.setId(id);
				extGroupModel.setName(name);
				// insertOrReplace overwrites the whole row, so the stored visibility is copied
				// onto the new model first to keep it.
				ExtGroupModel storedGroup = AppDatabase.getInstance().getDaoSession().getExtGroupDao().queryById(id);
				if (storedGroup != null) {
					extGroupModel.setVisibility(storedGroup.getVisibility());
				}
				groupRefs.add(extGroupModel);
			}
			replaceGroups(groupRefs);
		}
		if (jsonObject.containsKey("ext_group_member")) {
			JSONArray jsonArray = jsonObject.getJSONArray("ext_group_member");
			List<ExtGroupRefModel> extGroupRefModelList = new ArrayList<>();
			for (Object item : jsonArray) {
				JSONObject group = (JSONObject) item;
				int groupId = group.getInteger("group_id");
				// ext_id is a comma-separated string. Example: group_id 4 with "10,11" yields the
				// references (4,10) and (4,11).
				String extIdsStr = group.getString("ext_id");
				if (extIdsStr.contains(",")) {
					String[] split = extIdsStr.split(",");
					for (String s : split) {
						int extId = Integer.parseInt(s);
						ExtGroupRefModel extGroupRefModel = new ExtGroupRefModel();
						extGroupRefModel.setGroup_id(groupId);
						extGroupRefModel.setExt_id(extId);
						extGroupRefModelList.add(extGroupRefModel);
					}
				} else {
					int extId = Integer.parseInt(extIdsStr);
					ExtGroupRefModel extGroupRefModel = new ExtGroupRefModel();
					extGroupRefModel.setGroup_id(groupId);
					extGroupRefModel.setExt_id(extId);
					extGroupRefModelList.add(extGroupRefModel);
				}
			}
			AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().insertOrReplace(extGroupRefModelList);
		}
		// The version is saved only after every section above has been applied, so the next call
		// asks for changes since this point.
		String version = jsonObject.getString("version");
		CommonVersionManager.getInstance().saveGroupVersion(version);
		syncGroupPermission();
	}
	
	/**
	 * Ascending order by pos, used to sort the permission rules before they are applied.
	 */
	private static int comparePos(PermissionRuleVo rule1, PermissionRuleVo rule2) {
		return rule1.getPos() - rule2.getPos();
	}
	
	
	/**
	 * Full rewrite from the SDK's visible-group string. It returns true when nothing was written
	 * (null string, non-zero errcode, empty list), which tells sync() to skip the change
	 * notification, and false after a rewrite.
	 */
	private boolean syncExtGroupOld() {
		long startTime = System.currentTimeMillis();
		String visibleExtGroup = AppSdk.getPSeriesVisibleExtGroup();
		Logger.debug("syncExtGroupOld costTime:%d", (System.currentTimeMillis() - startTime));
		// The stored groups are loaded up front so they can be removed through saveGroups before
		// the new list is written.
		List<ExtGroupModel> selfGroups = ExtGroupManager.getInstance().loadGroups();
		if (visibleExtGroup == null)
			return true;
		// OrderedField keeps the server's key order while parsing.
		JSONObject visibleExtGroupObj = JSON.parseObject(visibleExtGroup, Feature.OrderedField);
		int errcode = visibleExtGroupObj.getIntValue("errcode");
		if (errcode != 0)
			return true;
		if (visibleExtGroupObj.containsKey("visable_ext_group_list")) {
			String selfGroupsStr = visibleExtGroupObj.getString("visable_ext_group_list");
			List<ExtGroupModel> groups = JSON.parseArray(selfGroupsStr, ExtGroupModel.class);
			if (!CollectionUtils.isNotEmpty(groups))
				return true;
			// saveGroups deletes the given rows, so the old groups and all references are cleared
			// before the new ones are inserted.
			ExtGroupManager.getInstance().saveGroups(selfGroups);
			AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().deleteAll();
			List<ExtGroupRefModel> extGroupRefModelList = new ArrayList<>();
			for (ExtGroupModel group : groups) {
				group.setVisibility(1);
				// Specific groups take their count and references from the listed ids. All-type
				// groups reference every stored extension id. A group with neither member_select
				// value gets no references.
				if (Objects.equals(ExtGroupModel.MEMBER_SELECT_TYPE_SPECIFIC, group.getMember_select())) {
					if (group.getMember_ext_id_list() != null) {
						group.setCount(group.getMember_ext_id_list().size());
						group.setType(0);
						for (int extId : group.getMember_ext_id_list()) {
							ExtGroupRefModel extGroupRefModel = new ExtGroupRefModel();
							extGroupRefModel.setExt_id(extId);
							extGroupRefModel.setGroup_id(group.getId());
							extGroupRefModel.setVisibility(1);
							extGroupRefModelList.add(extGroupRefModel);
						}
					}
				} else if (Objects.equals(ExtGroupModel.MEMBER_SELECT_TYPE_ALL, group.getMember_select())) {
					group.setType(1);
					List<Integer> allExtIds = AppDatabase.getInstance().getDaoSession().getExtensionDao().queryAllIds();
					group.setCount(allExtIds.size());
					//保存分组和成员的关联
					for (int extId : allExtIds) {
						ExtGroupRefModel extGroupRefModel = new ExtGroupRefModel();
						extGroupRefModel.setExt_id(extId);
						extGroupRefModel.setGroup_id(group.getId());
						extGroupRefModel.setVisibility(1);
						extGroupRefModelList.add(extGroupRefModel);
					}
				}
			}
			replaceGroups(groups);
			if (CollectionUtils.isNotEmpty(extGroupRefModelList))
				AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().insertOrReplace(extGroupRefModelList);
			// Every extension's visibility is reset, then set to 1 again for each ext id that any
			// reference holds, in chunks of 998.
			AppDatabase.getInstance().getDaoSession().getExtensionDao().resetVisibility();
			List<Integer> groupIds = AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().queryAllExtIds();
			if (CollectionUtils.isNotEmpty(groupIds)) {
				CopyOnWriteArrayList<List<Integer>> lists = CollectionUtils.split(groupIds, 998);
				for (List<Integer> integers : lists) {
					AppDatabase.getInstance().getDaoSession().getExtensionDao().updateVisibility(1, integers);
				}
			}
		} else {
			// Without the list key, groups and references are cleared and visibility is reset, and
			// the method still returns false so the change is announced.
			ExtGroupManager.getInstance().saveGroups(selfGroups);
			AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().deleteAll();
			AppDatabase.getInstance().getDaoSession().getExtensionDao().resetVisibility();
		}
		return false;
	}
	
	/**
	 * Deletes the given group rows; it does not insert them.
	 */
	public void saveGroups(List<ExtGroupModel> groups) {
		AppDatabase.getInstance().getDaoSession().getExtGroupDao().delete(groups);
	}
	
	/**
	 * Deletes references by id in chunks of 999 so each DAO call gets a bounded list.
	 */
	public void deleteGroupRefs(List<Integer> egrIds) {
		CopyOnWriteArrayList<List<Integer>> splitLists = CollectionUtils.split(egrIds, 999);
		for (List<Integer> splitList : splitLists) {
			AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().deleteByIds(splitList);
		}
	}
	
	/**
	 * Returns all stored groups sorted by the first pinyin letter of their names. Only the first
	 * stored row is checked for type 1; if it is type 1, it is taken out before sorting and put
	 * back at the front. Example: stored [All(type 1), Sales, Admin] returns [All, Admin, Sales].
	 */
	public List<ExtGroupModel> loadGroups() {
		List<ExtGroupModel> extGroupModels = AppDatabase.getInstance().getDaoSession().getExtGroupDao().queryAll();
		if (CollectionUtils.isNotEmpty(extGroupModels)) {
			ExtGroupModel extGroupModel = extGroupModels.get(0);
			if (extGroupModel.getType() == 1) {
				extGroupModels.remove(extGroupModel);
			}
			for (ExtGroupModel extensionModel : extGroupModels) {
				PinyinModel pinyinModel = PinyinHelper.getInstance().parse(extensionModel.getName());
				extensionModel.setPinyinModel(pinyinModel);
				String pinyinStr = pinyinModel.getFirstLetter();
				extensionModel.setSortLetters(pinyinStr);
			}
			// 根据a-z进行排序
			Collections.sort(extGroupModels, new ExtensionModelComparator());
			if (extGroupModel.getType() == 1) {
				extGroupModels.add(0, extGroupModel);
			}
		}
		return extGroupModels;
	}
	
	/**
	 * id -2 returns null. id -1 returns the synthetic favorites group only when isFavorite is
	 * true; otherwise it is looked up like any id. An id with no stored row falls back to the
	 * first loaded group and records it through setSelectedGroup, persisted when isSave is true
	 * and in memory otherwise. With no groups at all it returns null.
	 */
	public ExtGroupModel getGroupOrDefault(int id, boolean isSave, boolean isFavorite) {
		if (id == -2)
			return null;
		if (id == -1 && isFavorite) {
			ExtGroupModel extGroupModel = new ExtGroupModel();
			extGroupModel.setId(-1);
			extGroupModel.setName(App.getInstance().getAppContext().getString(R.string.contacts_extension_favorite));
			extGroupModel.setCount(FavoriteManager.getInstance().getFavoriteCount());
			return extGroupModel;
		}
		ExtGroupModel groupModel = AppDatabase.getInstance().getDaoSession().getExtGroupDao().queryById(id);
		if (groupModel == null) {
			List<ExtGroupModel> group = loadGroups();
			if (!CollectionUtils.isNotEmpty(group))
				return null;
			groupModel = group.get(0);
			setSelectedGroup(groupModel.getId(), isSave);
		}
		return groupModel;
	}
	
	/**
	 * Reads member ext ids straight from the reference table, with no visibility filtering done
	 * here.
	 */
	public List<Integer> getGroupExtIds(int groupId) {
		return AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().queryExtIdsByGroupId(groupId);
	}
	
	/**
	 * Favorites (-1) come from FavoriteManager. Other groups have their ext ids read from the
	 * group DAO and the extensions loaded in chunks of 998. A group with no ids returns an empty
	 * list early, unsorted.
	 */
	public List<ExtensionModel> getExtensionsOfGroup(int groupId) {
		List<ExtensionModel> extensionModels = new ArrayList<>();
		if (groupId == -1) {
			extensionModels = FavoriteManager.getInstance().loadExtensions();
		} else {
			List<Integer> propIds = AppDatabase.getInstance().getDaoSession().getExtGroupDao().queryExtIds(groupId);
			if (!CollectionUtils.isNotEmpty(propIds))
				return extensionModels;
			CopyOnWriteArrayList<List<Integer>> splitLists = CollectionUtils.split(propIds, 998);
			for (List<Integer> splitList : splitLists) {
				extensionModels.addAll(AppDatabase.getInstance().getDaoSession().getExtensionDao().queryByIds(splitList));
			}
		}
		if (CollectionUtils.isNotEmpty(extensionModels)) {
			for (ExtensionModel extensionModel : extensionModels) {
				// Pinyin data must be filled in before sorting, and buildSortModels also reads it
				// for section letters.
				ExtensionManager.getInstance().initPinyinModel(extensionModel);
			}
		}
		ExtensionManager.getInstance().sortExtensions(extensionModels);
		return extensionModels;
	}
	
	/**
	 * Falls back to the first loaded group when unset and keeps that choice in memory only; it
	 * returns -2 when there are no groups.
	 */
	public int getSelectedGroupId() {
		if (selectedGroupId == -2) {
			List<ExtGroupModel> groups = loadGroups();
			if (!CollectionUtils.isNotEmpty(groups))
				return -2;
			setSelectedGroupId(groups.get(0).getId());
		}
		return selectedGroupId;
	}
	
	/**
	 * Returns null when logged out. The P-series path reads the persisted selection, and the other
	 * path reads the in-memory id with isSave false.
	 */
	public ExtGroupModel getSelectedGroup(boolean isPSeries, boolean isFavorite) {
		if (LoginManager.getInstance().isLoggedIn()) {
			if (isPSeries)
				return resolveSelectedGroup();
			return getGroupOrDefault(getSelectedGroupId(), false, isFavorite);
		}
		return null;
	}
	
	
	/**
	 * 构建通讯录选择分组列表
	 */
	public List<AlphaListItem> buildSortModels(int sortFlag, ExtGroupModel selectedGroup) {
		long startTime = System.currentTimeMillis();
		List<ExtensionModel> extensionModels = getExtensionsOfGroup(selectedGroup.getId());
		List<AlphaListItem> sortModels = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(extensionModels)) {
			int orderSize = extensionModels.size();
			String lastSortLetters = null;
			for (int i = 0; i <= orderSize - 1; i++) {
				ExtensionModel extensionModel = extensionModels.get(i);
				AlphaListItem item = new AlphaListItem();
				item.setName(extensionModel.getName());
				item.setFlag(sortFlag);
				item.setPinyinModel(extensionModel.getPinyinModel());
				item.setSortLetters(extensionModel.getSortLetters());
				item.setExtension(extensionModel);

				// Section flags come from comparing each item's letter with the previous one.
				// Example: letters A, A, B mark item 0 and item 2 as first, and item 1 as last. An
				// item with an empty letter leaves lastSortLetters empty, so the next item starts
				// a section without the previous one being marked last.
				if (TextUtils.isEmpty(lastSortLetters)) {
					item.setFirstInSection(true);
					lastSortLetters = extensionModel.getSortLetters();
				} else {
					if (!Objects.equals(lastSortLetters, extensionModel.getSortLetters())) {
						lastSortLetters = extensionModel.getSortLetters();
						item.setFirstInSection(true);
						sortModels.get(sortModels.size() - 1).setLastInSection(true);
					}
				}
				sortModels.add(item);
			}
			AppManager.selectLastItem(sortModels);
			Logger.info("getSortModels() end 耗时时间:%d", System.currentTimeMillis() - startTime);
		}
		return sortModels;
	}
	
	/**
	 * 构建通讯录选择分组列表
	 */
	public List<AlphaListItem> buildModels(ExtGroupModel selectedGroup) {
		if (selectedGroup == null)
			return new ArrayList<>();
		if (selectedGroup.getId() == -1)
			return FavoriteManager.getInstance().buildContactItems(0);
		return buildSortModels(0, selectedGroup);
	}
	
	public List<AlphaListItem> getSortModels2(boolean isPSeries, boolean isFavorite) {
		return buildModels(getSelectedGroup(isPSeries, isFavorite));
	}
	
	/**
	 * insertOrReplace overwrites rows whose ids already exist and adds the rest.
	 */
	public void replaceGroups(List<ExtGroupModel> groups) {
		AppDatabase.getInstance().getDaoSession().getExtGroupDao().insertOrReplace(groups);
	}
	
	public boolean hasGroups() {
		List<ExtGroupModel> groups = loadGroups();
		return CollectionUtils.isNotEmpty(groups);
	}
	
	/**
	 * isSave writes only the persisted config row (created if missing) and leaves the in-memory
	 * field untouched; otherwise only the in-memory field changes. The two paths in
	 * getSelectedGroup therefore see different stores.
	 */
	public void setSelectedGroup(int groupId, boolean isSave) {
		if (isSave) {
			GeneralConfigVo generalConfigVo = AppDatabase.getInstance().getDaoSession().getGeneralConfigDao().query();
			if (generalConfigVo == null) {
				GeneralConfigVo configVo = new GeneralConfigVo();
				configVo.setExtGroupSelect(groupId);
				AppDatabase.getInstance().getDaoSession().getGeneralConfigDao().insert(configVo);
			} else {
				generalConfigVo.setExtGroupSelect(groupId);
				AppDatabase.getInstance().getDaoSession().getGeneralConfigDao().update(generalConfigVo);
			}
		} else
			setSelectedGroupId(groupId);
	}
	
	public void setSelectedGroupId(int selectedGroupId) {
		this.selectedGroupId = selectedGroupId;
	}
	
	/**
	 * The new path always posts change 3, even when syncExtGroupNew returned early. The old path
	 * posts only when it returns false.
	 */
	public void sync() {
		if (LoginManager.getInstance().supportsNewExtGroup()) {
			syncExtGroupNew();
		} else {
			if (syncExtGroupOld())
				return;
		}
		ExtensionManager.getInstance().postExtensionChange(3);
	}
	
	/**
	 * Fetches visibility rules for the logged-in extension and rewrites the visibility flags on
	 * extensions, groups and references. It returns without saving the version when the call
	 * fails, errcode is non-zero or is_change is not 1.
	 */
	public void syncGroupPermission() {
		JSONObject params = new JSONObject();
		params.put("ext_id", ExtensionManager.getInstance().getLoginExtension().getExtId());
		params.put("deal_type", 0);
		params.put("permission_version", CommonVersionManager.getInstance().getPermissionVersion());
		ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(18, params.toJSONString());
		if (resultModel == null || resultModel.getCode() != 0)
			return;
		String result = resultModel.getObject().toString();
		Logger.info("syncGroupPermission:%s", result);
		if (TextUtils.isEmpty(result))
			return;
		JSONObject jsonObject = JSON.parseObject(result);
		Integer errcode = jsonObject.getInteger("errcode");
		if (errcode == null || errcode != 0)
			return;
		boolean update = jsonObject.getInteger("is_change") == 1;
		if (!update)
			return;
		
		// No rule list means everything is hidden.
		if (!jsonObject.containsKey("internal_list")) {
			AppDatabase.getInstance().getDaoSession().getExtensionDao().updateAllVisibility(0);
			AppDatabase.getInstance().getDaoSession().getExtGroupDao().updateAllVisibility(0);
			AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().updateAllVisibility(0);
		} else {
			// Rules are applied in pos order starting at the last rule with passive_type 1. That
			// rule sets every row, so the rules before it would be overwritten anyway. When no
			// such rule exists, everything is first hidden and the loop starts at 0; isEmpty is
			// checked first so get is never called on an empty list.
			List<PermissionRuleVo> rules = jsonObject.getJSONArray("internal_list").toJavaList(PermissionRuleVo.class);
			Collections.sort(rules, (rule1, rule2) -> comparePos(rule1, rule2));
			
			int passiveIndex = findPassiveIndex(rules);
			if (rules.isEmpty() || rules.get(passiveIndex).getPassive_type() != 1) {
				AppDatabase.getInstance().getDaoSession().getExtensionDao().updateAllVisibility(0);
				AppDatabase.getInstance().getDaoSession().getExtGroupDao().updateAllVisibility(0);
				AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().updateAllVisibility(0);
			}
			for (int i = passiveIndex; i < rules.size(); i++) {
				PermissionRuleVo ruleVo = rules.get(i);
				// select_type 1 shows and any other value hides. Example: select_type 2 gives 0.
				int selectType = ruleVo.getSelect_type() == 1 ? 1 : 0;
				if (ruleVo.getPassive_type() == 1) {
					AppDatabase.getInstance().getDaoSession().getExtensionDao().updateAllVisibility(selectType);
					AppDatabase.getInstance().getDaoSession().getExtGroupDao().updateAllVisibility(selectType);
					AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().updateAllVisibility(selectType);
				} else {
					List<Passive_list> passive_list = ruleVo.getPassive_list();
					if (!CollectionUtils.isNotEmpty(passive_list))
						continue;
					Set<Integer> groupIds = new HashSet<>();
					Set<Integer> extIds = new HashSet<>();
					Set<Integer> nExtIds = new HashSet<>();
					// Entries marked "g" carry group ids and entries marked "e" carry ext ids;
					// other markers are ignored.
					for (Passive_list passive1 : passive_list) {
						if (Objects.equals(passive1.getT(), "g"))
							groupIds.add(passive1.getV());
						else if (Objects.equals(passive1.getT(), "e"))
							extIds.add(passive1.getV());
					}
					if (groupIds.size() > 0) {
						ArrayList<Integer> arrayList = new ArrayList<>(groupIds);
						CopyOnWriteArrayList<List<Integer>> splitGroupIds = CollectionUtils.split(arrayList, 998);
						for (List<Integer> splitGroupId : splitGroupIds) {
							AppDatabase.getInstance().getDaoSession().getExtGroupDao().updateVisibility(selectType, splitGroupId);
							AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().updateVisibilityByGroupIds(selectType, splitGroupId);
						}
					}
					if (extIds.size() > 0) {
						CopyOnWriteArrayList<List<Integer>> splitExtIds = CollectionUtils.split(new ArrayList<>(extIds), 998);
						for (List<Integer> splitExtId : splitExtIds) {
							AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().updateVisibilityByExtIds(selectType, splitExtId);
							// nExtIds collects the group ids of the groups that contain the
							// affected extensions.
							List<Integer> groupList = AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().queryGroupIdsByExtIds(splitExtId);
							if (CollectionUtils.isNotEmpty(groupList)) {
								nExtIds.addAll(groupList);
							}
						}
					}
					if (nExtIds.size() > 0) {
						List<Integer> extIdList = new ArrayList<>();
						// When hiding, a group is skipped if countByGroupId returns more than zero
						// for it, so only groups with a zero count are passed to
						// updateVisibilityByMembers.
						if (selectType == 0) {
							for (Integer extId : nExtIds) {
								int integer = AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().countByGroupId(extId);
								if (integer > 0)
									continue;
								extIdList.add(extId);
							}
						} else {
							extIdList = new ArrayList<>(nExtIds);
						}
						CopyOnWriteArrayList<List<Integer>> splitExtIdList = CollectionUtils.split(extIdList, 998);
						for (List<Integer> list : splitExtIdList) {
							AppDatabase.getInstance().getDaoSession().getExtGroupDao().updateVisibilityByMembers(selectType, list);
						}
					}
				}
			}
			// Extension visibility is rebuilt from the references: all are reset, then each ext id
			// returned by queryVisibleExtIds is set to 1, in chunks of 998.
			AppDatabase.getInstance().getDaoSession().getExtensionDao().resetVisibility();
			CopyOnWriteArrayList<List<Integer>> extIdList = CollectionUtils.split(AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().queryVisibleExtIds(), 998);
			for (List<Integer> extIds : extIdList) {
				AppDatabase.getInstance().getDaoSession().getExtensionDao().updateVisibility(1, extIds);
			}
		}
		// The version is saved only after the rules are applied. Group counts are then recomputed
		// from the reference table, because the delta sync does not set them.
		int last_version = jsonObject.getInteger("last_version");
		CommonVersionManager.getInstance().savePermissionVersion(last_version);
		// 更新分组分机数量
		List<ExtGroupModel> extGroupModelList = loadGroups();
		if (CollectionUtils.isNotEmpty(extGroupModelList)) {
			for (ExtGroupModel extGroupModel : extGroupModelList) {
				extGroupModel.setCount(AppDatabase.getInstance().getDaoSession().getExtGroupRefDao().countByGroupId(extGroupModel.getId()));
			}
			AppDatabase.getInstance().getDaoSession().getExtGroupDao().update(extGroupModelList);
		}
		// The call log sync and change notification 1 run only when the rules actually changed.
		CallLogManager.getInstance().syncCdr();
		ExtensionManager.getInstance().postExtensionChange(1);
	}
}
