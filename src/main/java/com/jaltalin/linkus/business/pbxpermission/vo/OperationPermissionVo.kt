/*
 * Room entity for the operation_permission table, keyed by id, holding one integer per permission
 * area, grouped under numbered section comments. Every field starts at 0 until Room or other code
 * sets it. The hand-written toString prints id and all the permission fields as name=value pairs
 * in declaration order, so the whole row can be shown as one string.
 */
package com.jaltalin.linkus.business.pbxpermission.vo

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room names each column after its property, so renaming or adding a field changes the schema and
 * needs a matching migration for databases that already exist on a device.
 */
@Entity(tableName = "operation_permission")
class OperationPermissionVo {
    /**
     * Only one row per id can exist, since id is the sole primary key.
     */
    @PrimaryKey
    var id: Int = 0

    /*
     *
     *（1）Users & Extensions
     * */
    // Personal Information
    var user_information: Int = 0
    var user_dod: Int = 0

    // Status
    var user_status_view: Int = 0

    /*
     *
     *（2）Presence
     * */
    var presence_information: Int = 0
    var presence_call_forwarding: Int = 0
    var presence_ring_strategy: Int = 0
    var presence_ring_timeout: Int = 0
    var presence_option: Int = 0

    /*
     *
     *（3）Voicemail
     * */
    var voicemail_enable: Int = 0
    var voicemail_greeting: Int = 0
    var audiovideo_multimedia_device: Int = 0
    var audiovideo_headset_integration: Int = 0

    /*
     *
     *（4）Features
     * */
    var features_notifications: Int = 0
    var features_call: Int = 0
    var features_presence_switch: Int = 0
    var features_teams_synchronization: Int = 0

    /*
     *
     *（5）Boss Extension
     * */
    var features_boss_extension: Int = 0

    /*
     *
     *（6）Call Handling
     * */
    var features_call_handling: Int = 0

    /*
     *
     *（7）CRM
     * */
    var features_popup_url: Int = 0

    /*
     *
     *（8）User Function Key
     * */
    var functionkey: Int = 0

    /*
     *
     *（9）Outlook
     * */
    var outlook: Int = 0

    /*
     *
     *（10）Change Password
     * */
    var setting_change_password: Int = 0

    /*
     *
     *（11）Security
     * */
    var setting_security: Int = 0

    /**
     * The string is built by plain concatenation instead of a data class, so a newly added field
     * is left out of the output until it is also appended here.
     */
    override fun toString(): String {
        return "OperationPermissionVo(id=" + id + ", user_information=" + this.user_information +
                ", user_dod=" + this.user_dod + ", user_status_view=" + this.user_status_view +
                ", presence_information=" + this.presence_information + ", presence_call_forwarding=" + this.presence_call_forwarding +
                ", presence_ring_strategy=" + this.presence_ring_strategy + ", presence_ring_timeout=" + this.presence_ring_timeout +
                ", presence_option=" + this.presence_option + ", voicemail_enable=" + this.voicemail_enable +
                ", voicemail_greeting=" + this.voicemail_greeting + ", audiovideo_multimedia_device=" + this.audiovideo_multimedia_device +
                ", audiovideo_headset_integration=" + this.audiovideo_headset_integration + ", features_notifications=" + this.features_notifications +
                ", features_call=" + this.features_call + ", features_presence_switch=" + this.features_presence_switch +
                ", features_teams_synchronization=" + this.features_teams_synchronization + ", features_boss_extension=" + this.features_boss_extension +
                ", features_call_handling=" + this.features_call_handling + ", features_popup_url=" + this.features_popup_url +
                ", functionkey=" + this.functionkey + ", outlook=" + this.outlook +
                ", setting_change_password=" + this.setting_change_password + ", setting_security=" + this.setting_security + ")"
    }
}
