/*
 * Declares operations that each return a ResultModel. They cover voicemail and recording lists,
 * P-series contact lookup, search and edits, resending a two-factor code, conference start,
 * membership, mute, end and status, GDPR disagreement, and generic calls that send a JSON object
 * to an API path or extension. Implementations are supplied elsewhere, so each method's behaviour
 * depends on the implementing class.
 */
package com.jaltalin.linkus.jni;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ResultModel;

public interface SdkApi {
    ResultModel getVoiceMail(String sortBy, String voiceName, int pageIndex);

    ResultModel getRecordList(boolean intercomMode, int startNum, String SearchStr);

    ResultModel getPSeriesContactsById(String id);

    /**
     * Company and personal contact fetches share the same paging shape: a page size, a page number
     * and a last-update time as a long.
     */
    ResultModel getPSeriesCompanyContacts(int pageSize, int pageNumber, long lastUpdateTime);

    ResultModel getPSeriesPersonalContacts(int pageSize, int pageNumber, long lastUpdateTime);

    ResultModel dialPadMatchPSeriesContacts(String number);

    ResultModel exactMatchPSeriesContacts(String number);

    ResultModel searchPSeriesCompanyContacts(String searchStr);

    ResultModel addPSeriesContacts(String createContacts);

    ResultModel addPSeriesContactsToOthers(String addContactsToOthers);

    ResultModel updatePSeriesContacts(String updateContactsToOthers);

    ResultModel delPSeriesContacts(String delContactsToOthers);

    ResultModel reSentTfaCode(String userType, int useType, String email, int mfaType, String phone, String countryCode, String token, String SIP1);

    ResultModel startConferenceBlock(String confId, String[] numbers);

    ResultModel inviteConferenceMemberBlock(String confId, String number);

    ResultModel kickConferenceMemberBlock(String confId, String number);

    ResultModel muteConferenceMemberBlock(String confId, String number, boolean mute);

    ResultModel muteAllConferenceMemberBlock(String confId, String extension, boolean mute);

    ResultModel endConferenceBlock(String confid, String SIP0);

    ResultModel returnConferenceBlock(String confid, String SIP0);

    ResultModel addPhoneContactsToPSeries(String createContacts);

    ResultModel commonJniOperateBlock(int sipmessconveride, String para);

    ResultModel getConferenceInfoBlock(String confid, String params);

    ResultModel disagreeGdpr();

    ResultModel getConferenceStatusBlock();

    /**
     * Overloaded: this form takes a URI and a JSON body, and the next adds an explicit API version
     * string to a path.
     */
    ResultModel goApiJniOperateBlock(String uri, JSONObject contentObj);

    ResultModel goApiJniOperateBlock(String path, JSONObject contentObj, String apiVersion);

    ResultModel goApiByExtIdOperateBlock(String extId, final JSONObject contentObj);

    ResultModel reinviteConferenceMemberBlock(String confId, String number);
}
