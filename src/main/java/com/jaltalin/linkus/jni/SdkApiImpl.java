/*
 * Wraps SDK calls from the static AppSdk and AppSdk2 classes behind guard checks and returns
 * either their ResultModel or a locally built error model. A failed guard returns code -9001000
 * (no network) or -9002000 (not logged in) with a null object, and in that case no SDK call is
 * made. checkNetwork tests only network availability. checkConnect also requires
 * LoginStateManager.isRealLoggedIn, while the conference methods inline the network test and use
 * isLoggedIn instead. Voicemail results are post-processed, replacing the JSON text in the result
 * object with a List of VoiceRecordModel, and goApi calls write the logged-in extension's number
 * or id into the request parameters before serialising them.
 */
package com.jaltalin.linkus.jni;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.GVReadStatusModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.VoiceRecordModel;

import java.util.ArrayList;
import java.util.List;

import app.directory.ExtensionManager;

public class SdkApiImpl implements SdkApi {

    @Override
    public ResultModel getVoiceMail(String sortBy, String voiceName, int pageIndex) {
        ResultModel resultModel = checkNetwork();
        if (resultModel != null) {
            return resultModel;
        }

        // A pageIndex of exactly -1 selects the date-time query, which uses sortBy and ignores the
        // page. Any other value, including 0 or other negatives, takes the paged query, which
        // ignores sortBy.
        if (pageIndex == -1) {
            return getVoiceMailByTime(sortBy, voiceName);
        } else {
            return getVoiceMailByPage(voiceName, pageIndex);
        }
    }


    /**
     * Returns a null or non-zero-coded SDK result unchanged. On success with non-empty text, a
     * payload errcode of 0 swaps the object for a parsed list. A non-zero errcode is copied into
     * the result code and the raw JSON is left as the object, so callers must check the code
     * before casting the object to a List.
     */
    @Nullable
    private ResultModel getVoiceMailByPage(String voiceName, int pageIndex) {
        ResultModel resultModel =  AppSdk.getVoiceMessageByPageBlock(pageIndex, voiceName);
        if (resultModel != null && resultModel.getCode() == 0) {
            String resultJsonStr = resultModel.getObject().toString();
            if (!TextUtils.isEmpty(resultJsonStr)) {
                JSONObject jsonObj = JSON.parseObject(resultJsonStr);
                int errorCode = jsonObj.getIntValue("errcode");
                if (errorCode == 0) {
                    JSONArray voicemail_list = jsonObj.getJSONArray("voicemail_list");
                    //转文本功能是否启用
                    boolean enableVoicemailStt = jsonObj.containsKey("enb_voicemail_stt") &&
                            jsonObj.getIntValue("enb_voicemail_stt") == 1;

                    List<VoiceRecordModel> dataList = new ArrayList<>();
                    // A missing or empty voicemail_list still yields an empty List, so on this
                    // branch the object is never left as JSON text.
                    if (CollectionUtils.isNotEmpty(voicemail_list)) {
                        for (Object json : voicemail_list) {
                            // The cast assumes every array element is a JSON object.
                            VoiceRecordModel model = json2VoiceRecordModel((JSONObject) json);
                            model.setSTTEnable(enableVoicemailStt);
                            dataList.add(model);
                        }
                    }
                    resultModel.setObject(dataList);
                } else {
                    resultModel.setCode(errorCode);
                }
            }
        }
        return resultModel;
    }


    /**
     * Unlike the paged path, this one never reads an errcode from the payload, so the SDK's code
     * is returned as is. Records are bound by fastjson's toJavaList field mapping rather than
     * json2VoiceRecordModel, so the STT flag and group read statuses set there are not filled
     * here.
     */
    private ResultModel getVoiceMailByTime(String sortBy, String voiceName) {
        ResultModel resultModel = AppSdk.getVoiceMessageByDateTimeBlock(sortBy, voiceName);
        if (resultModel != null && resultModel.getCode() == 0 && resultModel.getObject() != null) {
            String resultJsonStr = resultModel.getObject().toString();
            if (!TextUtils.isEmpty(resultJsonStr)) {
                JSONObject jsonObj = JSON.parseObject(resultJsonStr);
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                // A missing "data" array yields an empty list, as on the paged path.
                List<VoiceRecordModel> list = jsonArray != null ? jsonArray.toJavaList(VoiceRecordModel.class) : new ArrayList<>();
                resultModel.setObject(list);
            }
        }
        return resultModel;
    }


