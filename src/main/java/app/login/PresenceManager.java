/*
 * Gives the rest of the app one entry point to presence data. Each public method forwards to a
 * presence.PresenceManager chosen on every call: PSeriesPresenceManager when the login server is
 * supported, StandardPresenceManager otherwise. The class keeps no state of its own, so results
 * always follow whichever server is current at the moment of the call. getPauseReasons is the
 * exception: it calls the SDK directly and reshapes the JSON into PauseReasonVo objects.
 */
package app.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.vo.PauseReasonVo;

import java.util.List;

import app.directory.ExtensionManager;
import app.holder.FeatureManager;
import log.Logger;
import presence.PSeriesPresenceManager;
import presence.StandardPresenceManager;

public class PresenceManager {
    private static volatile PresenceManager instance;

    public static PresenceManager getInstance() {
        if (instance == null) {
            synchronized (PresenceManager.class) {
                if (instance == null) {
                    instance = new PresenceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Chosen per call, so switching servers needs no reset or cached backend here.
     */
    private presence.PresenceManager getApi() {
        return LoginManager.getInstance().isSupportedServer() ? PSeriesPresenceManager.getInstance() : StandardPresenceManager.getInstance();
    }

    public boolean isReady() {
        return getApi().isAlwaysForward();
    }

    public void refresh() {
        getApi().cacheFromServer2();
    }

    public List<PSeriesPresenceModel> getSeriesPresenceList() {
        return getApi().getPresenceList();
    }

    public List<PresenceModel> getPresenceList() {
        return getApi().getPresenceInfoList();
    }

    public boolean isEnabled() {
        return getApi().isDoNotDisturb();
    }

    public String getStatus() {
        return getApi().getCurrentPresenceId();
    }

    public int[] getCounts() {
        return getApi().getPresenceDisplay();
    }

    public String getToken() {
        return getApi().getPresenceStatus();
    }

    public List<Integer> getIdList() {
        return getApi().getPresenceLabelIds();
    }

    public List<String> getNameList() {
        return getApi().getPresenceKeys();
    }

    public PSeriesUserInfo getCurrentUserInfo() {
        // Looks up info by the login extension's id, so ExtensionManager must already hold a login
        // extension.
        return getApi().getUserInfo(ExtensionManager.getInstance().getLoginExtension().getExtId());
    }

    /**
     * Returns null when the server lacks PApi8 support, and returns the SDK result unchanged when
     * its code is nonzero. On code 0 the JSON decides the result. A missing errcode becomes -1,
     * and a nonzero errcode yields a new result with that code and the raw body. A
     * disable_call_service of 1 sets code -1000101 and keeps the raw body as object. Otherwise the
     * code is 0 with a PauseReasonVo list, or null if pause_reason_list is absent.
     */
    public ResultModel getPauseReasons() {
        ResultModel resultModel = null;
        if (LoginManager.getInstance().supportsPApi8()) {
            resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(22, "");
            if (resultModel.getCode() == 0) {
                JSONObject jsonObject = JSON.parseObject(resultModel.getObject().toString());
                Integer errCodeObj = jsonObject.getInteger("errcode");
                int errCode = errCodeObj != null ? errCodeObj : -1;
                Logger.info("获取p系列pause reason:%s", resultModel.getObject().toString());
                if (errCode != 0) {
                    return new ResultModel(errCode, resultModel.getObject());
                } else {
                    if (jsonObject.getIntValue("disable_call_service") == 1) {
                        resultModel.setCode(-1000101);
                    } else {
                        JSONArray pauseReasonList = jsonObject.getJSONArray("pause_reason_list");
                        resultModel.setCode(errCode);
                        resultModel.setObject(pauseReasonList != null ? (Object) pauseReasonList.toJavaList(PauseReasonVo.class) : null);
                    }
                }
            }
        }
        return resultModel;
    }

    public PSeriesPresenceModel getPresence(String presenceId) {
        return getApi().getPresenceModel(presenceId);
    }

    int getMode() {
        return getApi().getRingTimeout();
    }

    /**
     * True only when the backend flag and feature 8 are both set.
     */
    public boolean isCallServiceEnabled() {
        return getApi().isNoCollaboration() && FeatureManager.getInstance().hasFeature(8);
    }

    public boolean isSupported() {
        return getApi().isTfaEmailEnabled();
    }

    /**
     * obj must not be null, since it is logged through toString before being handed to the
     * backend.
     */
    public int savePresence(Object obj) {
        presence.PresenceManager api = getApi();
        Logger.info("Presence savePresence:%s", obj.toString());
        return api.updatePersonalInfo(obj);
    }

    public PresenceModel getPresenceById(String presenceId) {
        return getApi().findPresenceInfo(presenceId);
    }

    public void updateSeriesPresence(PSeriesPresenceModel pSeriesPresenceModel) {
        getApi().savePresenceModel(pSeriesPresenceModel);
    }

    public void updatePresence(PresenceModel presenceModel) {
        getApi().savePresenceInfo(presenceModel);
    }

    public void replacePresences(List<PresenceModel> list) {
        getApi().updatePresenceInfos(list);
    }

    public void removePresence(String presenceId) {
        getApi().deletePresenceInfo(presenceId);
    }
}
