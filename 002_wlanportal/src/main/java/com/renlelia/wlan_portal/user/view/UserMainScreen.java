/*
 * Builds the user screen as a side menu next to a content area that a Vaadin Navigator fills, with
 * each view shown or blocked according to whether CurrentUser reports a valid session. init wires
 * the login and registration callbacks and registers the views with the navigator, mostly through
 * the menu. It then installs a listener that vetoes views not allowed in the current login state
 * and opens either the welcome or the login view. Menu entries are recomputed after a login and
 * again whenever the logout view is entered.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.user.UserUI;
import com.renlelia.wlan_portal.user.security.CurrentUser;
import com.renlelia.wlan_portal.view.AboutView;
import com.renlelia.wlan_portal.view.ErrorView;
import com.renlelia.wlan_portal.view.Menu;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * UI-scoped, so each UI gets its own screen, menu and injected view instances.
 */
@SpringComponent
@UIScope
public class UserMainScreen extends HorizontalLayout {
	private static final long serialVersionUID = 1L;

	@Autowired
	private UserLoginView loginView;

	@Autowired
	private UserRegistrationView registrationView;

	@Autowired
	private ConfirmRegistrationView confirmationView;

	@Autowired
	private UserWelcomeView welcomeView;

	@Autowired
	private UserDataView dataView;

	/**
	 * Also marks initialization: a non-null menu means init has already run.
	 */
	private Menu menu;

	private final PortalManagement portalManagement;

	/**
	 * Display area the navigator swaps views into; afterViewChange centers each new view here.
	 */
	private VerticalLayout viewContainer;

	@Autowired
	public UserMainScreen(PortalManagement portalManagement) {
		this.portalManagement = portalManagement;
	}

	public void init(final UserUI ui) {
		// Returning early on a repeat call keeps the navigator, menu entries and child components
		// from being created and added twice.
		if (menu != null) {
			return;
		}

		// Callbacks are set before any navigation, so a login or registration on these views
		// always reaches this screen.
		loginView.setLoginListener(() -> loginSucceeded());
		registrationView.setRegistrationListener(() -> registrationSucceeded());

		setSpacing(false);
		setStyleName("main-screen");

		viewContainer = new VerticalLayout();
		viewContainer.setStyleName("valo-content");
		viewContainer.setSizeFull();

		final Navigator navigator = new Navigator(ui, viewContainer);
		navigator.setErrorView(ErrorView.class);

		// The logout view gets no menu entry; it is reached through the logout callback handed to
		// Menu below.
		navigator.addView(UserLogoutView.VIEW_NAME, new UserLogoutView(portalManagement));

		menu = new Menu(navigator, () -> navigator.navigateTo(UserLogoutView.VIEW_NAME));
		menu.addView(loginView, UserLoginView.VIEW_NAME, Messages.getString("UserMainScreen.login"), VaadinIcons.SIGN_IN);
		menu.addView(registrationView, UserRegistrationView.VIEW_NAME, Messages.getString("UserMainScreen.register"),
				VaadinIcons.FORM);
		menu.addView(welcomeView, UserWelcomeView.VIEW_NAME, Messages.getString("UserMainScreen.menu-welcome"),
				VaadinIcons.HOME);
		menu.addView(dataView, UserDataView.VIEW_NAME, Messages.getString("UserMainScreen.menu-details"), VaadinIcons.TABLE);
		menu.addView(new AboutView(), AboutView.VIEW_NAME, Messages.getString("UserMainScreen.menu-about"), VaadinIcons.INFO_CIRCLE);

		// The confirmation view has no menu entry and is reached only from registrationSucceeded.
		navigator.addView(ConfirmRegistrationView.VIEW_NAME, confirmationView);

		navigator.addViewChangeListener(new UserViewChangeListener());

		// Read once so that the menu state and the start view agree.
		boolean active = CurrentUser.isValid();
		updateMenuDisplay(active);

		addComponent(menu);
		addComponent(viewContainer);
		// Ratio 1 gives the content area all the width the menu does not take.
		setExpandRatio(viewContainer, 1);
		setSizeFull();

		navigator.navigateTo(active ? UserWelcomeView.VIEW_NAME : UserLoginView.VIEW_NAME);
	}

	/**
	 * Logged in shows welcome, details and logout and hides login and register; logged out does
	 * the reverse.
	 */
	private void updateMenuDisplay(boolean loggedIn) {
		menu.setViewVisible(UserLoginView.VIEW_NAME, !loggedIn);
		menu.setViewVisible(UserRegistrationView.VIEW_NAME, !loggedIn);
		menu.setViewVisible(UserWelcomeView.VIEW_NAME, loggedIn);
		menu.setViewVisible(UserDataView.VIEW_NAME, loggedIn);
		menu.showLogout(loggedIn);
	}

	private void loginSucceeded() {
		// Rechecks the session instead of trusting the callback; if it is still invalid, the menu
		// is reset to the logged-out form and no navigation happens.
		boolean loggedIn = CurrentUser.isValid();
		updateMenuDisplay(loggedIn);

		if (loggedIn) {
			UI.getCurrent().getNavigator().navigateTo(UserWelcomeView.VIEW_NAME);
		}
	}

	private void registrationSucceeded() {
		UI.getCurrent().getNavigator().navigateTo(ConfirmRegistrationView.VIEW_NAME);
	}

	private class UserViewChangeListener implements ViewChangeListener {
		private static final long serialVersionUID = 1L;

		/**
		 * Keyed by the result of CurrentUser.isValid(): false maps to names blocked while logged
		 * out, true to names blocked while logged in.
		 */
		private final Map<Boolean, Set<String>> forbidden = new HashMap<>(2);

		public UserViewChangeListener() {
			Set<String> loggedOut = new HashSet<>();
			loggedOut.add(UserWelcomeView.VIEW_NAME);
			loggedOut.add(UserDataView.VIEW_NAME);
			loggedOut.add(UserLogoutView.VIEW_NAME);

			Set<String> loggedIn = new HashSet<>();
			loggedIn.add(UserLoginView.VIEW_NAME);
			loggedIn.add(UserRegistrationView.VIEW_NAME);
			loggedIn.add(ConfirmRegistrationView.VIEW_NAME);

			forbidden.put(false, loggedOut);
			forbidden.put(true, loggedIn);
		}

		@Override
		public boolean beforeViewChange(final ViewChangeEvent event) {
			View newView = event.getNewView();
			// Views that are not CommonUserView instances are never vetoed.
			if (!(newView instanceof CommonUserView)) {
				return true;
			}

			// Example: a logged-in user heading for UserRegistrationView looks up the true set,
			// finds the name and gets false, so navigation is cancelled. This relies on getName
			// returning the same string the view was registered under.
			return !forbidden.get(CurrentUser.isValid()).contains(((CommonUserView) newView).getName());
		}

		@Override
		public void afterViewChange(final ViewChangeEvent event) {
			// The cast requires every navigated view to be a Component; alignment works because
			// the navigator has just placed the view in viewContainer.
			Component newView = (Component) event.getNewView();
			viewContainer.setComponentAlignment(newView, Alignment.MIDDLE_CENTER);

			String viewName = event.getViewName();
			// Entering the logout view switches the menu to its logged-out form.
			if (UserLogoutView.VIEW_NAME.equals(viewName)) {
				updateMenuDisplay(false);
			}
			// Highlights the menu entry for the view now shown.
			menu.setActiveView(viewName);
		}
	}

}
