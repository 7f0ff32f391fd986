/*
 * Common base for the user views: it keeps the PortalManagement passed in, lays the view out
 * full-size without margin under the user-view style, and makes each view report its name.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.navigator.View;
import com.vaadin.ui.VerticalLayout;

public abstract class CommonUserView extends VerticalLayout implements View {
    private static final long serialVersionUID = 1L;

    protected final PortalManagement portalManagement;

    protected CommonUserView(PortalManagement portalManagement) {
        this.portalManagement = portalManagement;
        setSizeFull();
        setMargin(false);
        setStyleName("user-view");
    }

    public abstract String getName();
}
