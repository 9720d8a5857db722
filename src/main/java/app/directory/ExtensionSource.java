/*
 * Supplies the extension directory: it pulls extension details and presence statuses from the
 * native SDK as JSON, maps each entry into ExtensionModel or ExtensionStatusModel objects, and
 * hands them to ExtensionManager or to the inherited status sync for storage. It also turns the
 * stored extension list into alphabet-sectioned AlphaListItem rows for list screens, and passes
 * filtered lists straight through from ExtGroupManager. Both sync methods return early unless a
 * user is logged in, the SDK call succeeded, the payload is non-empty and its errcode is 0.
 * Callers reach the shared object through getInstance.
 */
package app.directory;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.login.CallLogManager;
import app.login.CommonVersionManager;
import app.login.LoginManager;
import app.support.AppManager;

import log.Logger;

import com.jaltalin.linkus.libs.utils.LoginStateManager;

public class ExtensionSource extends ExtensionStatusSyncBase {

    /**
     * Single shared object; volatile so the double-checked locking in getInstance never hands
     * another thread a reference to a half-built instance.
     */
    private static volatile ExtensionSource instance;

    /**
     * Maps each JSON object of an ext_contact_list into an ExtensionModel, keeping the server's
     * order and count. Missing string keys become null and missing integer keys become 0 through
     * fastjson's getString and getIntValue.
     */
    private List<ExtensionModel> parseExtensions(JSONArray jSonArray) {
        List<ExtensionModel> extensions = new ArrayList<>(jSonArray.size());
        // The display-name format is read once for the whole batch, so every entry parsed in one
        // call uses the same format.
        String NAME_FMT = LoginManager.getInstance().getNameDisplayFormat();
        for (JSONObject jSonObject : (Iterable<JSONObject>) (Iterable) jSonArray) {
            ExtensionModel extension = new ExtensionModel();

            String fristName = jSonObject.getString("first_name");
            String lastName = jSonObject.getString("last_name");
            // The shown name is composed from first and last name according to that format, not
            // taken from the payload.
            String extNum = ExtensionManager.getInstance().buildDisplayName(NAME_FMT, fristName, lastName);

            extension.setFirstName(fristName);
            extension.setLastName(lastName);
            extension.setName(extNum);
            extension.setExtension(jSonObject.getString("ext_num"));
            extension.setExtId(jSonObject.getIntValue("ext_id"));
            extension.setCallerid(jSonObject.getString("caller_id"));
            extension.setPhotoUri(jSonObject.getString("photo"));// 头像id
            extension.setOssphotoaddr(jSonObject.getString("oss_photo"));// oss头像地址
            extension.setPresenceInfo(jSonObject.getString("presence_information"));
            extension.setPhotoVersion(jSonObject.getIntValue("photo_sync_version"));// 头像版本号
            extension.setEmail(jSonObject.getString("email_addr"));
            extension.setMobile(jSonObject.getString("mobile_number"));
            extension.setImId(jSonObject.getString("im_id"));
            extension.setTitle(jSonObject.getString("title"));

            extensions.add(extension);
        }
        return extensions;
    }

    /**
     * 解析分机状态
     */
    private List<ExtensionStatusModel> parseExtensionStatuses(JSONArray jSonArray) {
        List<ExtensionStatusModel> extStatus = new ArrayList<>(jSonArray.size());
        for (JSONObject jSonObject : (Iterable<JSONObject>) (Iterable) jSonArray) {
            ExtensionStatusModel extensionStatus = new ExtensionStatusModel();

            String extension = jSonObject.getString("ext_num");
            if (TextUtils.isEmpty(extension)) {// 过滤分机号码为空的数据
                continue;
            }
            extensionStatus.setExtension(extension);
            extensionStatus.setExtId(jSonObject.getIntValue("ext_id"));
            extensionStatus.setPresenceId(jSonObject.getString("presence_status"));
            // A missing status key yields 0 through getIntValue.
            extensionStatus.setStatus(jSonObject.getIntValue("status"));

            extStatus.add(extensionStatus);
        }
        return extStatus;
    }

