/*
 * Room entity for the general_config table, keyed by id; errcode and errmsg are @Ignore, so they
 * live only in memory and are never stored as columns.
 */
package com.jaltalin.linkus.business.generalconfig

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "general_config")
class GeneralConfigVo {
    @PrimaryKey
    var id: Int = 0
    var enb_ice: String? = null
    var linkus_mobile_codec: String? = null

    /**
     * 质量类型 0:没问题, 1:有问题
     */
    var qualityType: Int = 0

    @Ignore
    var errcode: Int = 0

    @Ignore
    var errmsg: String? = null
    var message_license_status: String? = null
    var redundancy = 0
    var autoAnswer: Boolean = false
    var oemid = -1

    var contacts_favorite = 1

    var extGroupSelect = 0
}
