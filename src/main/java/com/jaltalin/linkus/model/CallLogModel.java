/*
 * CallLogModel holds one call record: number, name, duration in seconds as text, a date string and
 * a status of "answer", "noanswer" or "callout". getStatusDetailStr turns the status and duration
 * into a localized label, using getFormatDuration and the app string resources. compareTo orders
 * records by start time, newest first. equals weighs several fields, while hashCode uses only
 * number and name, which are a subset of them.
 */
package com.jaltalin.linkus.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.vo.CallQualityVo;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import app.support.AppEnvironment;

public class CallLogModel implements Serializable, Comparable<CallLogModel> {

    private static final long serialVersionUID = 7412782726920273470L;
    private String number = "";
    private String name = "";
    private String durationStr = "";//单位为秒
    private String datetimeStr = "";
    private String statusStr = "";//可选值：answer，noanswer,callout
    private boolean isBoss;

    /**
     * equals calls getType() on this field for both records, so it must be set before records are
     * compared.
     */
    private AlphaListItem sortModel;

    /**
     * 是否为外呼，true 是外呼
     */
    private boolean callOut;

    /**
     * startTime is the only key for compareTo and is also one of the fields equals compares.
     */
    private long startTime;
    private String cdrType;
    private String linkedid;

    private ExtensionStatusModel extStatus;

    private CallQualityVo callQualityVo;

    /**
     * id, linkedid, isBoss, durationStr and callQualityVo take no part in equals, hashCode or
     * toString.
     */
    private long id;

    /**
     * 将以秒为单位的通话时长格式化为"时 分 秒"文本
     */
    private String getFormatDuration(Context context) {
        // The text is built from three resource units. For example, durationStr "3725" gives
        // second 3725 % 60 = 5, then 62 minutes, so minute 2 and hour 1, which produces "1 <hours>
        // 2 <mins> 5 <secs>".
        String formatDuration = "";
        String unitSecs = context.getResources().getString(R.string.public_secs);
        // Only the exact text "0" takes this branch. On an outgoing call it shows the no-answer
        // string instead of a zero duration.
        if ("0".equals(durationStr)) {
            if (statusStr.equals("callout")) {
                formatDuration = context.getResources().getString(R.string.presence_no_answer);
            } else {
                formatDuration = "0 " + unitSecs;
            }
        } else {
            try {
                String unitHours = context.getResources().getString(R.string.public_hours);
                String unitMins = context.getResources().getString(R.string.public_mins);
                int duration = Integer.parseInt(durationStr);
                int second = duration % 60;
                duration /= 60;
                int minute = duration % 60;
                int hour = duration / 60;
                // Once the duration reaches a minute, seconds are always printed, even when zero.
                // For example, 120 gives "2 <mins> 0 <secs>".
                if (hour == 0) {
                    if (minute == 0) {
                        if (second != 0) {
                            formatDuration = String.format(Locale.getDefault(), "%1$d %2$s", second, unitSecs);
                        }
                    } else {
                        formatDuration = String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s", minute, unitMins, second, unitSecs);
                    }
                } else {
                    formatDuration = String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s", hour, unitHours, minute, unitMins, second, unitSecs);
                }
            } catch (NumberFormatException e) {
                AppEnvironment.handleCrash(e, "getFormatDuration");
            }
        }
        return formatDuration;
    }

    /**
     * extStatus is ignored only when neither log's sortModel type is 0. Otherwise it is compared
     * along with the remaining fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallLogModel that = (CallLogModel) o;
        // Comparisons run from cheap primitives to string fields, and the extStatus rule comes
        // last.
        return startTime == that.startTime
                && callOut == that.callOut
                && Objects.equals(number, that.number)
                && Objects.equals(name, that.name)
                && Objects.equals(datetimeStr, that.datetimeStr)
                && Objects.equals(statusStr, that.statusStr)
                && Objects.equals(cdrType, that.cdrType)
                && ((sortModel.getType() != 0 && that.sortModel.getType() != 0)
                || Objects.equals(extStatus, that.extStatus));
    }

    public CallQualityVo getCallQualityVo() {
        return callQualityVo;
    }

    public String getCdrType() {
        return cdrType;
    }

    public String getDatetimeStr() {
        return datetimeStr;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public ExtensionStatusModel getExtStatus() {
        return extStatus;
    }

    public long getId() {
        return id;
    }

    public String getLinkedid() {
        return linkedid;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public AlphaListItem getSortModel() {
        return sortModel;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The duration is formatted first, whatever the status. "callout" and "answer" add it after a
     * " : " separator, and any other status, including "noanswer" or an unexpected value, gives
     * only the missed-call text.
     */
    public String getStatusDetailStr(Context context) {
        String formatDuration = getFormatDuration(context);
        if (statusStr.equals("callout")) {
            return context.getResources().getString(R.string.cdr_type_outgoing) + " : " + formatDuration;
        }else if(statusStr.equals("answer")){
            return context.getResources().getString(R.string.cdr_type_incoming) + " : " + formatDuration;
        } else {
            return context.getResources().getString(R.string.cdr_missed_call);
        }
    }

    public String getStatusStr() {
        return statusStr;
    }

    @Override
    public int hashCode() {
        // number and name are both compared in equals, so equal records always share this hash.
        return number.hashCode() * 31 + name.hashCode();
    }

    public boolean isBoss() {
        return isBoss;
    }

    public boolean isCallOut() {
        return callOut;
    }

    public boolean isMissed() {
        // Only "noanswer" counts as missed here, while getStatusDetailStr shows the missed label
        // for any status other than "callout" or "answer".
        return statusStr.equals("noanswer");
    }

    public void setBoss(boolean boss) {
        this.isBoss = boss;
    }

    public void setCallOut(boolean callOut) {
        this.callOut = callOut;
    }

    public void setCallQualityVo(CallQualityVo callQualityVo) {
        this.callQualityVo = callQualityVo;
    }

    public void setCdrType(String cdrType) {
        this.cdrType = cdrType;
    }

    public void setDatetimeStr(String datetimeStr) {
        this.datetimeStr = datetimeStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public void setExtStatus(ExtensionStatusModel extStatus) {
        this.extStatus = extStatus;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinkedid(String linkedid) {
        this.linkedid = linkedid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSortModel(AlphaListItem sortModel) {
        this.sortModel = sortModel;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    @Override
    public String toString() {
        return "CallLogModel{" +
                "number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", durationStr='" + durationStr + '\'' +
                ", datetimeStr='" + datetimeStr + '\'' +
                ", statusStr='" + statusStr + '\'' +
                ", sortModel=" + sortModel +
                '}';
    }

    @Override
    public int compareTo(@NonNull CallLogModel o) {
        // The arguments are reversed to sort in descending order. For example, start times 100 and
        // 200 sort as 200 then 100.
        return Long.compare(o.getStartTime(), this.getStartTime());
    }
}
