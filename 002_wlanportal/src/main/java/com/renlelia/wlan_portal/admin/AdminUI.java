/*
 * Serves the admin application at the admin base URI. On each init it sets the request locale and
 * page title, then shows a login screen if no admin is signed in, or else goes straight to the
 * main screen. Both paths end in showMainView, which must init the main screen with this UI before
 * setting it as content.
 */
package com.renlelia.wlan_portal.admin;

import com.renlelia.wlan_portal.PortalConfiguration;
import com.renlelia.wlan_portal.admin.security.AdminAccessControl;
import com.renlelia.wlan_portal.admin.view.AdminLoginScreen;
import com.renlelia.wlan_portal.admin.view.AdminMainScreen;
import com.renlelia.wlan_portal.backend.DataService;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Viewport;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.Responsive;
import com.vaadin.server.VaadinRequest;
import com.vaadin.spring.annotation.SpringUI;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import org.springframework.beans.factory.annotation.Autowired;

@Viewport("user-scalable=no,initial-scale=1.0")
@Theme("tttheme")
@SpringUI(path = PortalConfiguration.ADMIN_BASE_URI)
@Widgetset("com.renlelia.vaadin.widgetset.WebAppWidgetset")
public class AdminUI extends UI {

	/**
	 * The serial version unique ID.
	 */
	private static final long serialVersionUID = 1L;

	@Autowired
	private AdminAccessControl accessControl;

	@Autowired
	private DataService dataService;

	@Autowired
	private AdminMainScreen mainScreen;

	/**
	 * The constructor.
	 */
	public AdminUI() {
	}

	@Override
	protected void init(VaadinRequest request) {
		Responsive.makeResponsive(this);

		setLocale(request.getLocale());
		getPage().setTitle("WLAN Portal Administration"); //$NON-NLS-1$

		if (!accessControl.isAdminSignedIn()) {
			// Showing the main view is handed to the login screen as a callback, so the switch
			// happens only when that screen calls it.
			setContent(new AdminLoginScreen(dataService, accessControl, () -> showMainView()));
		} else {
			showMainView();
		}
	}

	private void showMainView() {
		addStyleName(ValoTheme.UI_WITH_MENU);
		mainScreen.init(this);
		setContent(mainScreen);
		// Navigates to the current navigator state after the content swap, so the view named in
		// the URI fragment is shown.
		getNavigator().navigateTo(getNavigator().getState());
	}
}
