/*
 * Holds one presence row of the Room table presence, keeping every value, flags included, as a
 * String passed through its getter and setter unchanged. Room reads and writes the private fields
 * through these accessor pairs. Two fields map to the renamed columns presence_id and current_id;
 * the rest map to columns named after the field. The forwarding values form three parallel groups
 * of seven fields, prefixed a, n and b, with the same suffixes in each, so code for one kind of
 * forwarding carries over to the others by prefix. Because the class is Serializable, a whole
 * instance can go into a Bundle or Intent extra.
 */
package com.jaltalin.linkus.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One presence (status) of an S-series extension with its forwarding rules: always (a*), no answer
 * (n*) and busy (b*) forwarding each name a target kind (…transferto) and the target of that kind.
 * currentid is the presence in force; property names are the keys of the SDK's presence JSON.
 */
@Entity(tableName = "presence")
public class PresenceModel implements Serializable {
    /**
     * Boxed Long so a new object can carry null; Room then lets SQLite assign the id on insert,
     * while a non-null id targets that existing row.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    /**
     * The column name differs from the field name, so SQL queries and migrations must say
     * presence_id, not presenceid.
     */
    @ColumnInfo(name = "presence_id")
    private String presenceid;
    /**
     * Renamed the same way: the column is current_id.
     */
    @ColumnInfo(name = "current_id")
    private String currentid;
    /**
     * extension and extid are two separate text fields; nothing here derives one from the other.
     */
    private String extension;
    private String extid;
    /**
     * Raw text like every field here, so on and off values are whatever strings the source used
     * and must be compared as strings.
     */
    private String dnd;
    /**
     * Each switch pairs with the group sharing its first letter: alwaysforward with a*,
     * noanswerforward with n*, busyforward with b*.
     */
    private String alwaysforward;
    private String noanswerforward;
    private String busyforward;
    /**
     * Start of the always group: atransferto names the chosen kind, and the six fields after it
     * each hold the target for one kind.
     */
    private String atransferto;
    private String atransferext;
    private String atransfernum;
    private String atransferprefix;
    private String atransferivr;
    private String atransferqueue;
    private String atransferringgroup;
    /**
     * No-answer group, with the same seven-field layout as the a* group. Adding a target kind
     * means adding a field to all three groups.
     */
    private String ntransferto;
    private String ntransferext;
    private String ntransfernum;
    private String ntransferprefix;
    private String ntransferivr;
    private String ntransferqueue;
    private String ntransferringgroup;
    /**
     * Busy group, with the same seven-field layout as the a* and n* groups.
     */
    private String btransferto;
    private String btransferext;
    private String btransfernum;
    private String btransferprefix;
    private String btransferivr;
    private String btransferqueue;
    private String btransferringgroup;
    /**
     * Two separate text columns; nothing here relates them to each other or to the forwarding
     * groups.
     */
    private String ringingpriority1;
    private String ringingpriority2;
    /**
     * Free-form text column, stored and returned unchanged.
     */
    private String stateinfo;

    /**
     * Null on a new object until Room inserts the row or the caller sets an id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPresenceid() {
        return presenceid;
    }

    public void setPresenceid(String presenceid) {
        this.presenceid = presenceid;
    }

    public String getCurrentid() {
        return currentid;
    }

    public void setCurrentid(String currentid) {
        this.currentid = currentid;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtid() {
        return extid;
    }

    public void setExtid(String extid) {
        this.extid = extid;
    }

    public String getDnd() {
        return dnd;
    }

    public void setDnd(String dnd) {
        this.dnd = dnd;
    }

    public String getAlwaysforward() {
        return alwaysforward;
    }

    public void setAlwaysforward(String alwaysforward) {
        this.alwaysforward = alwaysforward;
    }

    public String getNoanswerforward() {
        return noanswerforward;
    }

    public void setNoanswerforward(String noanswerforward) {
        this.noanswerforward = noanswerforward;
    }

    public String getBusyforward() {
        return busyforward;
    }

    public void setBusyforward(String busyforward) {
        this.busyforward = busyforward;
    }

    public String getAtransferto() {
        return atransferto;
    }

    /**
     * Setting the kind does not clear the targets stored for other kinds; each field is written on
     * its own.
     */
    public void setAtransferto(String atransferto) {
        this.atransferto = atransferto;
    }

