/*
 * Checks whether an admin is signed in and signs one in to a site.
 */
package com.renlelia.wlan_portal.admin.security;

import com.renlelia.wlan_portal.entities.Site;

public interface AdminAccessControl {
    boolean isAdminSignedIn();
    boolean signIn(Site site, final String username, final String password);
}
