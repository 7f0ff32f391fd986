/*
 * Navigator view that signs the current admin out as soon as it is entered and redirects the
 * browser to the admin base path.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.PortalConfiguration;
import com.renlelia.wlan_portal.admin.security.CurrentAdmin;
import com.renlelia.wlan_portal.util.URIHelper;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SpringComponent
@UIScope
public class AdminLogoutView extends CssLayout implements View {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LoggerFactory.getLogger(AdminLogoutView.class);

	public static final String VIEW_NAME = "LogoutView";

	public AdminLogoutView() {
		setSizeFull();
		addStyleName("logout-view");
		Label info = new Label(Messages.getString("AdminLogoutView.logging-out"));
		addComponent(info);
	}
	
	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		LOG.info("Logging out");
		CurrentAdmin.logout();
		// The redirect target keeps the current URI's base and appends the admin base path, so the
		// browser loads the admin entry page instead of staying on this view.
		Page.getCurrent().setLocation(URIHelper.current().getURIBuilder()
		        .addPath(PortalConfiguration.ADMIN_BASE_URI)
		        .build());
	}
	
}
