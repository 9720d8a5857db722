package com.jaltalin.linkus.libs.widget.alphalistview;

import java.util.Comparator;

/**
 * Alphabetical order of list rows: by sort letter A-Z with '#' last, then by the name's pinyin,
 * then by the name.
 */
public class AlphaListItemComparator implements Comparator<AlphaListItem> {

    @Override
    public int compare(AlphaListItem o1, AlphaListItem o2) {
        return PinyinOrder.compare(o1.getSortLetters(), o1.getPinyinModel(), o1.getName(),
                o2.getSortLetters(), o2.getPinyinModel(), o2.getName());
    }
}
