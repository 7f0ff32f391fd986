/*
 * Looks up localized strings in the util messages bundle, loaded once into a static MessagesUtil,
 * passing any params along to it.
 */
package com.renlelia.wlan_portal.util;

import com.renlelia.wlan_portal.i18n.MessagesUtil;

public class Messages {
	private static final String BUNDLE_NAME = "com.renlelia.wlan_portal.util.messages";
	private static final MessagesUtil UTIL = MessagesUtil.create(BUNDLE_NAME);
	
	private Messages() {}
	
	public static String getString(String key, Object... params) {
		return UTIL.getString(key, params);
	}
}
