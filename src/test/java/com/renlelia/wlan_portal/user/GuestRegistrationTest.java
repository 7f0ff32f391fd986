/*
 * Drives the guest registration form through Karibu locators while a local GreenMail SMTP server
 * captures outgoing mail. The valid case clicks Register, then reads back the stored principal,
 * its registration notification and the two captured messages. The invalid case enters bad values
 * and reads each field's component error without submitting. Both cases open the portal for the
 * same client MAC before navigating to the form by its view name.
 */
package com.renlelia.wlan_portal.user;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.user.view.ConfirmRegistrationView;
import com.renlelia.wlan_portal.user.view.UserRegistrationView;
import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

/**
 * U5: registration stores the user and a registration, mails the notified admins and the user,
 * and shows the confirmation; the form refuses bad input.
 */
public class GuestRegistrationTest extends GuestTestBase {

	@Rule
	public GreenMailRule smtpServer = new GreenMailRule(new ServerSetup(3026, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	/**
	 * The portal is opened without signing in, and the form is then reached directly by navigator
	 * name. _get fails unless exactly one UserRegistrationView is present.
	 */
	private UserRegistrationView openForm() {
		openPortal("aa:00:00:00:03:01");
		UI.getCurrent().getNavigator().navigateTo(UserRegistrationView.VIEW_NAME);
		return _get(UserRegistrationView.class);
	}

	/**
	 * Fields are located by caption. The full name is always "New Guest", which the recipient
	 * check on the user's mail relies on. The check box is located by type alone, so the form must
	 * contain exactly one CheckBox.
	 */
	private static void enter(UserRegistrationView view, String login, String password, String repeat, String email, boolean accept) {
		_setValue(_get(view, TextField.class, spec -> spec.withCaption("Login name")), login);
		_setValue(_get(view, TextField.class, spec -> spec.withCaption("Full name")), "New Guest");
		_setValue(_get(view, PasswordField.class, spec -> spec.withCaption("Password")), password);
		_setValue(_get(view, PasswordField.class, spec -> spec.withCaption("Repeat password")), repeat);
		_setValue(_get(view, TextField.class, spec -> spec.withCaption("E-mail (optional)")), email);
		_setValue(_get(view, CheckBox.class), accept);
	}

	@Test
	public void registrationIsStoredAndMailed() throws Exception {
		UserRegistrationView view = openForm();
		enter(view, "newguest1", "Secret.12", "Secret.12", "newguest1@example.org", true);
		_click(_get(view, Button.class, spec -> spec.withCaption("Register")));

		// _get throws unless the confirmation view is showing, so this line is itself the
		// assertion that registration succeeded.
		_get(ConfirmRegistrationView.class);
		// The false argument selects an account rather than a voucher. Optional.get throws if no
		// account named newguest1 was stored for the default site.
		Principal user = data.getPrincipalRepository().findBySiteAndVoucherAndLoginName(site(), false, "newguest1").get();
		// A fresh registration has no validation time. The sign-in refusal for refusepending shows
		// that such an account is not yet approved.
		assertNull(user.getValidatedAt());
		assertEquals("newguest1@example.org", user.getEmail());
		// Only the hash is stored, so the password can be checked only through validatePassword.
		assertTrue(data.validatePassword("Secret.12", user.getPwHash()));
		RegistrationNotification registration = data.getNotificationRepository().findByPrincipal(user).get();
		// Mail order matters: the first message goes to the admin and carries the inventory link,
		// and the second goes to the new guest.
		MimeMessage[] mails = smtpServer.getReceivedMessages();
		assertEquals(2, mails.length);
		assertEquals("admin <admin@example.org>", mails[0].getAllRecipients()[0].toString());
		// The admin link ends in the id of the registration notification found above, for example
		// /admin#!RegistrationInventory/7 for id 7.
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("/admin#!RegistrationInventory/" + registration.getNotificationId()));
		assertEquals("New Guest <newguest1@example.org>", mails[1].getAllRecipients()[0].toString());
	}

	@Test
	public void formRefusesBadInput() {
		UserRegistrationView view = openForm();
		// Each value breaks one rule: "Bad" is refused as a login name, "short" fails the password
		// rule, "other" differs from the password, "no-address" is not an e-mail address, and the
		// terms are left unaccepted.
		enter(view, "Bad", "short", "other", "no-address", false);
		assertTrue(error(view, TextField.class, "Login name").startsWith("The login name"));
		assertEquals("The password needs at least 8 characters with a lowercase letter, an uppercase letter, a digit and a punctuation character.",
				error(view, PasswordField.class, "Password"));
		assertEquals("The passwords do not match.", error(view, PasswordField.class, "Repeat password"));
		assertEquals("Invalid e-mail address", error(view, TextField.class, "E-mail (optional)"));
		assertFalse(_get(view, Button.class, spec -> spec.withCaption("Register")).isEnabled());

		// This expects an account named testuser to exist already; none of these tests create one.
		_setValue(_get(view, TextField.class, spec -> spec.withCaption("Login name")), "testuser");
		assertEquals("This login name is already taken.", error(view, TextField.class, "Login name"));
	}

	/**
	 * The error is read as the component's AbstractErrorMessage. A field without an error returns
	 * null here and causes a NullPointerException rather than an assertion failure.
	 */
	private static String error(UserRegistrationView view, Class<? extends AbstractComponent> type, String caption) {
		return ((AbstractErrorMessage) _get(view, type, spec -> spec.withCaption(caption)).getComponentError()).getMessage();
	}
}
