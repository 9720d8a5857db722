/*
 * Keeps the app's conference-room state: the stored conferences, the conference the user is in,
 * and helpers that shape member lists for display. Live data comes from blocking SDK calls, each
 * tried up to three times. initMemberStatus parses the returned member string.
 * mergeAndSaveConference then folds that into the stored history, writes the row and replaces
 * currentConference. Single member changes go through updateMemberStatus, which edits a copy of
 * currentConference and also ends in mergeAndSaveConference. Stored models keep their members as a
 * string, so string2List runs after each load and members2JsonStr before each insert; results
 * reach screens as EventBus events.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;

import app.db.AppDatabase;
import app.directory.ExtensionManager;
import event.ConferenceExceptionEvent;
import event.ConferenceStatusEvent;
import log.Logger;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;
import org.greenrobot.eventbus.EventBus;

public class ConferenceManager {
    /**
     * Created lazily; volatile so the double-checked locking in getInstance never hands out a
     * partly built object.
     */
    private static volatile ConferenceManager instance;

    /**
     * Cache of stored conferences, replaced wholesale by getConferenceList and set to null by
     * clearConferenceList; indexOfConference reads it directly, so it must be loaded first.
     */
    private ArrayList<ConferenceModel> conferenceList;
    /**
     * Set only through setCurrentConference; while it is null, refreshConferenceInfo and
     * updateMemberStatus do nothing.
     */
    private ConferenceModel currentConference;
    private long updateTime = 0;

    /**
     * Linear search on getNumber that returns the first match's position, or -1 for a null or
     * empty list or no match; a null extension never matches.
     */
    private int indexOfMember(List<ConferenceMemberModel> list, String extension) {
        int index = -1;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getNumber().equals(extension)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns the first index with this id in the cached list, or -1; the field must be non-null,
     * which getConferenceList guarantees.
     */
    private int indexOfConference(String conferenceId) {
        int index = -1;
        for (int i = 0; i < conferenceList.size(); i++) {
            if (conferenceList.get(i).getConferenceId().equals(conferenceId)) {
                return i;
            }
        }

        return index;
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static ConferenceManager getInstance() {
        if (instance == null) {
            synchronized (ConferenceManager.class) {
                if (instance == null) {
                    instance = new ConferenceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Parses dash-separated entries of the form number:status:muteFlag into a new member list for
     * model. For "1001:1:0-2.1002:0:3" it yields "1001" named "1001", status 1, not muted. It then
     * yields "2.1002" named "1002" (the part after the first dot), status 0, muted. Entries
     * without a colon are skipped, and an empty string leaves the model untouched.
     */
    public void initMemberStatus(ConferenceModel model, String memberStr) {
        Logger.info("initMemberStatus memberStr:" + memberStr);
        if (!TextUtils.isEmpty(memberStr)) {
            String[] memberArr = memberStr.split("-");
            if (memberArr.length > 0) {
                List<ConferenceMemberModel> list = new ArrayList<>();
                for (String member : memberArr) {
                    if (member.contains(":")) {
                        String[] participant = member.split(":");
                        String originalNumber = participant[0];
                        String name;
                        if (originalNumber.contains(".")) {
                            String[] parts = originalNumber.split("\\.");
                            name = parts[1];
                        } else {
                            name = originalNumber;
                        }
                        // The login user's own entry is set to status 1 whatever the server sent.
                        int status = Integer.parseInt(participant[1]);
                        if (name.equals(ExtensionManager.getInstance().getLoginUserName())) {
                            status = 1;
                        }
                        // The third field must be present; only the exact value "3" counts as
                        // muted.
                        boolean isMute = participant[2].equals("3");
                        list.add(new ConferenceMemberModel(originalNumber, name, status, isMute, true));
                    }
                }
                // 主持人排第一
                moveToTop(model.getAdmin(), list);
                // Replaces the list outright; combining with earlier members is left to
                // mergeAndSaveConference.
                model.setMemberList(list);
            }
        }
    }


    /**
     * Takes the last conference id the SDK reports and posts it as a sticky
     * ConferenceExceptionEvent, so a screen that subscribes later still receives it. The stored
     * model is used when present; otherwise a model carrying only the id and the default
     * conference name is built.
     */
    public void openLastConference() {
        List<String> conferences = fetchConferenceIds();
        if (conferences == null) {
            return;
        }

        if (CollectionUtils.isNotEmpty(conferences)) {
            // With ids "c1-c2-c3" the list is [c1, c2, c3] and c3 is chosen.
            String conferenceId = conferences.get(conferences.size() - 1);

            ConferenceModel model = getConference(conferenceId);
            if (model == null) {
                model = new ConferenceModel();
                model.setConferenceId(conferenceId);
                model.setName(App.getInstance().getAppContext().getString(R.string.conference_conference));
                addAddButton(model.getMemberList());
            }

            EventBus.getDefault().postSticky(new ConferenceExceptionEvent(model));
        }
    }

    /**
     * Calls the SDK up to three times and stops at the first reply with code 0. Three failures, or
     * a success with an empty id string, leave the result null. A string with dashes is split into
     * one id per part. Arrays.asList gives a fixed-size list, so callers must not add to it or
     * remove from it.
     */
    private List<String> fetchConferenceIds() {
        int failedCount = 0;
        List<String> conferences = null;

        int resultCode = -1;
        // failedCount rises on every attempt; resultCode changes only on success, and that is what
        // ends the loop early.
        while (resultCode != 0 && (failedCount < 3)) {
            ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().getConferenceStatusBlock();
            if (resultModel != null && resultModel.getCode() == 0) {
                resultCode = resultModel.getCode();
                String conferenceId = (String) resultModel.getObject();
                if (!TextUtils.isEmpty(conferenceId)) {
                    conferences = new ArrayList<>();
                    if (conferenceId.contains("-")) {
                        String[] array = conferenceId.split("-");
                        conferences = Arrays.asList(array);
                    } else {
                        conferences.add(conferenceId);
                    }
                }
            }
            failedCount++;
        }
        return conferences;
    }

    /**
     * Refreshes the current conference's members from the SDK, passing isOpen through, and runs
     * only while isInMeeting is 1. A successful reply is parsed into the stored model, marked in
     * meeting, merged and saved, which replaces currentConference. A ConferenceStatusEvent is then
     * posted for the login user's entry. Status 2 clears the current conference first. Without a
     * stored row the refresh stops without saving.
     */
    public void refreshConferenceInfo(String isOpen) {
        if (currentConference != null && (currentConference.isInMeeting() == 1)) {
            // Once a live conference is being refreshed, the earlier sticky exception event is
            // withdrawn so later subscribers don't receive it.
            EventBus.getDefault().removeStickyEvent(ConferenceExceptionEvent.class);

            // This local hides the field but holds the same object, since getCurrentConference
            // returns the field.
            ConferenceModel currentConference = getCurrentConference();
            String conferenceId = currentConference.getConferenceId();
            int failedCount = 0;

            int resultCode = -1;
            while (resultCode != 0 && (failedCount < 3)) {
                ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().getConferenceInfoBlock(conferenceId, isOpen);
                if (resultModel != null && resultModel.getCode() == 0) {
                    resultCode = resultModel.getCode();
                    String memberStr = (String) resultModel.getObject();
                    ConferenceModel model = getConference(conferenceId);
                    if (model == null) {
                        break;
                    }
                    initMemberStatus(model, memberStr);
                    model.setInMeeting(1);
                    mergeAndSaveConference(model);

                    String loginExtension = ExtensionManager.getInstance().getLoginUserName();
                    // Iterates the list mergeAndSaveConference leaves on model, which is the live
                    // members plus any add entry, not the merged history.
                    for (ConferenceMemberModel memberModel : model.getMemberList()) {
                        if (memberModel.getOriginalNumber().equals(loginExtension)) {
                            if (memberModel.getStatus() == 2) {
                                setCurrentConference(null);
                            }
                            EventBus.getDefault().post(new ConferenceStatusEvent(model.getConferenceId(), memberModel.getOriginalNumber(), memberModel.getStatus()));
                        }
                    }
                }
                failedCount++;
            }
        }
    }


    /**
     * Queues refreshConferenceInfo("yes") as a call task on the thread pool. Exceptions go to
     * AppEnvironment.handleCrash instead of escaping the task. The finally block calls
     * removeFirstCallTask whether the refresh succeeded or threw.
     */
    public void updateAllConferenceStatusAsync() {
        FutureTask<Void> updateTask = new FutureTask<>(() -> {
            try {
                refreshConferenceInfo("yes");
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "updateAllConferenceStatus");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });

        ThreadPoolManager.getInstance().submitCallTask(updateTask);
    }

    /**
     * Applies one member's status change to a copy of currentConference and saves it through
     * mergeAndSaveConference, which installs it as the new current conference. Nothing happens
     * when there is no current conference, the id differs, or the member list is empty. Status 2
     * removes the member unless it is the admin or the login user. Other non-negative statuses are
     * stored, and 3 and 4 also set and clear mute.
     */
    public void updateMemberStatus(String conferenceId, String extension, int status) {
        ConferenceModel conferenceModel = (ConferenceModel) CollectionUtils.deepCopy(currentConference);
        if (conferenceModel == null) {
            return;
        }

        if (conferenceId.equals(conferenceModel.getConferenceId()) && CollectionUtils.isNotEmpty(conferenceModel.getMemberList())) {
            List<ConferenceMemberModel> list = conferenceModel.getMemberList();
            // Entries with an empty number, except the first, are dropped before searching, so
            // later positions refer to listed members only.
            removeEmptyMembers(list);

            ConferenceMemberModel memberModel = findOrCreateMember(list, extension, status);
            // j is -1 exactly when findOrCreateMember had to build a new model, since both match
            // on getNumber.
            int j = indexOfMember(list, extension);

            if (status == 2) {//退出成员
                String loginExtension = ExtensionManager.getInstance().getLoginUserName();
                if (!Objects.equals(conferenceModel.getAdmin(), extension) && !Objects.equals(loginExtension, extension)) {
                    if (j > -1) {
                        list.remove(j);
                    }
                }
            } else if (status >= 0) {
                memberModel.setStatus(status);
                if (status == 3) {//静音
                    memberModel.setMute(true);
                } else if (status == 4) {//取消静音
                    memberModel.setMute(false);
                }
            }

            // A member not yet listed is appended only if its status ends below 2, so an exit for
            // someone absent adds nothing; status 1 for unknown "1005" appends it under a display
            // name looked up now.
            if (j == -1 && (memberModel.getStatus() < 2)) {
                memberModel.setName(AppManager.getDisplayNameRealtime(memberModel.getOriginalNumber(), true));
                list.add(memberModel);
            }

            Logger.debug("updateConferenceStatus conferenceModel:%s", conferenceModel.toString());
            mergeAndSaveConference(conferenceModel);
        }
    }

    /**
     * Returns the entry with this number, or a new one named by the part after the first dot
     * ("2.1005" gives "1005"), carrying the given status, not muted and not yet in members.
     */
    private ConferenceMemberModel findOrCreateMember(List<ConferenceMemberModel> members, String extension, int status) {
        for (ConferenceMemberModel member : members) {
            if (member.getNumber().equals(extension)) {
                return member;
            }
        }

        String name = extension;
        if (extension.contains(".")) {
            name = extension.split("\\.")[1];
        }
        return new ConferenceMemberModel(extension, name, status, false, false);
    }


    public void setCurrentConference(ConferenceModel conferenceModel) {
        // Stores the deepCopy result, not the argument itself; refreshConferenceInfo passes null
        // here to end the current conference.
        currentConference = (ConferenceModel) CollectionUtils.deepCopy(conferenceModel);
    }

    /**
     * Appends an add entry when the list is non-empty, has fewer than nine entries and ends in an
     * entry with a number: eight members gain one, nine do not.
     */
    public void addAddButton(List<ConferenceMemberModel> memberList) {
        if (CollectionUtils.isNotEmpty(memberList)) {
            int size = memberList.size();
            ConferenceMemberModel lastModel = memberList.get(size - 1);
            //最后一个通话有数据
            if (size < 9 && !TextUtils.isEmpty(lastModel.getNumber())) {
                memberList.add(new ConferenceMemberModel(ConferenceMemberModel.MemberTag.ADD));
            }
        }
    }

    /**
     * size is read before the add entry goes in, so both tests use the member count. Three members
     * gain add and delete entries (five in all), one member gains only add, and nine gain only
     * delete.
     */
    public void addAddAndDeleteButtons(List<ConferenceMemberModel> memberList) {
        removeEmptyMembers(memberList);
        if (CollectionUtils.isNotEmpty(memberList)) {
            int size = memberList.size();
            ConferenceMemberModel lastModel = memberList.get(size - 1);
            //最后一个通话有数据
            if (size < 9 && !TextUtils.isEmpty(lastModel.getNumber())) {
                memberList.add(new ConferenceMemberModel(ConferenceMemberModel.MemberTag.ADD));
            }

            //删除按钮:两个以上可显示
            if (size > 1 && !TextUtils.isEmpty(lastModel.getNumber())) {
                memberList.add(new ConferenceMemberModel(ConferenceMemberModel.MemberTag.DELETE));
            }
        }
    }

    public void clearConferenceList() {
        // Dropping the cache means indexOfConference must not run before the next
        // getConferenceList reload.
        this.conferenceList = null;
    }

    public void deleteConference(String conferenceId) {
        // Deletes the row, then reloads the cache from the database and removes any entry still
        // carrying this id.
        AppDatabase.getInstance().getDatabase().conferenceDao().deleteByConferenceId(conferenceId);

        List<ConferenceModel> conferenceList = getConferenceList(App.getInstance().getAppContext());
        if (CollectionUtils.isNotEmpty(conferenceList)) {
            int index = indexOfConference(conferenceId);
            if (index > -1) {
                this.conferenceList.remove(index);
            }
        }
    }

    public void clearCache() {
        // Removes every stored conference row; conferenceList and currentConference are left as
        // they are.
        AppDatabase.getInstance().getDatabase().conferenceDao().deleteAll();
    }

    public ConferenceModel getCurrentConference() {
        return currentConference;
    }

    private ArrayList<ConferenceModel> loadConferenceList() {
        // The DAO result is cast to ArrayList; each model's member list is rebuilt from its stored
        // string.
        ArrayList<ConferenceModel> list = (ArrayList<ConferenceModel>) AppDatabase.getInstance().getDatabase().conferenceDao().getAll();
        if (CollectionUtils.isNotEmpty(list)) {
            for (ConferenceModel conferenceModel : list) {
                conferenceModel.string2List();
            }
        }
        return list;
    }

    /**
     * Synchronized so concurrent callers don't interleave replacing the shared cache. Each call
     * reloads from the database, names unnamed conferences with the default string, prepares
     * pinyin data and sorts by ConferenceModel's natural order. It never returns null, because an
     * empty load gives a new empty list.
     */
    public synchronized ArrayList<ConferenceModel> getConferenceList(Context context) {
        conferenceList = loadConferenceList();
        if (CollectionUtils.isNotEmpty(conferenceList)) {
            for (ConferenceModel model : conferenceList) {
                if (TextUtils.isEmpty(model.getName())) {
                    model.setName(context.getString(R.string.conference_conference));
                }
                model.setPinyinModel();
            }
            Collections.sort(conferenceList);
        } else {
            conferenceList = new ArrayList<>();
        }

        return conferenceList;
    }

    public ConferenceModel getConference(String conferenceId) {
        // Returns null when no row exists; otherwise the members are unpacked before return.
        ConferenceModel model = AppDatabase.getInstance().getDatabase().conferenceDao().getByConferenceId(conferenceId);
        if (model == null) {
            return null;
        }

        model.string2List();
        return model;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void saveConference(ConferenceModel model) {
        // The id the DAO returns is written back into the model; members reach the row only if
        // members2JsonStr ran first.
        long id = AppDatabase.getInstance().getDatabase().conferenceDao().insert(model);
        model.setId(id);
    }

    public void removeEmptyMembers(List<ConferenceMemberModel> memberList) {
        if (CollectionUtils.isNotEmpty(memberList)) {
            // Walks backwards so removals don't shift unvisited entries; stopping at index 1 keeps
            // the first entry even when its number is empty.
            for (int i = memberList.size() - 1; i > 0; i--) {
                if (TextUtils.isEmpty(memberList.get(i).getNumber())) {
                    memberList.remove(i);
                }
            }
        }
    }

    public void returnToConferenceRoom(Context context, ConferenceModel conferenceModel) {
        Logger.info("返回异常会议室");

        // FLAG_ACTIVITY_NEW_TASK lets this start when context is not an Activity; afterwards the
        // floating call service starts only if CallManager has no intent for it yet.
        Intent intent = new Intent(context, CallContainerActivity.class);
        intent.putExtra("conference", conferenceModel);
        intent.putExtra("isReturnException", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

        //切至悬浮通话框
        Intent microPhoneIntent = CallManager.getInstance().getMicroPhoneIntent();
        if (microPhoneIntent == null) {
            CallManager.getInstance().startMicroPhoneService(context);
        }
    }

    /**
     * 合并数据库和实时查询返回的
     */
    public void mergeAndSaveConference(ConferenceModel conferenceModel) {
        // memberList keeps the live members; the model's list is swapped for the merged one to be
        // saved, then restored after saving.
        List<ConferenceMemberModel> memberList = conferenceModel.getMemberList();
        Logger.info("当前实际会议室信息:%s", JSON.toJSONString(conferenceModel));

        //会议室未记录,直接保存当前会议室状态information
        ConferenceModel history = getConference(conferenceModel.getConferenceId());
        // A conference with no stored row is saved as it is, stamped with the current time.
        if (history == null) {
            conferenceModel.setUpdateTime("" + System.currentTimeMillis());
        } else {
            // History entries whose number also appears live are removed, and the live members are
            // appended after the remaining history. With history [A, B, C] and live [B, D], B's
            // old entry goes and [A, C, B, D] is saved.
            List<String> hisList = new ArrayList<>();
            List<ConferenceMemberModel> needSaveList = new ArrayList<>(history.getMemberList());
            Logger.info("数据库会议室信息:%s", JSON.toJSONString(history));

            if (CollectionUtils.isNotEmpty(needSaveList)) {
                //保存历史会议室成员
                for (ConferenceMemberModel memberModel : history.getMemberList()) {
                    hisList.add(memberModel.getNumber());
                }

                List<ConferenceMemberModel> existModelList = new ArrayList<>();
                for (ConferenceMemberModel memberModel : memberList) {
                    String number = memberModel.getNumber();
                    int index = hisList.indexOf(number);
                    if (index != -1) {
                        collectMembersByNumber(needSaveList, existModelList, number);
                    }
                }

                //移除返回会议室中已存在的成员
                if (CollectionUtils.isNotEmpty(existModelList)) {
                    needSaveList.removeAll(existModelList);
                }
            }

            needSaveList.addAll(memberList);
            // Beyond nine entries the leading ones, which come from history, are removed first; 12
            // entries lose the first three.
            if (needSaveList.size() > 9) {
                int size = needSaveList.size();
                needSaveList.removeAll(needSaveList.subList(0, size - 9));
            }
            conferenceModel.setMemberList(needSaveList);
        }
        // Serialised before the add entry is appended, so that entry is never stored.
        conferenceModel.members2JsonStr();
        Logger.info("需要存入数据库的会议内容:%s", JSON.toJSONString(conferenceModel));
        //更新数据库数据
        saveConference(conferenceModel);

        // The model goes back to the live list plus an add entry before becoming the current
        // conference.
        addAddButton(memberList);
        conferenceModel.setMemberList(memberList);
        Logger.info("当前最新的会议内容:%s", JSON.toJSONString(conferenceModel));

        setCurrentConference(conferenceModel);
    }

    private void moveToTop(String admin, List<ConferenceMemberModel> list) {
        // Nothing moves when the admin is already first or absent.
        int index = indexOfMember(list, admin);
        if (index > 0) {
            ConferenceMemberModel adminModel = list.remove(index);
            list.add(0, adminModel);
        }
    }

    /**
     * Moves the login user's entry to the front; skipped when there is no user name or the entry
     * is already first or absent.
     */
    public void moveSelfToTop(ConferenceModel conferenceModel) {
        String loginExtension = ExtensionManager.getInstance().getLoginUserName();
        if (!TextUtils.isEmpty(loginExtension)) {
            int index = indexOfMember(conferenceModel.getMemberList(), loginExtension);
            if (index > 0) {
                ConferenceMemberModel adminModel = conferenceModel.getMemberList().remove(index);
                conferenceModel.getMemberList().add(0, adminModel);
            }
        }
    }

    /**
     * Collects every matching entry, so duplicated numbers in history are all removed later;
     * Objects.equals lets null numbers compare.
     */
    private void collectMembersByNumber(List<ConferenceMemberModel> source, List<ConferenceMemberModel> target, String number) {
        for (ConferenceMemberModel memberModel : source) {
            if (Objects.equals(memberModel.getNumber(), number)) {
                target.add(memberModel);
            }
        }
    }
}
