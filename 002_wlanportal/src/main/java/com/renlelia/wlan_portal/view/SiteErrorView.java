/*
 * View that shows only a fixed localized message. It does not override enter, so it uses the View
 * default and nothing changes between navigations.
 */
package com.renlelia.wlan_portal.view;

import com.vaadin.navigator.View;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;

public class SiteErrorView extends CssLayout implements View {
	private static final long serialVersionUID = 1L;

	public final static String VIEW_NAME = "SiteErrorDisplay";

	public SiteErrorView() {

		addComponent(new Label(Messages.getString("SiteErrorView.missing")));
	}
}
