package com.jaltalin.linkus.model;

import android.text.TextUtils;

import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;

import java.io.Serializable;

/**
 * A number that matches no extension or contact, with the name the caller gave it (if any).
 */
public class ExternalModel implements Serializable {
    private String number;
    private String name;
    private PinyinModel pinyinModel;
    private String sortLetters;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PinyinModel getPinyinModel() {
        return pinyinModel;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public ExternalModel(String number) {
        this.number = number;
    }

    public ExternalModel(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * Computes the pinyin and the sort letters of the name, or of the number when there is no name.
     */
    public void initSortLetters() {
        pinyinModel = PinyinHelper.getInstance().getPinyinModel(TextUtils.isEmpty(name) ? number : name);
        sortLetters = pinyinModel.getSortLetters();
    }
}
