package com.renlelia.wlan_portal.view;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.View;
import com.vaadin.server.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.themes.ValoTheme;

import java.util.HashMap;
import java.util.Map;

/**
 * Side menu of a UI: one entry per view, registered with the navigator under the same name, and a
 * logout entry that calls the logout handler.
 */
public class Menu extends CssLayout {
	private static final long serialVersionUID = 1L;

	private static final String SELECTED = "selected";

	private final Navigator navigator;
	private final CssLayout menuItems;
	private final Button logout;
	private final Map<String, Button> viewButtons = new HashMap<>();

	public Menu(Navigator navigator, LogoutHandler logoutHandler) {
		this.navigator = navigator;
		setPrimaryStyleName(ValoTheme.MENU_ROOT);

		final CssLayout menuPart = new CssLayout();
		menuPart.addStyleName(ValoTheme.MENU_PART);

		final Label title = new Label(Messages.getString("Menu.title"));
		title.addStyleName(ValoTheme.MENU_TITLE);
		menuPart.addComponent(title);

		menuItems = new CssLayout();
		menuItems.setPrimaryStyleName("valo-menuitems");
		menuPart.addComponent(menuItems);

		logout = new Button(Messages.getString("Menu.logout"), VaadinIcons.SIGN_OUT);
		logout.setPrimaryStyleName(ValoTheme.MENU_ITEM);
		logout.addClickListener(event -> logoutHandler.logout());
		menuPart.addComponent(logout);

		addComponent(menuPart);
	}

	/**
	 * Registers the view with the navigator and adds its menu entry.
	 */
	public void addView(View view, final String name, String caption, Resource icon) {
		navigator.addView(name, view);
		final Button button = new Button(caption, icon);
		button.setPrimaryStyleName(ValoTheme.MENU_ITEM);
		button.addClickListener(event -> navigator.navigateTo(name));
		menuItems.addComponent(button);
		viewButtons.put(name, button);
	}

	/**
	 * Highlights the entry of the named view; a name without an entry clears the highlight.
	 */
	public void setActiveView(String name) {
		for (Button button : viewButtons.values()) {
			button.removeStyleName(SELECTED);
		}
		final Button selected = viewButtons.get(name);
		if (selected != null) {
			selected.addStyleName(SELECTED);
		}
	}

	public void setViewVisible(String name, boolean visible) {
		viewButtons.get(name).setVisible(visible);
	}

	public void showLogout(boolean visible) {
		logout.setVisible(visible);
	}
}
