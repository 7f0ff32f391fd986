/*
 * Shows any notification on the current page after setting its display delay to 2000 ms, that is,
 * two seconds.
 */
package com.renlelia.wlan_portal.view;

import com.vaadin.server.Page;
import com.vaadin.ui.Notification;

public final class NotificationHelper {
	private NotificationHelper() {
	}

	public static void show(final Notification notification) {
		notification.setDelayMsec(2000);
		notification.show(Page.getCurrent());
	}
}
