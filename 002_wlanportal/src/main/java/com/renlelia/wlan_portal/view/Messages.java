/*
 * Static access to the view package's localized messages. Each key is looked up in one bundle, and
 * the arguments are passed on for formatting.
 */
package com.renlelia.wlan_portal.view;

import com.renlelia.wlan_portal.i18n.MessagesUtil;

public class Messages {
	private static final String BUNDLE_NAME = "com.renlelia.wlan_portal.view.messages";
	private static final MessagesUtil UTIL = MessagesUtil.create(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(final String key, final Object... args) {
		return UTIL.getString(key, args);
	}
}
