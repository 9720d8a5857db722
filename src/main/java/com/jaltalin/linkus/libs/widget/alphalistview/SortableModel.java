package com.jaltalin.linkus.libs.widget.alphalistview;

import androidx.room.Ignore;

import java.io.Serializable;

/**
 * Base of models that sort and search by their name's pinyin: the sort letter comes from the
 * pinyin, and a search may mark the matched part of the name (-1 when nothing is marked).
 */
public abstract class SortableModel implements Serializable {
    @Ignore
    private int highlightedNameStart = -1;
    @Ignore
    private int highlightedNameEnd = -1;

    public abstract String getName();

    public abstract void setName(String name);

    public abstract PinyinModel getPinyinModel();

    /**
     * The sort letter of the name's pinyin ('#' before the pinyin is computed).
     */
    public String getSortLetters() {
        PinyinModel pinyinModel = getPinyinModel();
        return pinyinModel == null ? "#" : pinyinModel.getSortLetters();
    }

    public int getHighlightedNameStart() {
        return highlightedNameStart;
    }

    public int getHighlightedNameEnd() {
        return highlightedNameEnd;
    }
}
