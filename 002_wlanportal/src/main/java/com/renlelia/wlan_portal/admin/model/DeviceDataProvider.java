/*
 * Lists devices for the admin UI, narrowed by a DeviceFilter whose MAC and owner parts are changed
 * in place, each change followed by a refresh.
 */
package com.renlelia.wlan_portal.admin.model;

import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.service.DeviceFilter;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;

@SpringComponent
@UIScope
public class DeviceDataProvider extends CommonDataProvider<Device, Long, DeviceFilter> {
    private static final long serialVersionUID = 1L;
    public DeviceDataProvider(PortalManagement portalManagement) {
        super(portalManagement, portalManagement.getDeviceManager(), new DeviceFilter());
    }

    public void setMacFilter(String mac) {
        filter.setMac(mac);
        refreshAll();
    }

    /**
     * The voucher flag and name go to the filter as a pair; clearOwnerFilter resets this part by
     * passing false and null.
     */
    public void setOwnerFilter(boolean voucher, final String name) {
        filter.setOwner(voucher, name);
        refreshAll();
    }

    public void clearOwnerFilter() {
        setOwnerFilter(false, null);
    }

}
