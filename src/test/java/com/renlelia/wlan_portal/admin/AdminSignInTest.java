/*
 * Runs three sign-in attempts in one UI: a wrong password, the right password while the seeded
 * admin is blocked, and the right password after unblocking, checking the notification caption or
 * the navigator state after each.
 */
package com.renlelia.wlan_portal.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;

import com.github.mvysny.kaributesting.v8.NotificationsKt;
import com.renlelia.wlan_portal.UITestBase;
import com.renlelia.wlan_portal.admin.view.UserView;
import com.renlelia.wlan_portal.entities.Admin;
import com.vaadin.ui.Button;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import org.junit.Test;

/**
 * A1: sign-in with the directory password; a wrong one, or a blocked admin, shows "login failed".
 */
public class AdminSignInTest extends UITestBase {

	@Test
	public void wrongPasswordFailsAndRightOneOpensUsers() {
		openUI(AdminUI.class);
		_setValue(_get(TextField.class, spec -> spec.withCaption("User name")), "admin");
		_setValue(_get(PasswordField.class, spec -> spec.withCaption("Password")), "wrong");
		_click(_get(Button.class, spec -> spec.withCaption("Sign in")));
		assertEquals("Login failed", NotificationsKt.getNotifications().get(0).getCaption());

		// The seeded admin is looked up in the site named default; the first case-insensitive
		// match is used.
		Admin admin = data.getAdminRepository().findBySiteAndLoginNameIgnoreCase(data.getSiteRepository().findByName("default").get(), "admin").get(0);
		admin.setBlocked(true);
		data.getAdminRepository().save(admin);
		// Cleared so that get(0) reads the caption of the second attempt rather than the first.
		NotificationsKt.clearNotifications();
		_setValue(_get(PasswordField.class, spec -> spec.withCaption("Password")), "Admin.123");
		_click(_get(Button.class, spec -> spec.withCaption("Sign in")));
		// The flag is reset before asserting, so the admin is unblocked again even if the
		// assertion fails.
		admin.setBlocked(false);
		data.getAdminRepository().save(admin);
		assertEquals("Login failed", NotificationsKt.getNotifications().get(0).getCaption());

		// The fields still hold admin and the right password, so a third click signs in and must
		// navigate to UserView.
		_click(_get(Button.class, spec -> spec.withCaption("Sign in")));
		assertEquals(UserView.VIEW_NAME, UI.getCurrent().getNavigator().getState());
		_get(UserView.class);
	}
}
