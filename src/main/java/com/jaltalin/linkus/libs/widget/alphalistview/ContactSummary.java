package com.jaltalin.linkus.libs.widget.alphalistview;

import androidx.room.Ignore;

import java.io.Serializable;

/**
 * Base of the models listed alphabetically (extensions, contacts): a name, its sort letters and
 * its pinyin keys. The fields are not columns: entities keep their own stored copies.
 */
public abstract class ContactSummary implements Serializable {
    @Ignore
    private String name;
    @Ignore
    private String sortLetters;
    @Ignore
    private PinyinModel pinyinModel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public PinyinModel getPinyinModel() {
        return pinyinModel;
    }

    public void setPinyinModel(PinyinModel pinyinModel) {
        this.pinyinModel = pinyinModel;
    }
}
