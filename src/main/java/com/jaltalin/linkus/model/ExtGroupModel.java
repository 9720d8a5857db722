/*
 * Room entity for table ext_group that also extends ContactSummary, so a group can sit in the same
 * alphabetical list as contacts. Only id, name, count, visibility, parentVisibility and type are
 * persisted. The member selection, member id list, pinyin model and sort letters are @Ignore
 * fields that live only in memory and come back null from any row Room loads.
 */
package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.jaltalin.linkus.libs.widget.alphalistview.ContactSummary;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;

import java.util.List;

/**
 * An extension group of the PBX. member_select tells whether it holds all extensions or the ones
 * in member_ext_id_list; type 1 = all extensions, 0 = specific ones. Id -1 is the favorites group.
 */
@Entity(tableName = "ext_group")
public class ExtGroupModel extends ContactSummary {
    @PrimaryKey
    private int id;
    private String name;
    private int count;
    private int visibility;
    private int parentVisibility;
    private int type;
    @Ignore
    private String member_select;
    /**
     * Held only in memory, so membership that must survive a reload has to be kept elsewhere, for
     * instance as ext_group_ref rows.
     */
    @Ignore
    private List<Integer> member_ext_id_list;
    @Ignore
    private PinyinModel pinyinModel;
    /**
     * Sort letters are set by hand here; nothing in this class derives them from the name, so they
     * stay null until a caller fills them.
     */
    @Ignore
    private String sortLetters;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMember_select() {
        return member_select;
    }

    public void setMember_select(String member_select) {
        this.member_select = member_select;
    }

    public List<Integer> getMember_ext_id_list() {
        return member_ext_id_list;
    }

    public void setMember_ext_id_list(List<Integer> member_ext_id_list) {
        this.member_ext_id_list = member_ext_id_list;
    }

    public PinyinModel getPinyinModel() {
        return pinyinModel;
    }

    public void setPinyinModel(PinyinModel pinyinModel) {
        this.pinyinModel = pinyinModel;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Room never maps static fields, so these are not columns; they are the two values
     * member_select is meant to be checked against.
     */
    @Ignore
    public static final String MEMBER_SELECT_TYPE_ALL = "sel_all";
    @Ignore
    public static final String MEMBER_SELECT_TYPE_SPECIFIC = "sel_specific";
}
