/*
 * Shows a centered HTML information text for a signed-in user, with a link-styled logout button
 * that calls the inherited doLogout.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class UserWelcomeView extends ActiveUserView {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Registered under this name by UserMainScreen, whose access rules block it while no valid
	 * user session exists.
	 */
	public static final String VIEW_NAME = "UserWelcomeView";
		
	private Button logout;

    @Autowired
    public UserWelcomeView(final PortalManagement portalManagement) {
		super(portalManagement);

		VerticalLayout info = new VerticalLayout();
		info.setStyleName("user-content");
		info.addComponent(buildInformation());
		info.addComponent(logout = new Button(Messages.getString("UserWelcomeView.logout")));
		logout.setIcon(VaadinIcons.SIGN_OUT);
		logout.addClickListener(event -> doLogout());
		logout.addStyleName("link");

		addComponent(info);
		setComponentAlignment(info, Alignment.MIDDLE_CENTER);
	}

	private CssLayout buildInformation() {
		CssLayout info = new CssLayout();
		info.setStyleName("user-information");
		// HTML mode renders any markup contained in the message text.
		Label infoText = new Label(Messages.getString("UserWelcomeView.info-text"), ContentMode.HTML);
		infoText.setSizeFull();
		info.addComponent(infoText);
		return info;
	}

	@Override
	public String getName() {
		// Must equal VIEW_NAME, because the screen's access check looks views up by this name.
		return VIEW_NAME;
	}
}
