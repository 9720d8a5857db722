/*
 * Room entity for table cdr_queue_permission, storing one integer value per string key.
 */
package com.jaltalin.linkus.business.calllog.vo

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cdr_queue_permission")
class CdrQueuePermissionVo {
    @PrimaryKey
    var key: String = ""
    var value: Int = 0
}
