/*
 * applyFilter builds a chain of InputFilters and installs it on the field: a length cap, plus the
 * private PatternFilter and EmojiFilter when asked for. Its five aliases do the same.
 * setupPasswordField masks the field and stops the text selection menu from opening. The other
 * methods are stateless text helpers that clean, truncate, detect Chinese ideographs or wrap text
 * in a colour span, while number formatting and version checks are handed on to StringUtils.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Input rules for edit fields (length, allowed characters, no emoji), password fields, and a
 * few text helpers the forms use.
 */
public class EditTextHelper {

    /**
     * Covers U+4E00 to U+9FA5, the common CJK unified ideographs. containsChinese uses find, so
     * one such character anywhere in the text is enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * Caps the field at maxLength characters. When pattern is given, typed or pasted characters
     * it does not allow are dropped; with blockEmoji emoji and other pictographs are dropped too.
     */
    public static void applyFilter(EditText editText, int maxLength, Pattern pattern, boolean blockEmoji) {
        // The field runs its filters in array order, each on the previous one's output, so the
        // length cap cuts before any character is dropped. With maxLength 5 and blockEmoji,
        // pasting "ab", a two-char emoji, then "cd" is first cut to five chars ending in "c", and
        // the emoji filter then leaves "abc".
        List<InputFilter> filters = new ArrayList<>();
        filters.add(new InputFilter.LengthFilter(maxLength));
        if (pattern != null) {
            filters.add(new PatternFilter(pattern));
        }
        if (blockEmoji) {
            filters.add(new EmojiFilter());
        }
        // setFilters replaces any filters the field had before, including a maxLength set in
        // layout XML.
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Same as applyFilter, as are the four methods below.
     */
    public static void applyInputFilter(EditText editText, int maxLength, Pattern pattern, boolean blockEmoji) {
        applyFilter(editText, maxLength, pattern, blockEmoji);
    }

    public static void setInputFilter(EditText editText, int maxLength, Pattern pattern, boolean blockEmoji) {
        applyFilter(editText, maxLength, pattern, blockEmoji);
    }

    public static void setInputLimit(EditText editText, int maxLength, Pattern pattern, boolean blockEmoji) {
        applyFilter(editText, maxLength, pattern, blockEmoji);
    }

    public static void limitInput(EditText editText, int maxLength, Pattern pattern, boolean blockEmoji) {
        applyFilter(editText, maxLength, pattern, blockEmoji);
    }

    public static void setMaxLength(EditText editText, int maxLength, Pattern pattern, boolean blockEmoji) {
        applyFilter(editText, maxLength, pattern, blockEmoji);
    }

    /** Hides the typed characters and offers no copy or cut of the password. */
    public static void setupPasswordField(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // onCreateActionMode returns false, which aborts the selection action mode. No copy, cut,
        // paste or select-all menu then appears, and the other callbacks have nothing to act on.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /** Keeps of each inserted text only the characters the pattern allows. */
    private static class PatternFilter implements InputFilter {
        /**
         * The pattern is tested against the whole inserted run and also against single chars, so a
         * one-character class such as [0-9] works: a pasted "12" fails the whole match, yet both
         * digits are kept.
         */
        private final Pattern pattern;

        PatternFilter(Pattern pattern) {
            this.pattern = pattern;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null accepts the insert unchanged, with its spans.
            if (pattern.matcher(source.subSequence(start, end)).matches()) {
                return null;
            }
            // Otherwise only the matching chars are kept, as a plain String without spans. With
            // [0-9], a pasted "a1b2" becomes "12", and "" rejects the insert. On a deletion the
            // source is empty, so returning "" lets the deletion go ahead. Each char is tested
            // alone, even the halves of a surrogate pair.
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                String c = String.valueOf(source.charAt(i));
                if (pattern.matcher(c).matches()) {
                    kept.append(c);
                }
            }
            return kept.toString();
        }
    }

    /** Drops emoji: surrogate pairs and the other-symbol characters (dingbats, pictographs). */
    private static class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // kept stays null until the first emoji, so input that has none is accepted unchanged
            // through a null return.
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Every surrogate counts, so all characters above U+FFFF are dropped, and
                // OTHER_SYMBOL also catches BMP symbols such as ©. Trace for "a", an emoji pair,
                // then "b": at the high surrogate kept becomes "a", the low surrogate is skipped
                // and "b" is appended, giving "ab".
                boolean emoji = Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL;
                if (emoji && kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                } else if (!emoji && kept != null) {
                    kept.append(c);
                }
            }
            return kept == null ? null : kept.toString();
        }
    }

    // ---- text helpers

    /** The text without blanks, line breaks and invisible format characters. */
    public static String cleanText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // FORMAT covers zero-width characters such as U+200B. The no-break space U+00A0 is not
            // whitespace to Character.isWhitespace, so it is kept.
            if (Character.isWhitespace(c) || Character.getType(c) == Character.FORMAT || Character.isISOControl(c)) {
                continue;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    public static boolean containsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /** The first maxLength characters of text (all of it when shorter). */
    public static String truncate(String text, int maxLength) {
        // When text is longer, a negative maxLength makes substring throw. The cut can also fall
        // between the two halves of a surrogate pair.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    public static String formatNumber(String number, boolean keepSymbols) {
        return StringUtils.formatNumber(number, keepSymbols);
    }

    /** True when version is newer than current. */
    public static boolean isNewerVersion(String version, String current) {
        return StringUtils.compareVersions(version, current) > 0;
    }

    public static SpannableStringBuilder getColoredText(Context context, String text, int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // With EXCLUSIVE_EXCLUSIVE, text later inserted at either end stays uncoloured. A null
        // text gives an empty builder with a zero-length span.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0,
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder getColoredText(Context context, int textRes, int colorRes) {
        // getString drops any styling in the resource, so only the colour span applies.
        return getColoredText(context, context.getString(textRes), colorRes);
    }

    public static SpannableStringBuilder getColoredTitle(Context context, int textRes, int colorRes) {
        return getColoredText(context, textRes, colorRes);
    }

    public static SpannableStringBuilder createColoredText(Context context, int textRes, int colorRes) {
        return getColoredText(context, textRes, colorRes);
    }
}
