/*
 * Stores one organization node as a Room row of the organization table, with its parent link,
 * position, visibility values and the pinyin strings used for search and sorting. Only the
 * PinyinModel is kept out of the table, so it is null on rows read back until a caller sets it.
 */
package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.jaltalin.linkus.libs.widget.alphalistview.ContactSummary;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;

/**
 * A node of the PBX's organization tree ("organization" of the sync), with its pinyin kept for
 * search and sorting.
 */
@Entity(tableName = "organization")
public class OrganizationModel extends ContactSummary {
    @PrimaryKey
    private int id;
    private String name;
    /**
     * parent_id refers to another node's id; the column takes the field name with its underscore,
     * and nothing here checks that the parent exists.
     */
    private int parent_id;
    private int pos;
    private int visibility;
    private int parentVisibility;
    private String sortLetters;
    /**
     * The pinyin strings are plain columns, stored as set; changing name does not recompute them.
     */
    private String displayNamePinyin;
    private String displayNameAcronym;
    private String displayNamePinyinPosition;
    @Ignore
    private PinyinModel pinyinModel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getParentVisibility() {
        return parentVisibility;
    }

    public void setParentVisibility(int parentVisibility) {
        this.parentVisibility = parentVisibility;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getDisplayNamePinyin() {
        return displayNamePinyin;
    }

    public void setDisplayNamePinyin(String displayNamePinyin) {
        this.displayNamePinyin = displayNamePinyin;
    }

    public String getDisplayNameAcronym() {
        return displayNameAcronym;
    }

    public void setDisplayNameAcronym(String displayNameAcronym) {
        this.displayNameAcronym = displayNameAcronym;
    }

    public String getDisplayNamePinyinPosition() {
        return displayNamePinyinPosition;
    }

    public void setDisplayNamePinyinPosition(String displayNamePinyinPosition) {
        this.displayNamePinyinPosition = displayNamePinyinPosition;
    }

    public PinyinModel getPinyinModel() {
        return pinyinModel;
    }

    public void setPinyinModel(PinyinModel pinyinModel) {
        this.pinyinModel = pinyinModel;
    }
}
