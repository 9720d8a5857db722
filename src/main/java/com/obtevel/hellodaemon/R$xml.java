/*
 * Holds the int identifier for one XML resource; instances are blocked.
 */
package com.obtevel.hellodaemon;

public final class R$xml {

	public static final int nfc_tech_filter = 2132148225;

	private R$xml() {
	}
}
