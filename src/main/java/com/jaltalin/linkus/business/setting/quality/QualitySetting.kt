/*
 * Process-wide singleton that decides when to warn about call audio quality. It limits the sound
 * warning to once every five minutes and the toast to once every fifteen seconds. The quality type
 * comes from the stored general config row and is used only when the login session supports
 * PApi13; otherwise it counts as 0. Neither check updates a timestamp, so callers must record the
 * time through the matching setter after warning.
 */
package com.jaltalin.linkus.business.setting.quality

import com.daren.ring.R
import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo
import app.db.AppDatabase
import app.login.LoginManager

/**
 * 音频通话质量类型 没问题/有问题
 */
class QualitySetting private constructor() {

    companion object {
        private val lazyInstance: Lazy<QualitySetting> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            QualitySetting()
        }

        @JvmStatic
        val instance: QualitySetting
            get() = lazyInstance.value

    }

    //上次提示音频质量异常时间 ms
    private var lastSoundTime = 0L

    //上次Toast提示音频质量时间 ms
    private var lastToastTime = 0L

    //可以Toast提示音频质量间隔时间
    private val toastIntervalMs = 15_000

    //可以提示音频质量
    private val soundIntervalMs = 5 * 60 * 1000

    /**
     * 是否需要提示音频质量
     */
    fun shouldRemind(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: with lastSoundTime at 0 and type 1, the first call returns true; after
        // setLastSoundTime(now), it returns false for the next 300000 ms.
        return currentTime - lastSoundTime > soundIntervalMs && getQualityType() == 1
    }

    /**
     * 是否Toast提示到期
     */
    fun isToastExpired(): Boolean {
        val currentTime = System.currentTimeMillis()
        return currentTime - lastToastTime > toastIntervalMs
    }

    fun setLastSoundTime(time: Long) {
        lastSoundTime = time
    }

    fun setLastToastTime(time: Long) {
        lastToastTime = time
    }

    /**
     * 获取Toast资源id
     */
    fun getToastResId(): Int {
        // 0 --- 没问题, 1 --- 有问题
        val qualityType: Int = if (isFeatureEnabled()) {
            AppDatabase.getInstance().getDatabase().generalConfigDao().getConfig()?.qualityType ?: 0
        } else {
            0
        }
        // Any nonzero type, not only 1, selects the sound toast string.
        return if (qualityType == 0) R.string.setting_quality_toast else R.string.setting_quality_toastsound
    }

    fun getQualityType(): Int {
        return if (isFeatureEnabled()) {
            AppDatabase.getInstance().getDatabase().generalConfigDao().getConfig()?.qualityType ?: 0
        } else {
            0
        }
    }

    fun setQualityType(type: Int) {
        // Does nothing when no config row exists, so the type cannot be set before a config is
        // stored.
        AppDatabase.getInstance().getDatabase().generalConfigDao().getConfig()?.apply {
            qualityType = type
            AppDatabase.getInstance().getDatabase().generalConfigDao().update(this)
        }
    }

    fun isFeatureEnabled(): Boolean {
        return LoginManager.getInstance().supportsPApi13()
    }
}
