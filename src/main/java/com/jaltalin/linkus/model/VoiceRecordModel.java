/*
 * Holds one voicemail or recording entry for an alphabetically indexed list. It combines server
 * fields (ids, caller, time, size, checksum, mailbox routing), per-row playback state and
 * speech-to-text data. Playback code reads and writes the expanded, playing, paused and progress
 * values, together with the SeekBar and TextView kept here for the row showing this entry. Caller
 * text is derived rather than stored: callernum is preferred and callerId is the fallback.
 * setPinyinModel snapshots that name, so it must run after both are set. Entries sort by their
 * dateTime string, with timestamp breaking ties.
 */
package com.jaltalin.linkus.model;

import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;

import java.util.List;
import java.util.Objects;

import app.login.LoginManager;

import app.support.AppManager;

public class VoiceRecordModel extends AlphaListItem implements Comparable<VoiceRecordModel> {

    private String msgId;
    private String dateTime;
    private String duration;
    private String filename;
    private String isread;
    private String callerId;

    private String callernum;
    private String callername;
    private int fileSize;
    private int timestamp;
    private PinyinModel pinyinModel;
    private String filemd5sum;


    private String dst;
    private String src;
    private String mailboxuser;
    private List<GVReadStatusModel> gvReadStatusModelList;

    private boolean isExpanded;
    private boolean isPlaying;
    private boolean isPause;
    private int playProgress;
    private int cacheProgress;
    /**
     * Starts true and is only read and written through isLimit and setLimit in this class.
     */
    private boolean limit = true;
    /**
     * Widget references for the row currently showing this entry, set from outside so progress
     * updates can reach the view; they stay null until setTvPlayTime and setSeekBar are called.
     */
    private TextView tvPlayTime;
    private SeekBar seekBar;

    private String gvName;
    private String gvNumber;

    //stt
    private String sttContent;
    private boolean isSTTEnable;
    private int sttStatus;

    public String getDst() {
        return dst;
    }

    public String getSrc() {
        return src;
    }

    public List<GVReadStatusModel> getGvReadStatusModelList() {
        return gvReadStatusModelList;
    }

    public String getMailboxuser() {
        return mailboxuser;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setGvReadStatusModelList(List<GVReadStatusModel> gvReadStatusModelList) {
        this.gvReadStatusModelList = gvReadStatusModelList;
    }

    public void setMailboxuser(String mailboxuser) {
        this.mailboxuser = mailboxuser;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setGvName(String gvName) {
        this.gvName = gvName;
    }

    public String getGvName() {
        return gvName;
    }

    public String getGvNumber() {
        return gvNumber;
    }

    public void setGvNumber(String voiceSender) {
        this.gvNumber = voiceSender;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    private String getVoiceTag() {
        return msgId;
    }

    /**
     * Chooses the key for a recording: msgId when the logged-in server is supported, otherwise the
     * filename, so the same entry can yield a different tag after the server changes.
     */
    private String getRecordTag() {
        return LoginManager.getInstance().isSupportedServer() ? msgId : filename;
    }

    /**
     * GV entries always use msgId whatever the server; other entries defer to getRecordTag, so
     * isGV false on an unsupported server with filename "a.wav" gives "a.wav".
     */
    public String getTag(boolean isGV) {
        return isGV ? getVoiceTag() : getRecordTag();
    }

    public int getCacheProgress() {
        return cacheProgress;
    }

    public void setCacheProgress(int cacheProgress) {
        this.cacheProgress = cacheProgress;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public TextView getTvPlayTime() {
        return tvPlayTime;
    }

    public void setTvPlayTime(TextView tvPlayTime) {
        this.tvPlayTime = tvPlayTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilemd5sum() {
        return filemd5sum;
    }

    public void setFilemd5sum(String operation) {
        this.filemd5sum = operation;
    }

    public int getTimestamp() {
        return timestamp;
    }

    @Override
    public PinyinModel getPinyinModel() {
        return pinyinModel;
    }

    /**
     * Builds the index model from getCallername at the moment of the call; later changes to
     * callernum or callerId leave it stale until this runs again.
     */
    public void setPinyinModel() {
        pinyinModel = PinyinHelper.getInstance().toPinyinModel(getCallername());
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getCallername() {
        // Uses callernum unless it is null or empty, then callerId; for callernum "" and callerId
        // "1001" the name resolved is "1001". The callername field is not consulted.
        String name = TextUtils.isEmpty(callernum) ? callerId : callernum;
        return AppManager.getDisplayName(name);
    }

    public String getCallernum() {
        return callernum;
    }

    /**
     * Only stored and shown by toString; getCallername derives its value from callernum and
     * callerId instead.
     */
    public void setCallername(String callername) {
        this.callername = callername;
    }

    public void setCallernum(String callernum) {
        this.callernum = callernum;
    }

    public String getCallbackNumber() {
        String name = TextUtils.isEmpty(callernum) ? callerId : callernum;
        // The contact is looked up only on a supported server; an ExtensionModel whose
        // callerIdChange() is true replaces the number with its own caller id, and anything else,
        // including no match, returns the plain fallback number.
        if (LoginManager.getInstance().isSupportedServer()) {
            Object callerID = AppManager.lookupContact(name);
            if (callerID instanceof ExtensionModel && ((ExtensionModel) callerID).callerIdChange()) {
                return ((ExtensionModel) callerID).getCallerid();
            } else return name;
        }
        return name;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String datetime) {
        this.dateTime = datetime;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSttContent(String sttContent) {
        this.sttContent = sttContent;
    }

    public String getSttContent() {
        return sttContent;
    }

    public boolean isSTTEnable() {
        // True only when the per-entry flag is set and the logged-in server also reports
        // supportsPApi4, so setSTTEnable(true) alone does not enable it.
        return isSTTEnable && LoginManager.getInstance().supportsPApi4();
    }

    public void setSTTEnable(boolean STTEnable) {
        isSTTEnable = STTEnable;
    }

    public int getSttStatus() {
        return sttStatus;
    }

    public void setSttStatus(int sttStatus) {
        this.sttStatus = sttStatus;
    }

    @Override
    @NonNull
    public String toString() {
        // The label reads VoiceMailModel, and the output leaves out callerId, the routing fields
        // and speech-to-text state.
        return "VoiceMailModel{" +
                "msgId='" + msgId + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", duration='" + duration + '\'' +
                ", filename='" + filename + '\'' +
                ", isread='" + isread + '\'' +
                ", callernum='" + callernum + '\'' +
                ", callername='" + callername + '\'' +
                ", fileSize=" + fileSize +
                ", timestamp=" + timestamp +
                ", filemd5sum=" + filemd5sum +
                ", isExpanded=" + isExpanded +
                ", isPlaying=" + isPlaying +
                ", isPause=" + isPause +
                '}';
    }

    @Override
    public int compareTo(@NonNull VoiceRecordModel o) {
        // Objects.equals also treats two null dateTime values as equal, sending them to the
        // timestamp tie-break; equal dateTime with timestamps 5 and 9 returns a negative value.
        if (Objects.equals(dateTime, o.getDateTime())) {
            return Integer.compare(timestamp, o.getTimestamp());
        } else {
            // Plain string comparison, so chronological order holds only when dateTime strings
            // share one fixed-width format; "9" sorts after "10".
            return dateTime.compareTo(o.getDateTime());
        }
    }
}
