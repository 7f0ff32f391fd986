/*
 * Opens the guest UI with controller-style parameters, first for an unknown site name and then for
 * the default site. The unknown name must bring up only the site error view, with no login view.
 * The known name must fill a text field captioned Site with that name. Unlike
 * GuestTestBase.openPortal, these calls pass no t or rid parameter.
 */
package com.renlelia.wlan_portal.user;

import static com.github.mvysny.kaributesting.v8.LocatorJ._assertNone;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static org.junit.Assert.assertEquals;

import com.renlelia.wlan_portal.UITestBase;
import com.renlelia.wlan_portal.user.view.UserLoginView;
import com.renlelia.wlan_portal.view.SiteErrorView;
import com.vaadin.ui.TextField;

import org.junit.Test;

/**
 * U1: an unknown or missing site shows the site error view; a known one the sign-in view.
 */
public class UserSiteTest extends UITestBase {

	@Test
	public void unknownSiteShowsSiteError() {
		openUI(UserUI.class, "site", "nowhere", "cid", "aa:bb:cc:dd:ee:01", "ap", "11:22:33:44:55:66", "ssid", "guest");
		_get(SiteErrorView.class);
		_assertNone(UserLoginView.class);
	}

	@Test
	public void knownSiteShowsSignIn() {
		openUI(UserUI.class, "site", "default", "cid", "aa:bb:cc:dd:ee:01", "ap", "11:22:33:44:55:66", "ssid", "guest");
		assertEquals("default", _get(TextField.class, spec -> spec.withCaption("Site")).getValue());
	}
}
