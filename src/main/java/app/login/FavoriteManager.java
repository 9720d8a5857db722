/*
 * Manages the login user's favourite extensions. Server changes and full syncs go through the
 * SDK's commonJniOperateBlock with a JSON map of the login extension id and member type 0. The
 * local extension table holds the favourite flags that getFavoriteCount, loadExtensions and
 * buildContactItems read. syncFavorites replaces those flags with the server list. addFavorite and
 * deleteFavorite only report the server result and leave the table unchanged, while
 * updateFavoriteState writes one flag directly.
 */
package app.login;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.db.AppDatabase;
import app.directory.ExtGroupManager;
import app.directory.ExtensionManager;
import log.Logger;
import app.selection.SelectedManager;
import app.support.AppManager;

public class FavoriteManager {
    /**
     * Created lazily; volatile so the double-checked locking in getInstance publishes a fully
     * built object.
     */
    private static volatile FavoriteManager instance;

    /**
     * The outer check skips the lock once created; the inner one stops two threads that both saw
     * null from each creating one.
     */
    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }

    //单个增删
    public boolean addFavorite(ExtensionModel extension) {
        // Sends the single extension id inside member_list and returns true only when the SDK code
        // is 0.
        Map<String, Object> map = new HashMap<>();
        map.put("ext_id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        map.put("member_type", 0);

        List<Integer> extIds = new ArrayList<>();
        extIds.add(extension.getExtId());
        map.put("member_list", extIds);

        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(13, JSON.toJSONString(map));
        Logger.debug("addFavorite json:%s, result:%d", JSON.toJSONString(map), resultModel.getCode());
        return resultModel.getCode() == 0;
    }

    public boolean deleteFavorite(ExtensionModel extension) {
        Map<String, Object> map = new HashMap<>();
        map.put("ext_id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        map.put("member_type", 0);
        // Removal names one member_id rather than a list.
        map.put("member_id", extension.getExtId());

        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(14, JSON.toJSONString(map));
        Logger.debug("deleteFavorite json:%s, result:%d", JSON.toJSONString(map), resultModel.getCode());
        return resultModel.getCode() == 0;
    }

    public int getFavoriteCount() {
        return AppDatabase.getInstance().getDatabase().extensionDao().getFavoriteCount();
    }

    public List<ExtensionModel> loadExtensions() {
        return AppDatabase.getInstance().getDatabase().extensionDao().getFavorites();
    }

    /**
     * Builds list rows for favourites in ExtensionManager's sort order. A row gets a header when
     * its sort letters differ from the previous row's, and that previous row then gets a divider.
     * Letters A, A, B give headers on rows 0 and 2 and a divider on row 1. filterMode 1 takes
     * locked and selected state from SelectedManager, and 2 from ImGroupManager when it has
     * defaults or a cache. Other values leave rows unlocked and unselected.
     */
    public List<AlphaListItem> buildContactItems(int filterMode) {
        List<AlphaListItem> items = new ArrayList<>();
        List<ExtensionModel> list = loadExtensions();
        ExtensionManager.getInstance().sortExtensions(list);

        if (CollectionUtils.isNotEmpty(list)) {
            int size = list.size();
            String lastSortLetters = null;
            for (int i = 0; i < size; i++) {
                ExtensionModel extensionModel = list.get(i);

                AlphaListItem item = new AlphaListItem();
                item.setName(extensionModel.getName());
                item.setType(0);
                item.setPinyinModel(extensionModel.getPinyinModel());
                item.setSortLetters(extensionModel.getSortLetters());
                item.setData(extensionModel);
                item.setSelected(false);
                item.setLocked(false);

                //现在显示头部，将上一个位置标记为显示分割线
                if (TextUtils.isEmpty(lastSortLetters)) {
                    item.setShowHeader(true);
                    lastSortLetters = extensionModel.getSortLetters();
                    //显示头部
                } else if (!Objects.equals(lastSortLetters, extensionModel.getSortLetters())) {
                    lastSortLetters = extensionModel.getSortLetters();
                    //显示头部
                    item.setShowHeader(true);
                    items.get(items.size() - 1).setShowDivider(true);
                }

                if (filterMode == 1) {
                    item.setLocked(SelectedManager.getInstance().isConferenceMember(item));
                    item.setSelected(SelectedManager.getInstance().containsSelected(item));
                } else if (filterMode == 2) {
                    if (ImGroupManager.getInstance().isHaveDefault()) {
                        item.setLocked(ImGroupManager.getInstance().isExtDefault(extensionModel));
                    }
                    if (ImGroupManager.getInstance().isHaveCache()) {
                        item.setSelected(ImGroupManager.getInstance().isExtCached(extensionModel));
                    }
                }

                items.add(item);
            }
            AppManager.selectLastItem(items);
        }

        return items;
    }

    /**
     * 获取我的收藏extIds
     */
    public void syncFavorites() {
        // Fetches the server's favourite ids. When errcode is 0, it clears every local favourite
        // flag before setting the listed ones, so a missing or empty member_list leaves none. If
        // no favourite then remains and the saved group selection is -1, selection moves to the
        // first extension group. A nonzero SDK code or empty body returns with the database
        // untouched.
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();

        Map<String, Object> map = new HashMap<>();
        map.put("ext_id", extensionModel.getExtId());
        map.put("member_type", 0);

        ResultModel result = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(12, JSON.toJSONString(map));
        String object;
        if (result.getCode() == 0) {
            object = result.getObject().toString();
            Logger.debug("syncFavorite:%s", object);
            if (!TextUtils.isEmpty(object)) {
                JSONObject jsonObject = JSON.parseObject(object);
                if (jsonObject.getIntValue("errcode") == 0) {
                    AppDatabase.getInstance().getDatabase().extensionDao().clearFavorites();
                    if (jsonObject.containsKey("member_list")) {
                        JSONArray array = jsonObject.getJSONArray("member_list");
                        if (CollectionUtils.isNotEmpty(array)) {
                            List<Integer> list = array.toJavaList(Integer.class);
                            AppDatabase.getInstance().getDatabase().extensionDao().setFavorites(list);

                            ExtensionManager.getInstance().postExtensionChange(5);
                        }
                    }

                    // Extension change 5 is posted here as well, so the zero-favourite case is
                    // announced even when no list was set.
                    if (getFavoriteCount() == 0) {
                        GeneralConfigVo configVo = AppDatabase.getInstance().getDatabase().generalConfigDao().get();

                        if (configVo != null && configVo.getExtGroupSelect() == -1) {
                            //将extGroupSelect改为第一个
                            List<ExtGroupModel> groupModels = ExtGroupManager.getInstance().loadGroups();
                            if (CollectionUtils.isNotEmpty(groupModels)) {
                                configVo.setExtGroupSelect(groupModels.get(0).getId());
                                AppDatabase.getInstance().getDatabase().generalConfigDao().update(configVo);
                            }
                        }
                        ExtensionManager.getInstance().postExtensionChange(5);
                    }
                }
            }
        }
    }

    /**
     * 更新收藏状态
     */
    public void updateFavoriteState(int id, boolean isFavorite) {
        // Writes one row's flag by id, without any SDK call.
        AppDatabase.getInstance().getDatabase().extensionDao().updateFavorite(id, isFavorite);
    }
}
