package me.weishu.reflection;

import android.content.Context;

/**
 * Stand-in for FreeReflection's me.weishu.reflection.Reflection (me.weishu:free_reflection, not
 * served here). unseal lifts Android 9+'s hidden-API restrictions on a phone; the host here has
 * none to lift, and App ignores the result, so it does nothing.
 */
public class Reflection {

    public static void unseal(Context context) {
    }
}
