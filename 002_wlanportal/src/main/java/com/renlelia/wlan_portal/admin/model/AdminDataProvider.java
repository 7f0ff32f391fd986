/*
 * Supplies admin records to a Vaadin admin UI, one instance per UI, reading and writing through
 * the admin manager with a text filter.
 */
package com.renlelia.wlan_portal.admin.model;

import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;

@SpringComponent
@UIScope
public class AdminDataProvider extends TextFilteredDataProvider<Admin, Long> {
    private static final long serialVersionUID = 1L;
    public AdminDataProvider(PortalManagement portalManagement) {
        super(portalManagement, portalManagement.getAdminManager());
    }

    @Override
    public Admin createEntity() {
        // The new admin belongs to the site whose id CurrentSite holds for the signed-in admin,
        // looked up through PortalManagement.
        return new Admin(portalManagement.getSiteById(CurrentSite.getAdminSiteId()));
    }
}
