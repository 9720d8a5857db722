package com.jaltalin.linkus.libs.widget.alphalistview;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Turns a display name into its PinyinModel. Each Chinese character is one word spelled in
 * toneless pinyin (pinyin4j); each run of other letters or digits is one word as written; other
 * characters (spaces, punctuation) separate words and are left out. The sort letter is the first
 * letter of the pinyin in upper case, or '#' when it does not start with a letter A-Z.
 */
public class PinyinHelper {
    private static volatile PinyinHelper instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        if (instance == null) {
            synchronized (PinyinHelper.class) {
                if (instance == null) {
                    instance = new PinyinHelper();
                }
            }
        }
        return instance;
    }

    public PinyinModel convert(String name) {
        PinyinModel model = new PinyinModel();
        if (TextUtils.isEmpty(name)) {
            return model;
        }
        StringBuilder pinyin = new StringBuilder();
        StringBuilder acronym = new StringBuilder();
        ArrayList<Integer> positions = new ArrayList<>();
        boolean inWord = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String spelled = spell(c);
            if (spelled != null) {
                positions.add(pinyin.length());
                acronym.append(spelled.charAt(0));
                pinyin.append(spelled);
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!inWord) {
                    positions.add(pinyin.length());
                    acronym.append(Character.toLowerCase(c));
                    inWord = true;
                }
                pinyin.append(Character.toLowerCase(c));
            } else {
                inWord = false;
            }
        }
        model.setPinyin(pinyin.toString());
        model.setAcronym(acronym.toString());
        model.setPinyinNum(toDialNumber(pinyin));
        model.setAcronymNum(toDialNumber(acronym));
        model.setPinyinPosition(positions);
        char first = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
        model.setSortLetter(first >= 'A' && first <= 'Z' ? first : '#');
        return model;
    }

    public PinyinModel parse(String name) {
        return convert(name);
    }

    public PinyinModel getPinyinModel(String name) {
        return convert(name);
    }

    public PinyinModel toPinyinModel(String name) {
        return convert(name);
    }

    /**
     * The toneless pinyin of a Chinese character (its first reading), or null for any other
     * character.
     */
    private String spell(char c) {
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return null;
        }
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0 && !TextUtils.isEmpty(readings[0])) {
                return readings[0].toLowerCase(Locale.ROOT);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
        return null;
    }

    /**
     * The keys of a phone dial pad that type the text: abc=2 ... wxyz=9; digits stay, anything
     * else is kept as it is.
     */
    private static String toDialNumber(CharSequence text) {
        StringBuilder digits = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            if (c >= 'a' && c <= 'z') {
                digits.append("22233344455566677778889999".charAt(c - 'a'));
            } else {
                digits.append(c);
            }
        }
        return digits.toString();
    }
}
