package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

/**
 * String helpers: phone-number clean-up, version comparison and coloured text.
 */
public class StringUtils {

    /**
     * The number without the separators people write in it (blanks, '-', '.', '(', ')'). With
     * keepSymbols false only the dial characters 0-9 + * # are kept; with keepSymbols true every
     * other character stays too (the server accepts them in numbers).
     */
    public static String formatNumber(String number, boolean keepSymbols) {
        if (number == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isWhitespace(c) || c == '-' || c == '.' || c == '(' || c == ')') {
                continue;
            }
            if (keepSymbols || (c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#') {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static String normalizeNumber(String number, boolean keepSymbols) {
        return formatNumber(number, keepSymbols);
    }

    /** Plain (not regex) replacement of every occurrence of target. */
    public static String replaceAll(String text, String target, String replacement) {
        if (text == null || TextUtils.isEmpty(target)) {
            return text;
        }
        return text.replace(target, replacement);
    }

    /**
     * Compares dotted versions part by part as numbers ("4.10.0" &gt; "4.9.1"); missing or empty
     * parts count as 0, so a null version is lower than any release.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? leadingNumber(pa[i]) : 0;
            long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end)) && end < 18) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /** True when version is higher than other. */
    public static boolean isHigherVersion(String version, String other) {
        return compareVersions(version, other) > 0;
    }

    /** True when version is older than threshold. */
    public static boolean isVersionBefore(String threshold, String version) {
        return compareVersions(version, threshold) < 0;
    }

    /** The text in the colour of colorRes. */
    public static CharSequence getColoredText(Context context, String text, int colorRes) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0,
                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
