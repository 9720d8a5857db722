/*
 * Holds one conference as a Room row in table conference, keeping its member numbers in two forms.
 * The persisted form is two JSON array strings, member and originalMember. The in-memory form is
 * memberList of ConferenceMemberModel, which Room ignores. string2List rebuilds memberList from
 * the two strings, pairing them by index, and members2JsonStr writes the list back into both
 * strings, so an edit to the list must be followed by members2JsonStr before saving. dataMigrate
 * rewrites a member string made of objects with a number key into plain number arrays. compareTo
 * orders conferences by updateTime, newest first.
 */
package com.jaltalin.linkus.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.libs.widget.alphalistview.SortableModel;

import app.directory.ExtensionManager;
import app.support.AppEnvironment;
import log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@Entity(tableName = "conference")
public class ConferenceModel extends SortableModel implements Comparable<ConferenceModel> {
    private static final long serialVersionUID = 9065860961504170528L;
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long id;
    /**
     * Empty-string defaults keep these columns non-null for an object built with the no-argument
     * constructor; member and originalMember stay null until they are set or written by
     * members2JsonStr.
     */
    @ColumnInfo(name = "conference_id")
    private String conferenceId = "";
    @ColumnInfo(name = "name")
    private String name = "";
    @ColumnInfo(name = "admin")
    private String admin = "";
    @ColumnInfo(name = "update_time")
    private String updateTime = "";
    @ColumnInfo(name = "in_meeting")
    private int inMeeting = 0;
    /**
     * JSON array of numbers, for example ["1001","1002"]; entry i lines up with entry i of
     * originalMember.
     */
    @ColumnInfo(name = "member")
    private String member;
    @ColumnInfo(name = "original_member")
    private String originalMember;
    /**
     * Not persisted, so after loading it holds only the constructor's placeholder until
     * string2List runs.
     */
    @Ignore
    private List<ConferenceMemberModel> memberList = new ArrayList<>();
    @Ignore
    private PinyinModel pinyinModel;

    /**
     * A new conference starts with one placeholder member at index 0, so the first addMember call
     * lands at index 1.
     */
    public ConferenceModel() {
        resetMemberList();
    }

    private void resetMemberList() {
        memberList = new ArrayList<>();
        ConferenceMemberModel adminMember = new ConferenceMemberModel(0, null);
        memberList.add(adminMember);
    }

    /**
     * Appends only while the list holds fewer than 9 entries, placeholder included, so a fresh
     * model takes at most 8 added members and further calls are dropped without notice. For
     * example, with 9 entries count is 9 and nothing is added.
     */
    public void addMember(int status, SelectedModel model) {
        int count = CollectionUtils.isNotEmpty(memberList) ? memberList.size() : 0;
        if (count < 9) {
            // Reached only when memberList was set to null through setMemberList, because count is
            // 0 in that case.
            if (memberList == null) memberList = new ArrayList<>();
            ConferenceMemberModel memberModel = new ConferenceMemberModel(status, model);
            memberList.add(memberModel);
        }
    }

    /**
     * Keeps only the number value of each object in member, so [{"number":"1001"}] becomes
     * ["1001"], and writes that to both originalMember and member so the two arrays start
     * identical. A null or empty member does nothing. On a JSON error the failure goes to
     * AppEnvironment.handleCrash and both fields keep their old values, since they are assigned
     * only after the loop.
     */
    public void dataMigrate() {
        if (!TextUtils.isEmpty(member)) {
            try {
                Logger.log("migration member:%s", member);
                JSONArray jsonMember = JSON.parseArray(member);
                JSONArray jsonNumber = new JSONArray();
                for (int i = 0; i < jsonMember.size(); i++) {
                    final String number = ((JSONObject) jsonMember.get(i)).getString("number");
                    jsonNumber.add(number);
                }
                originalMember = jsonNumber.toJSONString();
                member = jsonNumber.toJSONString();
            } catch (JSONException e) {
                AppEnvironment.handleCrash(e, "dataMigrate");
            }
        }
    }

    public String getAdmin() {
        return admin;
    }

