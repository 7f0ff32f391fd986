/*
 * Keeps the site ids chosen for the user side and the admin side as attributes of the current
 * Vaadin wrapped session. Each side has a getter, a validity test that only checks whether the id
 * is present, and a setter that removes the attribute when given null.
 */
package com.renlelia.wlan_portal.util;

import com.renlelia.vaadin.util.VaadinUtil;
import com.vaadin.server.WrappedSession;

public final class CurrentSite {
	private CurrentSite() {}
	
	/**
	 * Prefixing the keys with the canonical class name keeps them apart from other session
	 * attributes.
	 */
	private static final String USER_SITE_ID_KEY = CurrentSite.class.getCanonicalName() + ".USER_SITE_ID";
	private static final String ADMIN_SITE_ID_KEY = CurrentSite.class.getCanonicalName() + ".ADMIN_SITE_ID";
	
	// user site
	public static boolean isUserSiteValid()
	{
		return getUserSiteId() != null;
	}
	
	public static Long getUserSiteId()
	{
		return (Long)VaadinUtil.getSession().getAttribute(USER_SITE_ID_KEY);
	}
	
	public static void setUserSiteId(Long value)
	{
		WrappedSession session = VaadinUtil.getSession();
		if (value != null)
			session.setAttribute(USER_SITE_ID_KEY, value);
		else
			session.removeAttribute(USER_SITE_ID_KEY);
	}
	
	// admin site
	public static boolean isAdminSiteValid()
	{
		return getAdminSiteId() != null;
	}
	
	public static Long getAdminSiteId()
	{
		// The cast expects a Long under this key, which setAdminSiteId is the only shown writer
		// of.
		return (Long)VaadinUtil.getSession().getAttribute(ADMIN_SITE_ID_KEY);
	}
	
	public static void setAdminSiteId(Long value)
	{
		WrappedSession session = VaadinUtil.getSession();
		if (value != null)
			session.setAttribute(ADMIN_SITE_ID_KEY, value);
		else
			session.removeAttribute(ADMIN_SITE_ID_KEY);
	}
}
