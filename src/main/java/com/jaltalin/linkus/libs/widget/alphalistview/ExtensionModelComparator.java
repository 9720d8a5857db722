package com.jaltalin.linkus.libs.widget.alphalistview;

import java.util.Comparator;

/**
 * Alphabetical order of models (extensions, contacts, organizations, groups): by sort letter A-Z
 * with '#' last, then by the name's pinyin, then by the name.
 */
public class ExtensionModelComparator implements Comparator<ContactSummary> {

    @Override
    public int compare(ContactSummary o1, ContactSummary o2) {
        return PinyinOrder.compare(o1.getSortLetters(), o1.getPinyinModel(), o1.getName(),
                o2.getSortLetters(), o2.getPinyinModel(), o2.getName());
    }
}
