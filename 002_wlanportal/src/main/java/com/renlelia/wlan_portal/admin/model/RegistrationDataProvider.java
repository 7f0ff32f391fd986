/*
 * Lists registration notifications, keyed by string, with a trimmed text filter, and lets the
 * signed-in admin activate or refuse one. Both actions cast the shared manager to
 * RegistrationManager, pass the admin id from the session and refresh the grid whatever the
 * outcome.
 */
package com.renlelia.wlan_portal.admin.model;

import com.renlelia.wlan_portal.admin.security.CurrentAdmin;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class RegistrationDataProvider extends TextFilteredDataProvider<RegistrationNotification, String> {
    private static final long serialVersionUID = 1L;
    @Autowired
    public RegistrationDataProvider(PortalManagement portalManagement) {
        super(portalManagement, portalManagement.getRegistrationManager());
    }

    public boolean activateRegistration(RegistrationNotification registration) {
        // getAdminId returns null when no admin id is stored in the session, and that value is
        // passed on unchanged.
        boolean result = ((PortalManagement.RegistrationManager)entityManager)
                .activate(registration, CurrentAdmin.getAdminId());
        refreshAll();
        return result;
    }

    public boolean refuseRegistration(RegistrationNotification registration) {
        boolean result = ((PortalManagement.RegistrationManager)entityManager)
                .refuse(registration, CurrentAdmin.getAdminId());
        refreshAll();
        return result;
    }
}