    /**
     * Double-checked lazy creation: the unlocked check skips the class lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static ExtensionSource getInstance() {
        if (null == instance) {
            synchronized (ExtensionSource.class) {
                if (null == instance) {
                    instance = new ExtensionSource();
                }
            }
        }

        return instance;
    }

    /**
     * Builds one row per extension from ExtensionManager.getAllExtensions(true), in that list's
     * order, and flags the first row of every run of equal sort letters; the row just before a new
     * run is flagged as the previous run's last. For letters A, A, B the rows get first on index
     * 0, last on index 1 and first on index 2.
     */
    @Override
    public List<AlphaListItem> getSections() {
        Logger.info("getAllVisibleSortModelList() start");
        long startTime = System.currentTimeMillis();
        List<AlphaListItem> extensions = new ArrayList<>();
        List<ExtensionModel> extensionList = ExtensionManager.getInstance().getAllExtensions(true);
        if (CollectionUtils.isNotEmpty(extensionList)) {
            int count = extensionList.size();
            String sortLetters = null;
            for (int i = 0; i < count; i++) {
                ExtensionModel extensionModel = extensionList.get(i);

                AlphaListItem alphaListItem = new AlphaListItem();
                alphaListItem.setName(extensionModel.getName());
                alphaListItem.setType(14);
                alphaListItem.setPinyinModel(extensionModel.getPinyinModel());
                alphaListItem.setSortLetters(extensionModel.getSortLetters());
                alphaListItem.setData(extensionModel);

                if (TextUtils.isEmpty(sortLetters)) {
                    alphaListItem.setFirst(true);
                    sortLetters = alphaListItem.getSortLetters();
                } else {
                    if (!Objects.equals(sortLetters, extensionModel.getSortLetters())) {
                        alphaListItem.setFirst(true);

                        // The previous row is closed only when a new group starts, so the very
                        // last row is never flagged by this loop and is left to
                        // AppManager.selectLastItem below.
                        extensions.get(extensions.size() - 1).setLast(true);
                        sortLetters = extensionModel.getSortLetters();
                    }
                }

                extensions.add(alphaListItem);
            }
        }

        AppManager.selectLastItem(extensions);
        Logger.info("getAllVisibleSortModelList() end 耗时时间:%d", (System.currentTimeMillis() - startTime));

        return extensions;
    }


    /**
     * Filtering by the current user and by IM privacy is done entirely by
     * ExtGroupManager.getSortModels2; this source adds nothing to it.
     */
    @Override
    public List<AlphaListItem> getFilteredSections(boolean showMe, boolean showImPrivacy) {
        return ExtGroupManager.getInstance().getSortModels2(showMe, showImPrivacy);
    }

    /**
     * Sends the stored extension version to the SDK, parses ext_contact_list and passes the models
     * with max_linkus_sync_version to ExtensionManager.handleExtensionDetails.
     */
    @Override
    public void syncExtensionDetail() {
        if (!LoginStateManager.isLoggedIn()) {
            return;
        }

        int extVersion = CommonVersionManager.getInstance().getExtVersion();
        // If a sync has happened before but the logged-in extension still has no caller id, both
        // the extension and the permission versions are reset and 0 is sent instead, so the
        // details are pulled again from the start.
        if (extVersion > 0 && TextUtils.isEmpty(ExtensionManager.getInstance().getLoginExtension().getCallerid())) {
            Logger.info("callerId为空，升级后重新拉取分机详情");
            CommonVersionManager.getInstance().resetExtVersion();
            CommonVersionManager.getInstance().resetPermissionVersion();
            extVersion = 0;
        }

        ResultModel resultModel = AppSdk.getExtensionDetailBlock(extVersion);
        // A null result or a non-zero code ends the sync without touching stored data.
        if (resultModel == null || resultModel.getCode() != 0) {
            return;
        }

        String json = resultModel.getObject().toString();
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JSONObject root = JSON.parseObject(json);
        int errcode = root.getIntValue("errcode");
        int totalNumber = root.getIntValue("total_number");

        /**
         * 当成功但是ext_contact_list为空，需要同步通话记录
         */
        if (errcode != 0) {
            return;
        }

        if (!(root.containsKey("ext_contact_list") && totalNumber > 0)) {
            CallLogManager.getInstance().syncCdr();
            return;
        }

        JSONArray jSonArray_detail = root.getJSONArray("ext_contact_list");
        int max_linkus_sync_version = root.getIntValue("max_linkus_sync_version");
        totalNumber = root.getIntValue("total_number");

        // The list may be present yet empty; then nothing is stored and, unlike the branch above,
        // no call-record sync runs.
        if (CollectionUtils.isNotEmpty(jSonArray_detail)) {
            List<ExtensionModel> extensionModels = parseExtensions(jSonArray_detail);
            ExtensionManager.getInstance().handleExtensionDetails(extensionModels, max_linkus_sync_version, true);
        }
    }

    /**
     * Fetches the presence status of the extensions through the SDK and feeds the parsed list to
     * the inherited syncExtensionStatus(list, true), with the same early exits as
     * syncExtensionDetail.
     */
    @Override
    public void syncExtensionStatus() {
        if (!LoginStateManager.isLoggedIn()) {
            return;
        }

        ResultModel resultModel = AppSdk.getExtensionStatusBlock();
        if (resultModel == null || resultModel.getCode() != 0) {
            return;
        }

        String json = resultModel.getObject().toString();
        Logger.debug("syncExtensionStatus:%s", json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        JSONObject root = JSON.parseObject(json);
        Integer errcode = root.getIntValue("errcode");
        if (errcode == null || errcode != 0) {
            return;
        }

        int jsonTotal = root.getIntValue("total_number");
        boolean containsExtStatusList = root.containsKey("ext_status_list");
        // Both a positive total_number and the ext_status_list key are required; otherwise no
        // status is updated.
        if (!(jsonTotal > 0 && containsExtStatusList)) {
            return;
        }

        JSONArray jSonArray_detail = root.getJSONArray("ext_status_list");
        if (CollectionUtils.isNotEmpty(jSonArray_detail)) {
            List<ExtensionStatusModel> extensionStatuses = parseExtensionStatuses(jSonArray_detail);
            syncExtensionStatus(extensionStatuses, true);
        }
    }

}
