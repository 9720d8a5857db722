/*
 * Keeps the app's general calling and contact settings in one stored GeneralConfigVo row and keeps
 * that row in step with the server. Each setter reads the row through generalConfigDao, inserts a
 * new GeneralConfigVo when there is none, and otherwise updates it, so a setter called first
 * creates the row. Getters return fixed defaults when the user is logged out, when the server
 * lacks a PApi level, or when no row exists. syncFromServer fetches the server copy with operation
 * 23. For each field it then stores the server value, sends the local value back with operation
 * 24, or passes the value on to the SDK or ConversationManager.
 */
package app.config.general

import android.text.TextUtils
import app.directory.ExtensionManager
import app.login.ConversationManager
import app.login.LoginManager
import app.login.SdkApiHolder
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo
import com.jaltalin.linkus.jni.AppSdk2
import log.Logger
import app.db.AppDatabase

/**
 * Reached only through getInstance, since the constructor is private; the class has no fields, so
 * all state lives in the database row.
 */
class GeneralConfigManager private constructor() {

    /**
     * 是否是自动呼入设备
     */
    fun isAutoAnswer(): Boolean {
        // Returns false when the user is logged out or no row is stored.
        if (LoginManager.getInstance().isLoggedIn) {
            val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
            if (vo != null)
                return vo.autoAnswer
        }
        return false

    }

