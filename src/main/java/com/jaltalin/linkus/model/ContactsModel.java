/*
 * Holds one contact as a Room row in table contacts, keyed by the pair of id and contactsType, so
 * the same id can appear once for each contacts type. Fields are read and written through plain
 * accessors. The phone, fax and address getters turn a stored null into an empty string, while the
 * name, pinyin, email and remark getters return the stored value as is, null included.
 * phoneBookModels lives in memory only and is not stored.
 */
package com.jaltalin.linkus.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.jaltalin.linkus.libs.widget.alphalistview.ContactSummary;

import java.util.List;

@Entity(tableName = "contacts", primaryKeys = {"id", "contactsType"})
public class ContactsModel extends ContactSummary {
    private static final long serialVersionUID = 4311257324427153808L;
    // Together with contactsType this forms the primary key, so changing either one makes the
    // object point at a different row.
    private int id;
    private int contactsType;
    private String firstname;
    private String lastname;
    private String sortLetters;
    private String displayName;

    // Pinyin and acronym forms of displayName are stored as given; nothing in this class derives
    // them from displayName, so they change only through their own setters.
    private String displayNamePinyin;
    private String displayNamePinyinNum;
    private String displayNameAcronym;
    private String displayNameAcronymNum;
    private String displayNamePinyinPosition;
    private String company;
    private String mobile;
    private String mobile2;
    private String businessnum;
    private String businessnum2;
    private String homenum;
    private String homenum2;
    private String othernum;
    private String businessfax;
    private String homefax;
    private String country;
    private String city;
    private String zipcode;
    private String state;
    private String email;
    private String street;

    // Nullable Integer with a column default of 0: rows inserted without a value get 0 from the
    // database, and getDataType also reads a null field as 0.
    @ColumnInfo(name = "dataType", defaultValue = "0")
    private Integer dataType;
    private String remark;
    // An int, so it starts at 0 and can never be null.
    private int favorite;

    // Not a column, so it is null after loading until setPhoneBookModels is called.
    @Ignore
    private List<PhoneBookModel> phoneBookModels;

    // Phone, fax and address getters return an empty string for null, so callers can display or
    // compare them without null checks; the field itself still holds null.
    public String getBusinessfax() {
        return businessfax == null ? "" : businessfax;
    }

    public String getBusinessnum() {
        return businessnum == null ? "" : businessnum;
    }

    public String getBusinessnum2() {
        return businessnum2 == null ? "" : businessnum2;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public String getCompany() {
        return company == null ? "" : company;
    }

    public int getContactsType() {
        return contactsType;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    // Returns 0 when the field is null, for example on an object built in code before setDataType
    // runs.
    public Integer getDataType() {
        return dataType == null ? 0 : dataType;
    }

    // Unlike the phone getters, this returns null when nothing is set.
    public String getDisplayName() {
        return displayName;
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

    // Returns the stored value, null included; email gets no empty-string default.
    public String getEmail() {
        return email;
    }

    public int getFavorite() {
        return favorite;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getHomefax() {
        return homefax == null ? "" : homefax;
    }

    public String getHomenum() {
        return homenum == null ? "" : homenum;
    }

    public String getHomenum2() {
        return homenum2 == null ? "" : homenum2;
    }

    public int getId() {
        return id;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMobile() {
        return mobile == null ? "" : mobile;
    }

    public String getMobile2() {
        return mobile2 == null ? "" : mobile2;
    }

    public String getOthernum() {
        return othernum == null ? "" : othernum;
    }

    public List<PhoneBookModel> getPhoneBookModels() {
        return phoneBookModels;
    }

    public String getRemark() {
        return remark;
    }

    // Overrides ContactSummary and reads only this class's own field.
    @Override
    public String getSortLetters() {
        return sortLetters;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public String getStreet() {
        return street == null ? "" : street;
    }

    public String getZipcode() {
        return zipcode == null ? "" : zipcode;
    }

    // Setters store the value as given, null included; only the getters turn null into an empty
    // string.
    public void setBusinessfax(String businessfax) {
        this.businessfax = businessfax;
    }

    public void setBusinessnum(String businessnum) {
        this.businessnum = businessnum;
    }

    public void setBusinessnum2(String businessnum2) {
        this.businessnum2 = businessnum2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContactsType(int contactsType) {
        this.contactsType = contactsType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    // Null is accepted here and reads back as 0 through getDataType.
    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setHomefax(String homefax) {
        this.homefax = homefax;
    }

    public void setHomenum(String homenum) {
        this.homenum = homenum;
    }

    public void setHomenum2(String homenum2) {
        this.homenum2 = homenum2;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public void setOthernum(String othernum) {
        this.othernum = othernum;
    }

    // Keeps the reference passed in, so later changes to that list show up through
    // getPhoneBookModels.
    public void setPhoneBookModels(List<PhoneBookModel> phoneBookModels) {
        this.phoneBookModels = phoneBookModels;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    // Does not call the superclass version; only this class's field changes.
    @Override
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    // Prints the raw fields rather than the getters, so a null phone shows as null here while its
    // getter returns an empty string.
    @Override
    public String toString() {
        return "ContactsModel{" +
                "id=" + id +
                ", contactsType=" + contactsType +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", displayName='" + displayName + '\'' +
                ", displayNamePinyin='" + displayNamePinyin + '\'' +
                ", displayNamePinyinNum='" + displayNamePinyinNum + '\'' +
                ", displayNameAcronym='" + displayNameAcronym + '\'' +
                ", displayNameAcronymNum='" + displayNameAcronymNum + '\'' +
                ", displayNamePinyinPosition='" + displayNamePinyinPosition + '\'' +
                ", company='" + company + '\'' +
                ", mobile='" + mobile + '\'' +
                ", mobile2='" + mobile2 + '\'' +
                ", businessnum='" + businessnum + '\'' +
                ", businessnum2='" + businessnum2 + '\'' +
                ", homenum='" + homenum + '\'' +
                ", homenum2='" + homenum2 + '\'' +
                ", othernum='" + othernum + '\'' +
                ", businessfax='" + businessfax + '\'' +
                ", homefax='" + homefax + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", state='" + state + '\'' +
                ", email='" + email + '\'' +
                ", street='" + street + '\'' +
                ", dataType=" + dataType +
                ", remark='" + remark + '\'' +
                ", favorite=" + favorite +
                ", phoneBookModels=" + phoneBookModels +
                '}';
    }
}
