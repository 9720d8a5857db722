package com.jaltalin.linkus.model;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.jaltalin.linkus.libs.widget.alphalistview.ContactSummary;

import java.util.Objects;

import app.support.AppEnvironment;

@Entity(tableName = "extension")
public class ExtensionModel extends ContactSummary {
    /**
     * A boxed Long, so a new object has a null id and Room assigns one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    private String email = "";
    private int photoVersion;
    /**
     * Null until set; getPhotoUri swaps an empty value for a default on its first read.
     */
    private String photoUri = null;

    @ColumnInfo(name = "ext")
    private String extension;
    private String mobile;
    private String name;
    private String presenceInfo;
    private String imId;
    private String callerid;
    private String ossphotoaddr;
    /**
     * Starts at -1 rather than 0 on an object built in code.
     */
    private int extId = -1;
    private String firstName;
    private String lastName;
    private String sortLetters;
    private String displayNamePinyin;
    private String displayNamePinyinNum;
    private String displayNameAcronym;
    private String displayNameAcronymNum;
    private String displayNamePinyinPosition;
    private String extGroup;
    /**
     * Column defaults apply to rows inserted without a value; the Java initialisers apply to
     * objects built in code.
     */
    @ColumnInfo(defaultValue = "0")
    private boolean isFavorite;

    /**
     * Both the field and the column start at STATUS_UNREACH, which is 4. STATUS_UNREACH + "" turns
     * the constant into the string the annotation needs while keeping it a compile-time constant.
     */
    @ColumnInfo(defaultValue = STATUS_UNREACH + "")
    private int status = STATUS_UNREACH;

    private String presenceId;

    @ColumnInfo(defaultValue = "0")
    private int visibility;
    private String title;
    @Ignore
    private int clientVersion;
    @Ignore
    private boolean callerIdMatch;

    /**
     * Static fields are not Room columns anyway. TYPE_MOBILE and TYPE_EMAIL come after
     * TYPE_EXTENSION as 1001 and 1002.
     */
    @Ignore
    public static final int STATUS_UNREACH = 4;
    @Ignore
    public static final int TYPE_EXTENSION = 1000;
    @Ignore
    public static final int TYPE_MOBILE = TYPE_EXTENSION + 1;
    @Ignore
    public static final int TYPE_EMAIL = TYPE_EXTENSION + 2;

    public ExtensionModel() {}

    /**
     * Goes through the setters, so a null or empty mobile is stored as an empty string.
     */
    public ExtensionModel(String ext, String mobile) {
        setExtension(ext);
        setMobile(mobile);
    }

    /**
     * True whenever callerid differs from extension, including when exactly one of them is null;
     * both null gives false.
     */
    public boolean callerIdChange() {
        return !Objects.equals(extension, callerid);  // 使用 Objects.equals 处理空值比较
    }

    /**
     * True if number equals the extension or the mobile. A null number matches a null extension,
     * or a mobile that was never set, since the field starts null.
     */
    public boolean containsNumber(String number) {
        return Objects.equals(extension, number) || Objects.equals(mobile, number);  // 使用 Objects.equals 处理空值比较
    }

