/*
 * Keeps the signed-in admin's id in the Vaadin wrapped session under a class-specific key, and the
 * admin's site id in CurrentSite.
 */
package com.renlelia.wlan_portal.admin.security;

import com.renlelia.vaadin.util.VaadinUtil;
import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.vaadin.server.WrappedSession;

public final class CurrentAdmin {
    private static final String ADMIN_ID_KEY = CurrentAdmin.class.getCanonicalName() + ".ADMIN_ID";

    private CurrentAdmin() {
    }

    public static boolean isValid() {
        return getAdminId() != null;
    }

    /**
     * Returns null when no admin id is stored; isValid relies on this.
     */
    public static Long getAdminId() {
        final WrappedSession session = VaadinUtil.getSession();
        return (Long) session
                .getAttribute(ADMIN_ID_KEY);
    }

    /**
     * A non-null admin stores both ids; null clears both, removes the key and invalidates the
     * whole session, which is how logout works.
     */
    public static void set(Admin admin) {
        final WrappedSession session = VaadinUtil.getSession();
        if (admin != null) {
            CurrentSite.setAdminSiteId(admin.getSite().getId());
            session.setAttribute(ADMIN_ID_KEY, admin.getId());
        } else {
            CurrentSite.setAdminSiteId(null);
            session.removeAttribute(ADMIN_ID_KEY);
            session.invalidate();
        }
    }

    public static void logout() {
        set(null);
    }
}