    /**
     * fastjson's getIntValue yields 0 for a missing key and getString yields null. A record
     * without "duration" therefore gets "0", and one without "caller_name" gets a null name.
     * Integer fields are stored as decimal text: duration 15 becomes "15", and origtime goes
     * through the same conversion.
     */
    private VoiceRecordModel json2VoiceRecordModel(JSONObject json) {
        VoiceRecordModel model = new VoiceRecordModel();
        model.setCallerId(json.getString("caller_id"));
        model.setCallername(json.getString("caller_name"));
        model.setCallernum(json.getString("number"));
        model.setMsgId(json.getString("msg_id"));
        model.setFilename(json.getString("file_name"));
        model.setDuration("" + json.getIntValue("duration"));
        model.setFileSize(json.getIntValue("size"));
        model.setDateTime("" + json.getIntValue("origtime"));
        // Only an is_read of exactly 1 maps to "yes". A value of 0, 2 or a missing key all map to
        // "no".
        model.setIsread(json.getIntValue("is_read") == 1 ? "yes" : "no");

        model.setGvName(json.getString("group_vm_name"));
        model.setGvNumber(json.getString("group_vm_number"));

        // The group read-status list is set only when the array is present and non-empty.
        // Otherwise the model keeps whatever default VoiceRecordModel gives it.
        JSONArray voicemail_group_read_status = json.getJSONArray("group_voicemail_read_status");
        if (CollectionUtils.isNotEmpty(voicemail_group_read_status)) {
            List<GVReadStatusModel> list = new ArrayList<>();
            for (Object o : voicemail_group_read_status) {
                GVReadStatusModel gvReadStatusModel = new GVReadStatusModel();
                JSONObject gvReadStatusJson = (JSONObject) o;
                String gvName = gvReadStatusJson.getString("name");
                String gvNumber = gvReadStatusJson.getString("number");
                // Same rule as the record flag: only 1 counts as read.
                boolean isRead = gvReadStatusJson.getIntValue("is_read") == 1;
                gvReadStatusModel.setName(gvName);
                gvReadStatusModel.setNumber(gvNumber);
                gvReadStatusModel.setRead(isRead);
                list.add(gvReadStatusModel);
            }
            model.setGvReadStatusModelList(list);
        }
        return model;
    }



    //==============================P系列================================

    @Override
    public ResultModel getPSeriesContactsById(String ids) {
        // Every P-series method uses checkConnect, so each needs both network and the real-login
        // state before the SDK is called.
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.getPSeriesContactsById(ids);
    }