    public String getAtransferext() {
        return atransferext;
    }

    public void setAtransferext(String atransferext) {
        this.atransferext = atransferext;
    }

    public String getAtransfernum() {
        return atransfernum;
    }

    public void setAtransfernum(String atransfernum) {
        this.atransfernum = atransfernum;
    }

    public String getAtransferprefix() {
        return atransferprefix;
    }

    public void setAtransferprefix(String atransferprefix) {
        this.atransferprefix = atransferprefix;
    }

    public String getAtransferivr() {
        return atransferivr;
    }

    public void setAtransferivr(String atransferivr) {
        this.atransferivr = atransferivr;
    }

    public String getAtransferqueue() {
        return atransferqueue;
    }

    public void setAtransferqueue(String atransferqueue) {
        this.atransferqueue = atransferqueue;
    }

    public String getAtransferringgroup() {
        return atransferringgroup;
    }

    public void setAtransferringgroup(String atransferringgroup) {
        this.atransferringgroup = atransferringgroup;
    }

    public String getNtransferto() {
        return ntransferto;
    }

    public void setNtransferto(String ntransferto) {
        this.ntransferto = ntransferto;
    }

    public String getNtransferext() {
        return ntransferext;
    }

    public void setNtransferext(String ntransferext) {
        this.ntransferext = ntransferext;
    }

    public String getNtransfernum() {
        return ntransfernum;
    }

    public void setNtransfernum(String ntransfernum) {
        this.ntransfernum = ntransfernum;
    }

    public String getNtransferprefix() {
        return ntransferprefix;
    }

    public void setNtransferprefix(String ntransferprefix) {
        this.ntransferprefix = ntransferprefix;
    }

    public String getNtransferivr() {
        return ntransferivr;
    }

    public void setNtransferivr(String ntransferivr) {
        this.ntransferivr = ntransferivr;
    }

    public String getNtransferqueue() {
        return ntransferqueue;
    }

    public void setNtransferqueue(String ntransferqueue) {
        this.ntransferqueue = ntransferqueue;
    }

    public String getNtransferringgroup() {
        return ntransferringgroup;
    }

    public void setNtransferringgroup(String ntransferringgroup) {
        this.ntransferringgroup = ntransferringgroup;
    }

    public String getBtransferto() {
        return btransferto;
    }

    public void setBtransferto(String btransferto) {
        this.btransferto = btransferto;
    }

    public String getBtransferext() {
        return btransferext;
    }

    public void setBtransferext(String btransferext) {
        this.btransferext = btransferext;
    }

    public String getBtransfernum() {
        return btransfernum;
    }

    public void setBtransfernum(String btransfernum) {
        this.btransfernum = btransfernum;
    }

    public String getBtransferprefix() {
        return btransferprefix;
    }

    public void setBtransferprefix(String btransferprefix) {
        this.btransferprefix = btransferprefix;
    }

    public String getBtransferivr() {
        return btransferivr;
    }

    public void setBtransferivr(String btransferivr) {
        this.btransferivr = btransferivr;
    }

    public String getBtransferqueue() {
        return btransferqueue;
    }

    public void setBtransferqueue(String btransferqueue) {
        this.btransferqueue = btransferqueue;
    }

    public String getBtransferringgroup() {
        return btransferringgroup;
    }

    public void setBtransferringgroup(String btransferringgroup) {
        this.btransferringgroup = btransferringgroup;
    }

    public String getRingingpriority1() {
        return ringingpriority1;
    }

    public void setRingingpriority1(String ringingpriority1) {
        this.ringingpriority1 = ringingpriority1;
    }

    public String getRingingpriority2() {
        return ringingpriority2;
    }

    public void setRingingpriority2(String ringingpriority2) {
        this.ringingpriority2 = ringingpriority2;
    }

    public String getStateinfo() {
        return stateinfo;
    }

    public void setStateinfo(String stateinfo) {
        this.stateinfo = stateinfo;
    }
}