    public String getCallerid() {
        return callerid;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public String getDisplayNameAcronym() {
        return displayNameAcronym;
    }

    public String getDisplayNameAcronymNum() {
        return displayNameAcronymNum;
    }

    public String getDisplayNamePinyin() {
        return displayNamePinyin;
    }

    public String getDisplayNamePinyinNum() {
        return displayNamePinyinNum;
    }

    public String getDisplayNamePinyinPosition() {
        return displayNamePinyinPosition;
    }

    public String getEmail() {
        return email;
    }

    public String getExtGroup() {
        return extGroup;
    }

    public int getExtId() {
        return extId;
    }

    public String getExtension() {
        return extension;
    }

    public String getFirstName() {
        return firstName;
    }

    public Long getId() {
        return id;
    }

    public String getImId() {
        return imId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }

    public String getOssphotoaddr() {
        return ossphotoaddr;
    }

    /**
     * Resolves through getPhotoUri, so a photo that was never set gives the path of the default
     * file.
     */
    public String getPhotoPath() {
        return AppEnvironment.getPhotoFilePath(getPhotoUri());
    }

    /**
     * This getter changes state: an empty photoUri is replaced in the field by uploadphoto2.jpg.
     * As a result, toString shows null before the first call and the default after it.
     */
    public String getPhotoUri() {
        if (TextUtils.isEmpty(photoUri))
            photoUri = "uploadphoto2.jpg";
        return photoUri;
    }

    public int getPhotoVersion() {
        return photoVersion;
    }

    public String getPresenceId() {
        return presenceId;
    }

    public String getPresenceInfo() {
        return presenceInfo;
    }

    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * True only when number is the caller ID and not the extension. With extension 1001, callerid
     * 2001 and number 2001 it gives true; whenever callerid equals extension it is always false.
     */
    public boolean isCallerId(String number) {
        return Objects.equals(callerid, number) && !Objects.equals(extension, number);
    }

    public boolean isCallerIdMatch() {
        return callerIdMatch;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setCallerIdMatch(boolean callerIdMatch) {
        this.callerIdMatch = callerIdMatch;
    }

    public void setCallerid(String callerid) {
        this.callerid = callerid;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDisplayNameAcronym(String displayNameAcronym) {
        this.displayNameAcronym = displayNameAcronym;
    }

    public void setDisplayNameAcronymNum(String displayNameAcronymNum) {
        this.displayNameAcronymNum = displayNameAcronymNum;
    }

    public void setDisplayNamePinyin(String displayNamePinyin) {
        this.displayNamePinyin = displayNamePinyin;
    }

    public void setDisplayNamePinyinNum(String displayNamePinyinNum) {
        this.displayNamePinyinNum = displayNamePinyinNum;
    }

    public void setDisplayNamePinyinPosition(String displayNamePinyinPosition) {
        this.displayNamePinyinPosition = displayNamePinyinPosition;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtGroup(String extGroup) {
        this.extGroup = extGroup;
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Null and empty both become an empty string, so getMobile cannot return null once this has
     * run.
     */
    public void setMobile(String mobile) {
        this.mobile = TextUtils.isEmpty(mobile) ? "" : mobile;
    }

    /**
     * Stores the name in the superclass and in this class's own field; getName reads this copy and
     * turns null into an empty string.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        this.name = name;
    }

    public void setOssphotoaddr(String ossphotoaddr) {
        this.ossphotoaddr = ossphotoaddr;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setPhotoVersion(int photoVersion) {
        this.photoVersion = photoVersion;
    }

    public void setPresenceId(String presenceId) {
        this.presenceId = presenceId;
    }

    public void setPresenceInfo(String presenceInfo) {
        this.presenceInfo = presenceInfo;
    }

    /**
     * Does not call the superclass version, so only this class's field changes.
     */
    @Override
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Prints the raw fields, so photoUri can read null here while getPhotoUri would return the
     * default.
     */
    @Override
    public String toString() {
        return "ExtensionModel{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", photoVersion=" + photoVersion +
                ", photoUri='" + photoUri + '\'' +
                ", extension='" + extension + '\'' +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", presenceInfo='" + presenceInfo + '\'' +
                ", imId='" + imId + '\'' +
                ", callerid='" + callerid + '\'' +
                ", ossphotoaddr='" + ossphotoaddr + '\'' +
                ", extId=" + extId +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", displayNamePinyin='" + displayNamePinyin + '\'' +
                ", displayNamePinyinNum='" + displayNamePinyinNum + '\'' +
                ", displayNameAcronym='" + displayNameAcronym + '\'' +
                ", displayNameAcronymNum='" + displayNameAcronymNum + '\'' +
                ", displayNamePinyinPosition='" + displayNamePinyinPosition + '\'' +
                ", extGroup='" + extGroup + '\'' +
                ", isFavorite=" + isFavorite +
                ", status=" + status +
                ", presenceId='" + presenceId + '\'' +
                ", visibility=" + visibility +
                ", title='" + title + '\'' +
                ", clientVersion=" + clientVersion +
                ", callerIdMatch=" + callerIdMatch +
                '}';
    }
}