    /**
     * Returns the first member whose original number equals extension, or null if none matches; a
     * null extension matches a member whose original number is null. The loop walks a copy of
     * memberList taken at the call.
     */
    public ConferenceMemberModel getAdminModel(String extension) {
        for (ConferenceMemberModel member : new ArrayList<>(memberList)) {
            String adminNumber = member.getOriginalNumber();
            boolean isAdmin = Objects.equals(adminNumber, extension);  // 使用 Objects.equals 处理空值比较
            if (isAdmin) return member;
        }
        return null;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public Long getId() {
        return id;
    }

    public int getInMeeting() {
        return inMeeting;
    }

    public String getMember() {
        return member;
    }

    public List<ConferenceMemberModel> getMemberList() {
        return memberList;
    }

    /**
     * Removes every member whose original number equals number, not just the first, and returns
     * the copy; memberList itself is left as it was.
     */
    public List<ConferenceMemberModel> getMemberListWithoutAdmin(String number) {
        List<ConferenceMemberModel> tempList = new ArrayList<>(memberList);
        Iterator<ConferenceMemberModel> iterator = tempList.iterator();
        while (iterator.hasNext()) {
            ConferenceMemberModel member = iterator.next();
            if (Objects.equals(member.getOriginalNumber(), number)) {
                iterator.remove();
            }
        }
        return tempList;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns null when memberList is empty or null, or when there is no login user name; the user
     * name is only checked, never added. Otherwise it collects each non-empty member number in
     * list order.
     */
    public String[] getNumberArray() {
        if (!CollectionUtils.isNotEmpty(memberList))
            return null;
        String ext = ExtensionManager.getInstance().getLoginUserName();
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        List<String> numberList = new ArrayList<>();
        for (int i = 0; i < memberList.size(); i++) {
            ConferenceMemberModel member = memberList.get(i);
            if (!TextUtils.isEmpty(member.getNumber())) {
                numberList.add(member.getNumber());
            }
        }
        return numberList.toArray(new String[0]);
    }

    public String getOriginalMember() {
        return originalMember;
    }

    @Override
    public PinyinModel getPinyinModel() {
        return pinyinModel;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int isInMeeting() {
        return inMeeting;
    }

    /**
     * Builds two parallel arrays, skipping null entries and entries with an empty number, so both
     * arrays keep the same length and order. On an empty or null list neither string changes, so
     * clearing the list alone does not clear the stored members.
     */
    public void members2JsonStr() {
        if (CollectionUtils.isNotEmpty(memberList)) {
            JSONArray members4JsonStr = new JSONArray();
            JSONArray originMember4JsonStr = new JSONArray();
            for (ConferenceMemberModel model : memberList) {
                if (model != null && !TextUtils.isEmpty(model.getNumber())) {
                    members4JsonStr.add(model.getNumber());
                    originMember4JsonStr.add(model.getOriginalNumber());
                }
            }
            member = members4JsonStr.toJSONString();
            originalMember = originMember4JsonStr.toJSONString();
        }
    }

    /**
     * Gives the member whose number equals admin status 1 and every other member the given status;
     * does nothing on an empty or null list.
     */
    public void resetMemberStatus(int status) {
        if (!CollectionUtils.isNotEmpty(memberList)) return;
        for (int i = memberList.size() - 1; i >= 0; i--) {
            ConferenceMemberModel model = memberList.get(i);
            boolean isAdmin = model.getNumber().equals(admin);
            if (isAdmin)
                model.setStatus(1);
            else
                model.setStatus(status);
        }
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInMeeting(int inMeeting) {
        this.inMeeting = inMeeting;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setMemberList(List<ConferenceMemberModel> memberList) {
        this.memberList = memberList;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalMember(String originalMember) {
        this.originalMember = originalMember;
    }

    /**
     * Derives pinyinModel from the current name, so it must run after setName; a later name change
     * keeps the old pinyin until this runs again.
     */
    public void setPinyinModel() {
        this.pinyinModel = PinyinHelper.getInstance().toPinyinModel(name);
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Always replaces memberList with a new list, dropping any placeholder, and leaves it empty
     * when either string is empty. Entry i pairs member[i] with originalMember[i]: ["1001"] and
     * ["2001"] give one member with number 1001 and original number 2001. On a JSON error the
     * failure is reported and the list is cleared, so partial results are not kept.
     */
    public void string2List() {
        memberList = new ArrayList<>();
        if (TextUtils.isEmpty(member) || TextUtils.isEmpty(originalMember))
            return;
        try {
            Logger.log("string2List member:%s,originalMember:%s", member, originalMember);
            JSONArray memberJsonArray = JSON.parseArray(member);
            JSONArray originalJsonArray = JSON.parseArray(originalMember);
            for (int i = 0; i < memberJsonArray.size(); i++) {
                String number = memberJsonArray.getString(i);
                String originNumber = originalJsonArray.getString(i);
                ConferenceMemberModel memberModel = new ConferenceMemberModel(number, originNumber);
                memberList.add(memberModel);
            }
        } catch (JSONException e) {
            AppEnvironment.handleCrash(e, "string2List");
            memberList.clear();
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "ConferenceModel{" +
                "id=" + id +
                ", conferenceId='" + conferenceId + '\'' +
                ", name='" + name + '\'' +
                ", admin='" + admin + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", inMeeting=" + inMeeting +
                ", member='" + member + '\'' +
                ", originalMember='" + originalMember + '\'' +
                ", memberList=" + memberList +
                ", pinyinModel=" + pinyinModel +
                '}';
    }

    /**
     * Sorts newest first by comparing the argument's parsed time against this one's: this 100 and
     * other 200 gives Long.compare(200, 100) = 1, so this sorts after. If either updateTime is
     * empty, the two count as equal.
     */
    @Override
    public int compareTo(@NonNull ConferenceModel model) {
        if (TextUtils.isEmpty(updateTime) || TextUtils.isEmpty(model.getUpdateTime()))
            return 0;
        return Long.compare(Long.valueOf(model.getUpdateTime()), Long.valueOf(updateTime));
    }
}
