/*
 * Turns a boolean into the localized yes or no word from the message bundle.
 */
package com.renlelia.wlan_portal.view;

public final class TextHelper {
	private TextHelper() {
	}

	public static String yesno(final boolean val) {
		if (val)
			return Messages.getString("TextHelper.yes");
		else
			return Messages.getString("TextHelper.no");
	}
}