    /**
     * 设置是否是自动呼入设备
     */
    fun setAutoAnswer(auto: Boolean) {
        // Writes without a login check, unlike isAutoAnswer, so a value set while logged out is
        // stored but reads as false until login.
        val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo == null) {
            val newVo = GeneralConfigVo()
            newVo.autoAnswer = auto
            AppDatabase.getInstance().getDatabase().generalConfigDao().insert(newVo)
        } else {
            vo.autoAnswer = auto
            AppDatabase.getInstance().getDatabase().generalConfigDao().update(vo)
        }
    }

    /**
     * Updates or inserts only the redundancy field and always returns true; being private, it is
     * called only from syncFromServer.
     */
    private fun saveRedundancy(redundancy: Int): Boolean {
        val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo == null) {
            val newVo = GeneralConfigVo()
            newVo.redundancy = redundancy
            AppDatabase.getInstance().getDatabase().generalConfigDao().insert(newVo)
        } else {
            vo.redundancy = redundancy
            AppDatabase.getInstance().getDatabase().generalConfigDao().update(vo)
        }

        return true
    }

    /**
     * 是否是收藏联系人
     */
    fun isContactsFavorite(): Boolean {
        // Without PApi 15 support the answer is false, even when the row holds 1.
        if (!LoginManager.getInstance().supportsPApi15()) return false

        // A missing row or a logged-out user counts as favorite, so with PApi 15 and no login this
        // returns true because the default 1 stays.
        var contacts_favorite = 1
        if (LoginManager.getInstance().isLoggedIn) {
            val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
            if (vo != null)
                contacts_favorite = vo.contacts_favorite
        }

        return contacts_favorite == 1
    }

    /**
     * 设置是否是收藏联系人
     */
    fun setContactsFavorite(favorite: Int) {
        val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo == null) {
            val newVo = GeneralConfigVo()
            newVo.contacts_favorite = favorite
            AppDatabase.getInstance().getDatabase().generalConfigDao().insert(newVo)
        } else {
            vo.contacts_favorite = favorite
            AppDatabase.getInstance().getDatabase().generalConfigDao().update(vo)
        }
    }

    /**
     * 获取手机端使用的编解码
     */
    fun getMobileCodec(): String {
        // The default depends on the server: g729 when isSupportedServer, ilbc otherwise. A stored
        // non-null codec overrides either, and no login is required.
        var codec = if (LoginManager.getInstance().isSupportedServer) "g729" else "ilbc"
        val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo != null)
            codec = vo.linkus_mobile_codec ?: codec

        return codec
    }

    /**
     * 获取冗余数
     */
    fun getRedundancy(): Int {
        // Servers below PApi 10 always get 0, and so does a missing row.
        if (!LoginManager.getInstance().supportsPApi10()) return 0

        val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo != null)
            return vo.redundancy

        return 0

    }


    /**
     * 设置手机端使用的编解码
     */
    fun setMobileCodec(codec: String?): Boolean {
        val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo == null) {
            val newVo = GeneralConfigVo()
            newVo.linkus_mobile_codec = codec
            AppDatabase.getInstance().getDatabase().generalConfigDao().insert(newVo)
        } else {
            vo.linkus_mobile_codec = codec
            AppDatabase.getInstance().getDatabase().generalConfigDao().update(vo)
        }
        // Stores the codec first, then applies it to the native SDK, so the SDK and the row agree
        // after this call; it always returns true.
        AppSdk2.setCodec(codec)
        return true
    }

    /**
     * 获取ICE功能开关
     */
    fun getEnbIce(): String {
        // "yes" is the default for a logged-out user, a missing row or a null stored value.
        var ice = "yes"
        if (LoginManager.getInstance().isLoggedIn) {
            val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
            if (vo != null)
                ice = vo.enb_ice ?: ice
        }
        return ice
    }

    /**
     * 更新ICE功能开关
     */
    fun updateEnbIce(enb_ice: String?): Boolean {
        // The server is updated first, and a failed or null reply returns false before the local
        // write, so the row does not take a value the server refused.
        if (LoginManager.getInstance().supportsPApi13()) {
            // With no login extension, or below PApi 13, nothing is sent and only the local row
            // changes.
            ExtensionManager.getInstance().loginExtension?.let {
                val json = JSONObject()
                json["ext_num"] = it.extension
                json["enb_ice"] = enb_ice
                val model = SdkApiHolder.getInstance().sdkApi.commonJniOperateBlock(24, json.toJSONString())
                if (model == null || !model.isSuccess)
                    return false
            }

        }

        return setEnbIce(enb_ice)
    }

    /**
     * 设置ICE功能开关
     */
    fun setEnbIce(enb_ice: String?): Boolean {
        val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo == null) {
            val newVo = GeneralConfigVo()
            newVo.enb_ice = enb_ice
            AppDatabase.getInstance().getDatabase().generalConfigDao().insert(newVo)
        } else {
            vo.enb_ice = enb_ice
            AppDatabase.getInstance().getDatabase().generalConfigDao().update(vo)
        }

        return true
    }

    /**
     * 获取消息状态
     */
    fun getMessageLicenseStatus(): String {
        // Returns "unused" when PApi 10 is unsupported, no row exists or the stored status is
        // null; syncFromServer passes the server status to ConversationManager and does not store
        // it through setMessageLicenseStatus.
        var linkus_message_status = "unused"

        if (LoginManager.getInstance().supportsPApi10()) {
            val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
            if (vo != null)
                linkus_message_status = vo.message_license_status ?: linkus_message_status
        }

        return linkus_message_status
    }

    /**
     * 设置消息状态
     */
    fun setMessageLicenseStatus(messageLicenseStatus: String?) {
        val vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo == null) {
            val newVo = GeneralConfigVo()
            newVo.message_license_status = messageLicenseStatus
            AppDatabase.getInstance().getDatabase().generalConfigDao().insert(newVo)
        } else {
            vo.message_license_status = messageLicenseStatus
            AppDatabase.getInstance().getDatabase().generalConfigDao().update(vo)
        }
    }


    /**
     * 从服务器同步通用配置
     */
    fun syncFromServer() {
        // These servers are not asked for a config, so the SDK only gets the locally resolved
        // codec from getMobileCodec.
        if (!LoginManager.getInstance().supportsPApi10()) {
            AppSdk2.setCodec(getMobileCodec())
            return
        }

        val model = SdkApiHolder.getInstance().sdkApi.commonJniOperateBlock(23, "")
        var resultStr: String = "" + model.`object`
        Logger.log("GeneralConfigManager init resultStr = $resultStr")

        // This snapshot is used for all comparisons below. When no row exists it gets the defaults
        // g729 and favorite 1, but it is not saved at this point.
        var vo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
        if (vo == null) {
            vo = GeneralConfigVo()
            vo.linkus_mobile_codec = "g729"
            vo.contacts_favorite = 1
        }
        var currentCodec: String = vo.linkus_mobile_codec ?: "g729"
        val favorite = vo.contacts_favorite

        // When model.object is null, resultStr is the text "null", so the sync stops here.
        if (!model.isSuccess || model.`object` == null || TextUtils.isEmpty(resultStr) || TextUtils.isEmpty(currentCodec)) {
            return
        }
        val jsonObject = JSON.parseObject(resultStr)
        val errcode = jsonObject.getInteger("errcode")
        // A missing or nonzero errcode skips every field, leaving the row and the SDK codec
        // untouched.
        if (errcode != null && errcode == 0) {
            var linkus_mobile_codec = jsonObject.getString("linkus_mobile_codec")
            // There are three cases. If the server has no codec, the local one is sent with
            // operation 24 and applied, but only when a login extension exists. If the server
            // value differs, setMobileCodec stores and applies it. If they match, the codec is
            // only applied.
            if (TextUtils.isEmpty(linkus_mobile_codec)) {
                ExtensionManager.getInstance().loginExtension?.let {
                    val json = JSONObject()
                    json["ext_num"] = it.extension
                    json["linkus_mobile_codec"] = currentCodec
                    SdkApiHolder.getInstance().sdkApi.commonJniOperateBlock(24, json.toJSONString())
                    AppSdk2.setCodec(currentCodec)
                }
            } else if (currentCodec != linkus_mobile_codec) {
                setMobileCodec(linkus_mobile_codec)
            } else {
                AppSdk2.setCodec(currentCodec)
            }

            // ICE follows the same pattern but compares against the raw stored value: with a
            // stored null and a server "yes" the two differ, so "yes" is saved. An empty server
            // value sends the local value, which defaults to "yes", and only under PApi 13.
            var ice = vo.enb_ice ?: "yes"
            var enb_ice = jsonObject.getString("enb_ice")
            if (TextUtils.isEmpty(enb_ice)) {
                if (LoginManager.getInstance().supportsPApi13()) {
                    ExtensionManager.getInstance().loginExtension?.let {
                        val json = JSONObject()
                        json["ext_num"] = it.extension
                        json["enb_ice"] = ice
                        SdkApiHolder.getInstance().sdkApi.commonJniOperateBlock(24, json.toJSONString())
                    }
                }
            } else if (vo.enb_ice != enb_ice) {
                setEnbIce(enb_ice)
            }


            // The status is passed on to ConversationManager, not written to the row.
            if (jsonObject.containsKey("message_license_status")) {
                val linkus_message_status = jsonObject.getString("message_license_status")
                ConversationManager.getInstance().onConnectionStateChanged(linkus_message_status)
            }

            // Compared with the snapshot: a stored 2 and a server 3 writes 3, while a missing key
            // resets redundancy to 0.
            if (jsonObject.containsKey("redundancy")) {
                val redundancy = vo.redundancy
                val tempRedundancy = jsonObject.getIntValue("redundancy")
                if (redundancy != tempRedundancy) {
                    saveRedundancy(tempRedundancy)
                }
            } else {
                saveRedundancy(0)
            }


            if (jsonObject.containsKey("oemid")) {
                val oemid = jsonObject.getIntValue("oemid")
                // Reads the row again so this update keeps the values written above, since vo may
                // be stale or never saved; with no stored row, vo is inserted instead.
                val storedVo = AppDatabase.getInstance().getDatabase().generalConfigDao().query()
                val savedVo = storedVo ?: vo
                // previousOemid is taken from the snapshot, not from storedVo.
                val previousOemid = vo.oemid
                savedVo.oemid = oemid
                // qualityType is set only when the earlier oemid was -1, becoming 1 for a server
                // oemid of 1 and 0 for any other value. With an earlier oemid of 5, qualityType
                // keeps its stored value.
                if (previousOemid == -1) {
                    if (oemid == 1) {
                        savedVo.qualityType = 1
                    } else {
                        savedVo.qualityType = 0
                    }
                }
                if (storedVo == null) {
                    AppDatabase.getInstance().getDatabase().generalConfigDao().insert(savedVo)
                } else {
                    AppDatabase.getInstance().getDatabase().generalConfigDao().update(savedVo)
                }
            }

            // Sync can only switch favorite on. Local 0 with server 1 stores 1, local 1 writes 1
            // again, and both 0 leaves the row unchanged, so a server 0 never clears it.
            if (jsonObject.containsKey("contacts_favorite")) {
                val tempfavorite = jsonObject.getIntValue("contacts_favorite")
                if (favorite == 1 || tempfavorite == 1) {
                    setContactsFavorite(1)
                    Logger.log("GeneralConfigManager contacts favorite modify")
                }
            }

        }

    }


    /**
     * The lazy holder uses SYNCHRONIZED mode, so concurrent first calls to getInstance build a
     * single instance.
     */
    companion object {
        /**
         * 贪图懒惰单例模式
         */
        private val lazyInstance: GeneralConfigManager by lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            GeneralConfigManager()
        }

        @JvmStatic
        fun getInstance(): GeneralConfigManager {

            return lazyInstance
        }
    }
}
