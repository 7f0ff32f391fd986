package com.renlelia.wlan_portal.user;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;

import com.renlelia.wlan_portal.UITestBase;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.user.view.UserLoginView;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;

import org.junit.After;

/**
 * Opens the guest portal as the EAP controller sends a guest to it, and signs in.
 */
public abstract class GuestTestBase extends UITestBase {

	protected static final String PASSWORD = "Test.1234";
	protected static final String AP = "11:22:33:44:55:66";

	/** the t parameter of the portal page, in seconds */
	protected final long time = System.currentTimeMillis() / 1000L;

	protected Site site() {
		return data.getSiteRepository().findByName("default").get();
	}

	/** a validated user with the password PASSWORD */
	protected Principal user(String loginName) {
		return user(site(), loginName);
	}

	protected Principal user(Site site, String loginName) {
		Principal user = Principal.createUser(site, loginName, data.hashPassword(PASSWORD), "Guest " + loginName, null, 8);
		user.setValidatedAt(System.currentTimeMillis());
		return data.getPrincipalRepository().save(user);
	}

	protected void openPortal(String clientMac) {
		openPortal("default", clientMac);
	}

	protected void openPortal(String site, String clientMac) {
		openUI(UserUI.class, "site", site, "cid", clientMac, "ap", AP, "ssid", "guest", "t", String.valueOf(time), "rid", "0");
	}

	/** signs in with a password, or as a voucher when the password is null */
	protected void signIn(String name, String password) {
		UserLoginView view = _get(UserLoginView.class);
		_setValue(_get(view, CheckBox.class, spec -> spec.withCaption("Voucher")), password == null);
		_setValue(_get(view, TextField.class, spec -> spec.withCaption(password == null ? "Voucher code" : "Login name")), name);
		if (password != null) {
			_setValue(_get(view, PasswordField.class, spec -> spec.withCaption("Password")), password);
		}
		_click(_get(view, Button.class, spec -> spec.withCaption("Sign in")));
	}

	/** the guest portal finds an open session by the client's address, so none is left open */
	@After
	public void closeOpenSessions() {
		for (WlanSession session : data.getWlanSessionRepository().findAll()) {
			if (session.getLogoutTime() == null) {
				session.setLogoutTime(System.currentTimeMillis());
				data.getWlanSessionRepository().save(session);
			}
		}
	}
}
