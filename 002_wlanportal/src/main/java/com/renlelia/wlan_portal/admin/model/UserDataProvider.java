/*
 * Lists principals with a trimmed text filter and lets the signed-in admin activate or refuse one
 * through the user manager.
 */
package com.renlelia.wlan_portal.admin.model;

import com.renlelia.wlan_portal.admin.security.CurrentAdmin;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class UserDataProvider extends TextFilteredDataProvider<Principal, Long> {
    private static final long serialVersionUID = 1L;
    @Autowired
    public UserDataProvider(PortalManagement portalManagement) {
        super(portalManagement, portalManagement.getUserManager());
    }

    /**
     * Casts the shared manager to UserManager, passes the acting admin id from the session, then
     * refreshes the grid even when the manager returns false.
     */
    public boolean activatePrincipal(Principal principal) {
        boolean result = ((PortalManagement.UserManager)entityManager)
                .activatePrincipal(principal, CurrentAdmin.getAdminId());
        refreshAll();
        return result;
    }

    /**
     * Same flow as activation, using refusePrincipal.
     */
    public boolean refusePrincipal(Principal principal) {
        boolean result = ((PortalManagement.UserManager)entityManager)
                .refusePrincipal(principal, CurrentAdmin.getAdminId());
        refreshAll();
        return result;
    }
}
