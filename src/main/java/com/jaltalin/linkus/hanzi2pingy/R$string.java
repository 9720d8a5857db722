/*
 * Holds the integer resource ID constant for the app name string; never instantiated.
 */
package com.jaltalin.linkus.hanzi2pingy;

public final class R$string {
    public static final int app_name = 2131951661;

    private R$string() {
    }
}
