package com.jaltalin.linkus.im.business.session.emoji;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Emoji in message texts. */
public class MoonUtil {
    /** An emoji tag in a text, e.g. "[smile]". */
    private static final Pattern EMOJI_TAG = Pattern.compile("\\[[^\\[\\]\\s]{1,8}\\]");

    /** A push text: emoji tags become "[Emoji]". */
    public static String replacePushContentEmoji(Context context, String content) {
        if (content == null) {
            return null;
        }
        Matcher m = EMOJI_TAG.matcher(content);
        return m.replaceAll("[" + context.getString(com.daren.ring.R.string.im_emoji) + "]");
    }
}
