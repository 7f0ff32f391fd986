/*
 * Lists WLAN sessions keyed by WlanSessionPK for the admin UI, with a WlanSessionFilter covering
 * MAC, owner, active-only and IP address. Each setter edits that one filter object in place and
 * refreshes, so settings combine until clearFilters calls the filter's clear. Sessions can also be
 * ended from here through PortalManagement's sign-out.
 */
package com.renlelia.wlan_portal.admin.model;

import com.renlelia.eapcontroller.client.EAPControllerException;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.entities.WlanSessionPK;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.service.WlanSessionFilter;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SpringComponent
@UIScope
public class WlanSessionDataProvider extends CommonDataProvider<WlanSession,WlanSessionPK,WlanSessionFilter> {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(WlanSessionDataProvider.class);

    public WlanSessionDataProvider(PortalManagement portalManagement) {
        super(portalManagement, portalManagement.getWlanSessionManager(), new WlanSessionFilter());
    }

    public void setMacFilter(String mac) {
        filter.setMac(mac);
        refreshAll();
    }

    public void setOwnerFilter(boolean voucher, final String name) {
        filter.setOwner(voucher, name);
        refreshAll();
    }

    /**
     * Passing false and null is how the owner part is reset.
     */
    public void clearOwnerFilter() {
        setOwnerFilter(false, null);
    }

    public void setActiveOnlyFilter(boolean activeOnly) {
        filter.setActiveOnly(activeOnly);
        refreshAll();
    }

    public void setIPFilter(String ipAddress) {
        filter.setIpAddress(ipAddress);
        refreshAll();
    }

    public void clearFilters() {
        filter.clear();
        refreshAll();
    }

    /**
     * Signs the session out as of the current time; the grid is refreshed only when that succeeds.
     * An EAPControllerException is logged and yields false instead of propagating.
     */
    public boolean terminateSession(WlanSession session) {
        try {
            portalManagement.signOut(session, null, System.currentTimeMillis());
            refreshAll();
            return true;
        } catch (EAPControllerException e) {
            LOG.error("failed to terminate session");
            return false;
        }
    }
}
