/*
 * ConferenceMemberModel describes one conference participant for display: a name, a dialled
 * number, the number it came from, a photo JSON string, a call status, a mute flag and a tag. Each
 * constructor fills these from a different source: a placeholder tag, a contact lookup, live
 * member state, or a selection entry, which for flag 0 is replaced by the logged-in extension.
 * flag separates your own extension (0), other extensions (2) and mobile or other numbers (3).
 * MemberTag marks an entry as normal, to be deleted, or to be added.
 */
package com.jaltalin.linkus.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.libs.utils.EditTextHelper;

import java.io.Serializable;

import app.directory.ExtensionManager;

import app.support.AppEnvironment;
import app.support.AppManager;

public class ConferenceMemberModel implements Serializable {

    /**
     * Only isSelf reads this value, and no constant is defined for 1.
     */
    static final int FLAG_SELF_EXTENSION = 0;

    public static final int FLAG_EXTENSION = 2;

    public static final int FLAG_MOBILE = 3;

    /**
     * 成员的标记：正常、删除、添加
     */
    public enum MemberTag {
        NORMAL, DELETE, ADD
    }

    private String name = "";
    private String number = "";
    private String originalNumber = "";

    /**
     * 0: 本人分机
     * 2: 分机
     * 3: 手机号或其他联系人
     */
    private int flag = FLAG_EXTENSION;

    private String photoUri = "";
    private int status = 0;
    private boolean mute = false;
    /**
     * Until setStatusColor is called the colour is white, and entries cannot be deleted until
     * setDeleteAble(true) is called.
     */
    private int statusColor = Color.WHITE;
    private boolean deleteAble = false;
    private MemberTag tag = MemberTag.NORMAL;

    public ConferenceMemberModel(MemberTag tag) {
        // Only the tag is set. name and number stay empty and flag stays FLAG_EXTENSION.
        this.tag = tag;
    }

    public ConferenceMemberModel(String number, String originalNumber) {
        this.number = number;
        this.originalNumber = originalNumber;
        // An empty originalNumber skips the lookup and leaves the defaults: flag FLAG_EXTENSION,
        // with name and photoUri empty.
        if (!TextUtils.isEmpty(originalNumber)) {
            status = 0;
            Object object = AppManager.lookupContact(originalNumber);
            // The checks run in order: extension, then mobile contact, then contacts entry. Only
            // an extension keeps FLAG_EXTENSION, and every other outcome becomes FLAG_MOBILE.
            if (object instanceof ExtensionModel) {
                flag = FLAG_EXTENSION;
                name = ((ExtensionModel) object).getName();
                photoUri = AppManager.getExtensionPhotoJson((ExtensionModel) object);
            } else if (object instanceof MobileContactModel) {
                flag = FLAG_MOBILE;
                name = ((MobileContactModel) object).getName();
                photoUri = AppManager.getContactPhotoJson((MobileContactModel) object);
            } else if (object instanceof ContactsModel) {
                flag = FLAG_MOBILE;
                name = ((ContactsModel) object).getDisplayName();
                photoUri = AppManager.getContactsPhotoJson((ContactsModel) object);
            } else {
                flag = FLAG_MOBILE;
                name = originalNumber;
                // For an unknown number, the raw number becomes the name, and the photo JSON is
                // built from a PhotoModel that points at the default photo file.
                photoUri = JSON.toJSONString(new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, name));
            }
        }
    }

    public ConferenceMemberModel(String number, String originalNumber, int status, boolean mute, boolean isInConfMode) {
        // flag is not a parameter here and keeps FLAG_EXTENSION, whatever kind of number this is.
        this.number = number;
        this.originalNumber = originalNumber;
        this.status = status;
        this.mute = mute;

        photoUri = AppManager.getPhotoJson(originalNumber);
        String s = AppManager.getDisplayNameRealtime(originalNumber, true);
        // When the real-time display name is empty, the raw number is shown instead.
        name = !TextUtils.isEmpty(s) ? s : originalNumber;
    }

    public ConferenceMemberModel(int flag, SelectedModel selectedModel) {
        this.flag = flag;
        // For your own extension, selectedModel is never read, and all values come from the
        // logged-in extension.
        if (isSelf()) {
            setSelfMember();
        } else {
            name = selectedModel.getName();
            String prefixedNumber = selectedModel.getPrefixedNumber();
            // A prefixed number of 32 characters or more is passed to EditTextHelper.truncate with
            // a limit of 31. For example, a 40-character number is cut, and a 31-character one is
            // kept as it is.
            if (!TextUtils.isEmpty(prefixedNumber) && prefixedNumber.length() >= 32) {
                number = EditTextHelper.truncate(prefixedNumber, 31);
            } else {
                number = prefixedNumber;
            }
            // number holds the prefixed form used for dialling, while originalNumber keeps the
            // number without the prefix from the selection.
            originalNumber = selectedModel.getNumber();
            photoUri = selectedModel.getPhotoUri();
        }
    }

    private void setSelfMember() {
        // If no extension is logged in, nothing is assigned, and name, number and photoUri keep
        // their empty initial values.
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (null != extensionModel) {
            name = extensionModel.getName();
            number = extensionModel.getExtension();
            originalNumber = extensionModel.getExtension();
            photoUri = AppManager.getExtensionPhotoJson(extensionModel);
        }
    }

    public int getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getOriginalNumber() {
        return originalNumber;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public MemberTag getTag() {
        return tag;
    }

    public boolean isDeleteAble() {
        return deleteAble;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isSelf() {
        return flag == FLAG_SELF_EXTENSION;
    }

    public void setDeleteAble(boolean deleteAble) {
        this.deleteAble = deleteAble;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOriginalNumber(String originalNumber) {
        this.originalNumber = originalNumber;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public void setTag(MemberTag tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "ConferenceMemberModel{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", originalNumber='" + originalNumber + '\'' +
                ", flag=" + flag +
                ", photoUri='" + photoUri + '\'' +
                ", status=" + status +
                ", mute=" + mute +
                ", statusColor=" + statusColor +
                '}';
    }
}
