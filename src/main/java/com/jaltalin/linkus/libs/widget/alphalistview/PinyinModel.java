package com.jaltalin.linkus.libs.widget.alphalistview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Search and sort keys of one display name: the full pinyin (Chinese characters spelled out, other
 * characters as they are, lower case), its acronym (first letter of each word or character), both
 * typed as dial-pad digits, the start of each word inside the pinyin, and the sort letter
 * (A-Z, or '#').
 */
public class PinyinModel implements Serializable {
    private char sortLetter = '#';
    private String pinyin = "";
    private String acronym = "";
    private String pinyinNum = "";
    private String acronymNum = "";
    private ArrayList<Integer> pinyinPosition = new ArrayList<>();

    public String getSortLetter() {
        return String.valueOf(sortLetter);
    }

    public String getSortLetters() {
        return String.valueOf(sortLetter);
    }

    public String getFirstLetter() {
        return String.valueOf(sortLetter);
    }

    public void setSortLetter(char sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getAcronym() {
        return acronym;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    public String getPinyinNum() {
        return pinyinNum;
    }

    public void setPinyinNum(String pinyinNum) {
        this.pinyinNum = pinyinNum;
    }

    public String getAcronymNum() {
        return acronymNum;
    }

    public void setAcronymNum(String acronymNum) {
        this.acronymNum = acronymNum;
    }

    /**
     * Index in the pinyin where each word (each acronym letter) starts.
     */
    public ArrayList<Integer> getPinyinPosition() {
        return pinyinPosition;
    }

    public void setPinyinPosition(ArrayList<Integer> pinyinPosition) {
        this.pinyinPosition = pinyinPosition;
    }

    public ArrayList<Integer> getPinyinPositions() {
        return pinyinPosition;
    }

    public void setPinyinPositions(ArrayList<Integer> pinyinPositions) {
        this.pinyinPosition = pinyinPositions;
    }
}
