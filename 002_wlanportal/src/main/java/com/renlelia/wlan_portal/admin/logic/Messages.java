/*
 * Static lookup of texts for the admin logic classes from one resource bundle, filling the given
 * arguments into the keyed pattern.
 */
package com.renlelia.wlan_portal.admin.logic;

import com.renlelia.wlan_portal.i18n.MessagesUtil;

public class Messages {

	private static final String BUNDLE_NAME = "com.renlelia.wlan_portal.admin.logic.messages"; //$NON-NLS-1$

	private static final MessagesUtil UTIL = MessagesUtil.create(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key, Object... args) {
		return UTIL.getString(key, args);
	}
}
