/*
 * Looks up the user view texts in one fixed resource bundle, handing any arguments to MessagesUtil
 * for insertion into the message.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.wlan_portal.i18n.MessagesUtil;

public class Messages {
    private static final String BUNDLE_NAME = "com.renlelia.wlan_portal.user.view.messages";

    private static final MessagesUtil UTIL = MessagesUtil.create(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(final String key, final Object... args) {
        return UTIL.getString(key, args);
    }
}
