/*
 * Pulls the full extension list and all statuses from the SDK as JSON, turns each entry into a
 * model, and hands the batch to ExtensionManager or to the inherited status merge. Both syncs
 * return without changes when logged out, when the reply is empty, when its errcode is not 0 or
 * when its list is empty, so stored data is kept rather than cleared. parseOk is the shared gate
 * for both replies.
 */
package app.directory;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginManager;
import log.Logger;

/**
 * Extension source for S-series servers (servers without the P-series sync API). The list comes
 * whole from getAllExtDetailBlockByJson and the statuses from firstGetAllExtStatusBlock; sections
 * are built as for the P-series source.
 */
public class SSeriesExtensionSource extends ExtensionSource {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SSeriesExtensionSource instance;

    public static SSeriesExtensionSource getInstance() {
        if (instance == null) {
            synchronized (SSeriesExtensionSource.class) {
                // The second check under the lock keeps two threads that both passed the first
                // check from each making an instance.
                if (instance == null) {
                    instance = new SSeriesExtensionSource();
                }
            }
        }
        return instance;
    }

    @Override
    public void syncExtensionDetail() {
        if (!LoginStateManager.isLoggedIn()) {
            return;
        }
        JSONObject root = parseOk(AppSdk.getAllExtDetailBlockByJson(0));
        if (root == null) {
            return;
        }
        JSONArray array = root.getJSONArray("ext_contact_list");
        // A missing or empty list leaves the stored extensions as they are instead of emptying
        // them.
        if (CollectionUtils.isNotEmpty(array)) {
            // Read once before the loop so every name in the batch uses the same format.
            String nameFormat = LoginManager.getInstance().getNameDisplayFormat();
            List<ExtensionModel> extensions = new ArrayList<>(array.size());
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                ExtensionModel extension = new ExtensionModel();
                String firstName = object.getString("first_name");
                String lastName = object.getString("last_name");
                extension.setFirstName(firstName);
                extension.setLastName(lastName);
                // The display name is built from first and last name in that format, so it need
                // not equal either stored part.
                extension.setName(ExtensionManager.getInstance().buildDisplayName(nameFormat, firstName, lastName));
                extension.setExtension(object.getString("ext_num"));
                // getIntValue gives 0 when ext_id is absent, so such entries all carry id 0.
                extension.setExtId(object.getIntValue("ext_id"));
                extension.setCallerid(object.getString("caller_id"));
                extension.setPhotoUri(object.getString("photo"));
                extension.setPresenceInfo(object.getString("presence_information"));
                extension.setPhotoVersion(object.getIntValue("photo_sync_version"));
                extension.setEmail(object.getString("email_addr"));
                extension.setMobile(object.getString("mobile_number"));
                extension.setTitle(object.getString("title"));
                extensions.add(extension);
            }
            // The whole list goes over in one call together with max_linkus_sync_version, which
            // reads as 0 when the reply lacks it.
            ExtensionManager.getInstance().handleExtensionDetails(extensions, root.getIntValue("max_linkus_sync_version"), false);
        }
    }

    /**
     * Fetches every extension's status and merges it into the stored list.
     */
    @Override
    public void syncExtensionStatus() {
        if (!LoginStateManager.isLoggedIn()) {
            return;
        }
        JSONObject root = parseOk(AppSdk.firstGetAllExtStatusBlock());
        if (root == null) {
            return;
        }
        JSONArray array = root.getJSONArray("ext_status_list");
        if (CollectionUtils.isNotEmpty(array)) {
            List<ExtensionStatusModel> statuses = new ArrayList<>(array.size());
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                String extension = object.getString("ext_num");
                // Entries without ext_num are dropped, so statuses can hold fewer entries than the
                // array.
                if (TextUtils.isEmpty(extension)) {
                    continue;
                }
                ExtensionStatusModel status = new ExtensionStatusModel();
                status.setExtension(extension);
                status.setExtId(object.getIntValue("ext_id"));
                status.setPresenceId(object.getString("presence_status"));
                status.setStatus(object.getIntValue("status"));
                statuses.add(status);
            }
            // The inherited overload merges these statuses into the stored extensions.
            syncExtensionStatus(statuses, false);
        }
    }

    /** The reply's JSON object when it parses and its errcode is 0, else null. */
    private JSONObject parseOk(String json) {
        Logger.debug("SSeriesExtensionSource reply:%s", json);
        // An empty reply counts as a failure, the same as a nonzero errcode.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject root = JSON.parseObject(json);
        // A reply with no errcode key reads as 0 and so is accepted.
        return root.getIntValue("errcode") == 0 ? root : null;
    }
}
