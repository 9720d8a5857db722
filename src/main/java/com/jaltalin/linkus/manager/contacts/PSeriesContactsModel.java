/*
 * Holds one contact as a plain bean that fastjson maps to and from JSON. Fields with a JSONField
 * annotation use the snake_case key given there, and the rest use the name their getter yields.
 * Callers fill it through the setters and hand it to fastjson. No method here checks, trims or
 * converts a value, so whatever is set is what goes out.
 */
package com.jaltalin.linkus.manager.contacts;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A contact in the P-series PBX's JSON form, sent to add or update it (keys as the PBX's contact
 * JSON has them).
 */
public class PSeriesContactsModel {
    /**
     * A primitive int, so an id that was never set is 0 rather than absent, and fastjson still
     * writes it as 0.
     */
    private int id;
    private String type;
    /**
     * Only the JSON key changes. Code uses getExtension and setExtension, while the serialized
     * form carries ext_num.
     */
    @JSONField(name = "ext_num")
    private String extension;
    @JSONField(name = "first_name")
    private String firstName;
    @JSONField(name = "last_name")
    private String lastName;
    private String company;
    private String email;
    private String country;
    private String state;
    private String city;
    private String street;
    @JSONField(name = "zip_code")
    private String zipCode;
    private String remark;
    /**
     * Each entry is a NumberListItem. By fastjson's default a null list is left out of the output,
     * while an empty list is written as [].
     */
    @JSONField(name = "number_list")
    private List<NumberListItem> numberList;
    /**
     * This field has no JSONField annotation, so its key comes from the getter name
     * getPhonebook_id_list. Renaming that getter to camel case would change the key sent.
     */
    private List<Integer> phonebook_id_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<NumberListItem> getNumberList() {
        return numberList;
    }

    public void setNumberList(List<NumberListItem> numberList) {
        this.numberList = numberList;
    }

    public List<Integer> getPhonebook_id_list() {
        return phonebook_id_list;
    }

    public void setPhonebook_id_list(List<Integer> phonebook_id_list) {
        this.phonebook_id_list = phonebook_id_list;
    }
}