    @Override
    public ResultModel searchPSeriesCompanyContacts(String condition) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.searchPSeriesCompanyContacts(condition);
    }

    @Override
    public ResultModel getPSeriesCompanyContacts(int position, int count, long timestamp) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.getPSeriesCompanyContacts(position, count, timestamp);
    }

    @Override
    public ResultModel getPSeriesPersonalContacts(int position, int count, long timestamp) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.getPSeriesPersonalContacts(position, count, timestamp);
    }

    @Override
    public ResultModel addPSeriesContacts(String contact) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.addPSeriesContacts(contact);
    }

    @Override
    public ResultModel addPSeriesContactsToOthers(String contact) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.addPSeriesContactsToOthers(contact);
    }

    @Override
    public ResultModel addPhoneContactsToPSeries(String contact) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.addPhoneContactsToPSeries(contact);
    }

    @Override
    public ResultModel updatePSeriesContacts(String contact) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.updatePSeriesContacts(contact);
    }

    @Override
    public ResultModel exactMatchPSeriesContacts(String values) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.exactMatchPSeriesContacts(values);
    }


    @Override
    public ResultModel dialPadMatchPSeriesContacts(String condition) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.dialPadMatchPSeriesContacts(condition);
    }

    @Override
    public ResultModel delPSeriesContacts(String contactId) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.delPSeriesContacts(contactId);
    }


    @Override
    public ResultModel getRecordList(boolean isPSeries, int type, String jsonCondition) {
        ResultModel resultModel = checkNetwork();
        if (resultModel != null) {
            return resultModel;
        }
        if (isPSeries) {
            // The P-series search takes a type one higher than the caller's, so type 0 is sent as
            // 1. The other branch passes type unchanged, with two empty strings in the middle
            // arguments.
            return AppSdk.searchPSeriesRecording(type + 1, jsonCondition);
        }
        return AppSdk.getOneKeyRecordingBlock(type, "", "", jsonCondition);
    }

    @Override
    public ResultModel commonJniOperateBlock(int apiId, String jsonarrparams) {
        // Only network availability is checked here, so this generic operation runs without the
        // login check.
        ResultModel resultModel = checkNetwork();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.commonJniOperateBlock(apiId, jsonarrparams);
    }

    @Override
    public ResultModel goApiJniOperateBlock(String modId, JSONObject params) {
        // Defaults the stamped field to "ext_num", the key the three-argument overload writes the
        // extension number into.
        return goApiJniOperateBlock(modId, params, "ext_num");
    }

    @Override
    public ResultModel goApiJniOperateBlock(String modId, JSONObject params, String extField) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }
        // The logged-in extension is required even when params is null or extField is empty.
        // Without it the call fails locally with code -1 and a Chinese message meaning "failed to
        // get extension info".
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        if (loginExtension == null) {
            return new ResultModel(-1, "获取分机信息失败");
        }

        // params is changed in place, so the caller's JSONObject keeps the added field and loses
        // any earlier value under that key. A null params is sent as an empty string.
        if (!TextUtils.isEmpty(extField) && params != null) {
            params.put(extField, loginExtension.getExtension());
        }
        return AppSdk.goApiJniOperateBlock(modId, params != null ? params.toJSONString() : "");
    }

    @Override
    public ResultModel goApiByExtIdOperateBlock(String modId, JSONObject params) {
        ResultModel resultModel = checkConnect();
        if (resultModel != null) {
            return resultModel;
        }

        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        if (loginExtension == null) {
            return new ResultModel(-1, "获取分机信息失败");
        }

        if (params != null) {
            // Writes the extension id rather than the extension number, under the fixed key
            // "ext_id". It also changes the caller's object in place.
            params.put("ext_id", loginExtension.getExtId());
        }

        return AppSdk.goApiJniOperateBlock(modId, params != null ? params.toJSONString() : "");
    }

    @Override
    public ResultModel disagreeGdpr() {
        // Needs only network, not login.
        ResultModel resultModel = checkNetwork();
        if (resultModel != null) {
            return resultModel;
        }
        return AppSdk.disagreeGdpr();
    }

    @Override
    public ResultModel reSentTfaCode(String user, int edition, String urlPort, int loginType, String displayName, String mfaCode, String mfaSecret, String uuid) {
        ResultModel resultModel = checkNetwork();
        if (resultModel != null) {
            return resultModel;
        }
        // Passes all eight arguments to AppSdk.reSentTfaCodeBlock in the same order after the
        // network-only check.
        return AppSdk.reSentTfaCodeBlock(user,edition,urlPort,loginType,displayName,mfaCode,mfaSecret,uuid);
    }

    //==============================通话================================
    @Override
    public ResultModel startConferenceBlock(String ownerConfCode, String[] users){
        // The conference methods repeat the network test but gate on LoginStateManager.isLoggedIn,
        // not the isRealLoggedIn used by checkConnect. They reuse the same two error codes.
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        return AppSdk2.startConferenceBlock(ownerConfCode, users);
    }

    @Override
    public ResultModel endConferenceBlock(String confCode, String sessionId){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        // This AppSdk2 call returns a bare int, which is wrapped as the code with a null object.
        // Start, status and info calls return AppSdk2's ResultModel directly.
        int result = AppSdk2.endConferenceBlock(confCode, sessionId);
        return new ResultModel(result,null);
    }

    @Override
    public ResultModel returnConferenceBlock(String confCode, String sessionId){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        int result = AppSdk2.returnConferenceBlock(confCode,sessionId);
        return new ResultModel(result,null);
    }

    @Override
    public ResultModel inviteConferenceMemberBlock(String sessionId, String users){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        int result = AppSdk2.inviteConferenceMemberBlock(sessionId, users);
        return new ResultModel(result,null);
    }

    @Override
    public ResultModel kickConferenceMemberBlock(String sessionId, String users){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        int result = AppSdk2.kickConferenceMemberBlock(sessionId, users);
        return new ResultModel(result,null);
    }

    @Override
    public ResultModel reinviteConferenceMemberBlock(String sessionId, String users){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        int result = AppSdk2.reinviteConferenceMemberBlock(sessionId, users);
        return new ResultModel(result,null);
    }

    @Override
    public ResultModel muteConferenceMemberBlock(String devId, String sessionId, boolean isMute){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        int result = AppSdk2.muteConferenceMemberBlock(devId, sessionId, isMute);
        return new ResultModel(result,null);
    }

    @Override
    public ResultModel muteAllConferenceMemberBlock(String confCode, String sessionId, boolean isMute){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        int result = AppSdk2.muteAllConferenceMemberBlock(confCode, sessionId, isMute);
        return new ResultModel(result,null);
    }

    @Override
    public ResultModel getConferenceStatusBlock(){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        return AppSdk2.getConferenceStatusBlock();
    }

    @Override
    public ResultModel getConferenceInfoBlock(String confCode, String sessionId){
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if(!LoginStateManager.isLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        return AppSdk2.getConferenceInfoBlock(confCode, sessionId);
    }

    /**
     * A null return means "proceed", and any non-null model is the error to return. Network is
     * tested first, so an offline, logged-out client gets -9001000.
     */
    private ResultModel checkConnect() {
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }

        if (!LoginStateManager.isRealLoggedIn()) {
            return new ResultModel(-9002000, null);
        }
        return null;
    }

    /**
     * Same null-means-proceed contract as checkConnect, without the login requirement.
     */
    private ResultModel checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
            return new ResultModel(-9001000, null);
        }
        return null;
    }
}
