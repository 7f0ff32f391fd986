/*
 * Looks up localized admin-view texts: the bundle helper is created once at class load, and
 * getString forwards each key and its format arguments to it.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.i18n.MessagesUtil;

public class Messages {

    private Messages() {
    }

    private static final String BUNDLE_NAME = "com.renlelia.wlan_portal.admin.view.messages";
    private static final MessagesUtil UTIL = MessagesUtil.create(BUNDLE_NAME);

    public static String getString(String key, Object... args){
        return UTIL.getString(key, args);
    }
}
