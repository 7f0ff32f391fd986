package com.renlelia.wlan_portal.view;

/**
 * Callback that views use to trigger logout from the application.
 */
public interface LogoutHandler {
	/** Implementations must log out of the application **/
	void logout();
}
