/*
 * Base for views shown after sign-in: entering the view calls loadData, an empty hook that
 * subclasses override to fill their fields, and doLogout hands control to the logout view.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.UI;

public abstract class ActiveUserView extends CommonUserView {
    private static final long serialVersionUID = 1L;

    protected ActiveUserView(PortalManagement portalManagement) {
        super(portalManagement);
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        loadData();
    }

    protected void doLogout() {
        UI.getCurrent().getNavigator().navigateTo(UserLogoutView.VIEW_NAME);
    }

    protected void loadData() {
    }
}
