/*
 * Ranks two rows by sort letter, then pinyin, then name; each later step only breaks a tie left by
 * the one before, and null inputs count as empty, so no key throws.
 */
package com.jaltalin.linkus.libs.widget.alphalistview;

/**
 * The order shared by the alphabetical comparators.
 */
final class PinyinOrder {

    private PinyinOrder() {
    }

    static int compare(String letters1, PinyinModel pinyin1, String name1,
                       String letters2, PinyinModel pinyin2, String name2) {
        int result = Integer.compare(rank(letters1), rank(letters2));
        if (result != 0) {
            return result;
        }
        result = text(pinyin1 == null ? null : pinyin1.getPinyin())
                .compareTo(text(pinyin2 == null ? null : pinyin2.getPinyin()));
        if (result != 0) {
            return result;
        }
        // Case is ignored here, so 'anna' and 'Anna' tie at 0.
        return text(name1).compareToIgnoreCase(text(name2));
    }

    /**
     * A-Z as 0-25; '#', anything else and no letter after them.
     */
    private static int rank(String letters) {
        // Null or empty ranks 27, after '#' at 26, so rows without a letter come last.
        if (letters == null || letters.isEmpty()) {
            return 27;
        }
        char c = Character.toUpperCase(letters.charAt(0));
        // Lower case counts the same: 'b' ranks 1 like 'B', while a digit ranks 26.
        return c >= 'A' && c <= 'Z' ? c - 'A' : 26;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
