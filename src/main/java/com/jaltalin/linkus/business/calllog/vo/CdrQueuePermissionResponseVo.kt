/*
 * Wraps a list of CdrQueuePermissionVo entries with an error code and message.
 */
package com.jaltalin.linkus.business.calllog.vo

class CdrQueuePermissionResponseVo {
    var data: List<CdrQueuePermissionVo>? = null

    var errcode = 0

    var errmsg: String? = null
}
