/*
 * Builds the codec list shown in settings and reads or changes the saved mobile codec. The codec
 * values and their label resources sit in parallel arrays, and one flag from LoginManager chooses
 * between the five-codec set and the six-codec set that adds opus. The selection is stored through
 * GeneralConfigManager. setCodec may first push a change to the server through the SDK and only
 * then saves it locally.
 */
package app.codec;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import app.config.general.GeneralConfigManager;
import app.directory.ExtensionManager;
import app.login.LoginManager;
import app.login.SdkApiHolder;
import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CodecManager {
    /**
     * Lazily created singleton with double-checked locking; volatile makes sure other threads
     * never see a half-built instance.
     */
    private static volatile CodecManager instance;

    public static CodecManager getInstance(){
        if(instance == null){
            synchronized (CodecManager.class){
                if(instance == null){
                    instance = new CodecManager();
                }
            }
        }
        return instance;
    }

    /**
     * Index-aligned with codecLabels, and codecNamesWithOpus with codecLabelsWithOpus, so adding a
     * codec means editing both arrays of a pair at the same position.
     */
    private final String[] codecNames =
            {"ulaw", "alaw", "ilbc", "g722", "g729"};

    private final String[] codecNamesWithOpus =
            {"ulaw", "alaw", "ilbc", "g722", "g729", "opus"};

    private final int[] codecLabels = {
            R.string.setting_codec_ulaw, R.string.setting_codec_alaw, R.string.setting_codec_ilbc, R.string.setting_codec_g722, R.string.setting_codec_g729
    };

    private final int[] codecLabelsWithOpus = {
            R.string.setting_codec_ulaw, R.string.setting_codec_alaw, R.string.setting_codec_ilbc, R.string.setting_codec_g722, R.string.setting_codec_g729, R.string.setting_codec_opus
    };

    /**
     * Returns null when there is no login result, otherwise one item per codec in array order. For
     * example, with "g722" saved and the flag false there are five items, and only index 3 is
     * selected.
     */
    public List<CodecItem> getCodecItems(){
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (loginResultModel == null){
            return null;
        }
        final String savedCodec = getSelectedCodec();
        // The same flag picks the arrays here and in getSelectedCodecLabel, so the list and the
        // label always agree on which codec set is active.
        final boolean isCloudOrSoftware = LoginManager.getInstance().isCloudOrSoftwareApi13();

        int count;
        if (isCloudOrSoftware) {
            count = codecNamesWithOpus.length;
        } else {
            count = codecNames.length;
        }
        List<CodecItem> codecItems = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CodecItem item = new CodecItem(
                    isCloudOrSoftware ? codecLabelsWithOpus[i] : codecLabels[i],
                    isCloudOrSoftware ? codecNamesWithOpus[i] : codecNames[i],
                    Objects.equals(savedCodec, isCloudOrSoftware ? codecNamesWithOpus[i] : codecNames[i])
            );
            codecItems.add(item);
        }
        return codecItems;
    }

    /**
     * Returns the saved codec value.
     */
    public String getSelectedCodec() {
        // The value is logged and returned as stored, so it may be null or a codec that is absent
        // from the active set.
        String codec =  GeneralConfigManager.getInstance().getMobileCodec();
        Logger.debug("getSelectCodec:%s",codec);
        return codec;
    }

    /**
     * Returns a readable label for the saved codec value.
     */
    public String getSelectedCodecLabel() {
        final boolean isCloudOrSoftware = LoginManager.getInstance().isCloudOrSoftwareApi13();
        int length = isCloudOrSoftware ? codecNamesWithOpus.length : codecNames.length;
        String codec = getSelectedCodec();
        Context context = App.getInstance().getAppContext();
        for(int i =0; i < length; i++){
            if (Objects.equals(isCloudOrSoftware ? codecNamesWithOpus[i] : codecNames[i], codec)) {
                return context.getString(isCloudOrSoftware ? codecLabelsWithOpus[i] : codecLabels[i]);
            }
        }
        // Reached when the saved codec is not in the active set, for example "opus" is saved while
        // the flag is false, or nothing is saved.
        return "";
    }


    public boolean supportsMultiCall(){
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        // Strictly greater than 4, so a value of 4 gives false, and a missing login result also
        // gives false.
        return loginResultModel != null && loginResultModel.getSupportMultiCall() > 4;
    }

    /**
     * Returns false only when a server update was attempted and failed, in which case the local
     * save is skipped. If the feature is unsupported, the codec is unchanged or there is no login
     * extension, it goes straight to the local save and returns its result.
     */
    public boolean setCodec(String newCodec) {
        if (LoginManager.getInstance().supportsPApi10()) {
            if (!Objects.equals(newCodec, getSelectedCodec())) {
                ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
                if (loginExtension != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ext_num", loginExtension.getExtension());
                    jsonObject.put("linkus_mobile_codec", newCodec);
                    // SDK operation 24 takes a JSON payload with the extension number and the new
                    // codec; a null result counts as failure.
                    ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(24, jsonObject.toJSONString());
                    if (resultModel == null || !resultModel.isSuccess()) {
                        return false;
                    }
                }
            }
        }
        return saveCodec(newCodec);
    }

    /**
     * Saves the codec value into the general configuration.
     */
    public boolean saveCodec(String codec) {
        return GeneralConfigManager.getInstance().setMobileCodec(codec);
    }
}
