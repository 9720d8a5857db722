package com.jaltalin.linkus.libs.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The character patterns the input fields accept and the checks the forms run. Each
 * get...Pattern() matches a whole text made only of the allowed characters, so it serves both
 * to validate a value (matchesPattern) and to filter typed characters (EditTextHelper).
 */
public class RegexUtils {

    /** Digits and the dial symbols + * #. */
    private static final Pattern DIAL = Pattern.compile("[0-9+*#]+");
    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    /** Dial characters plus the separators people write in phone numbers. */
    private static final Pattern PHONE_FORMAT = Pattern.compile("[0-9+*#\\-() ]+");
    private static final Pattern PHONE_NUMBER_CHARS = Pattern.compile("[0-9*#+]+");
    /** Outbound prefixes: digits, * and #; none (an empty prefix) is the usual case. */
    private static final Pattern PREFIX = Pattern.compile("[0-9*#]*");
    /** P-series destination numbers: digits and the dial symbols. */
    private static final Pattern P_SERIES_NUMBER = Pattern.compile("[0-9+*#]+");
    /** S-series destination numbers: digits only. */
    private static final Pattern S_SERIES_NUMBER = Pattern.compile("[0-9]+");
    /** Printable ASCII without blanks. */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]+");
    /** Any text without the markup characters < > " ' & \ . */
    private static final Pattern SAFE_TEXT = Pattern.compile("[^<>\"'&\\\\]+");
    /** Characters allowed in a URI. */
    private static final Pattern SAFE_URI = Pattern.compile("[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    /** Any text without the characters that break a key=value parameter list. */
    private static final Pattern SAFE_PARAM = Pattern.compile("[^<>\"'&;=\\\\]+");
    private static final Pattern DEFAULT = SAFE_TEXT;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
    private static final Pattern DOMAIN = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9\\-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$");
    /** E.164: a +, a non-zero country digit, at most 15 digits in all. */
    private static final Pattern E164 = Pattern.compile("^\\+[1-9][0-9]{1,14}$");

    public static Pattern getDialPattern() {
        return DIAL;
    }

    public static Pattern getDigitsPattern() {
        return DIGITS;
    }

    public static Pattern getPhoneFormatPattern() {
        return PHONE_FORMAT;
    }

    public static Pattern getPhoneNumberCharsPattern() {
        return PHONE_NUMBER_CHARS;
    }

    public static Pattern getPrefixPattern() {
        return PREFIX;
    }

    public static Pattern getPSeriesNumberPattern() {
        return P_SERIES_NUMBER;
    }

    public static Pattern getSSeriesNumberPattern() {
        return S_SERIES_NUMBER;
    }

    public static Pattern getPasswordPattern() {
        return PASSWORD;
    }

    public static Pattern getSafeTextPattern() {
        return SAFE_TEXT;
    }

    public static Pattern getSafeUriPattern() {
        return SAFE_URI;
    }

    public static Pattern getSafeParamPattern() {
        return SAFE_PARAM;
    }

    public static Pattern getDefaultRegex() {
        return DEFAULT;
    }

    public static boolean matchesPattern(String text, Pattern pattern) {
        return text != null && pattern != null && pattern.matcher(text).matches();
    }

    public static boolean matchesRegex(String text, String regex) {
        return text != null && Pattern.matches(regex, text);
    }

    /** The parts of text that the regex finds, joined: e.g. "[0-9]*" keeps only the digits. */
    public static String filterByPattern(String text, String regex) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            builder.append(matcher.group());
        }
        return builder.toString();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static boolean isValidDomain(String text) {
        return !TextUtils.isEmpty(text) && DOMAIN.matcher(text).matches();
    }

    public static boolean isE164Number(String number) {
        return !TextUtils.isEmpty(number) && E164.matcher(number).matches();
    }

    /** True when the text is made only of dial characters (a number to call, not a name). */
    public static boolean isDialNumber(String text) {
        return matchesPattern(text, DIAL);
    }

    /**
     * A password of at least minLength printable characters without blanks that mixes letters
     * and digits.
     */
    public static boolean isValidPassword(String password, int minLength) {
        if (password == null || password.length() < minLength || !PASSWORD.matcher(password).matches()) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c)) {
                letter = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            }
        }
        return letter && digit;
    }
}
