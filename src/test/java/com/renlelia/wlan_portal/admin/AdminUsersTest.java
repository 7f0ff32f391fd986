package com.renlelia.wlan_portal.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.github.mvysny.kaributesting.v8.NotificationsKt;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateTimeField;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

/**
 * A2 users: edit, filter, sort, unique login names; A3 activate or refuse with a mail; A4 delete
 * after Yes, not while a session is open; A5 registrations.
 */
public class AdminUsersTest extends AdminTestBase {

	/**
	 * The rule starts a fresh server before each test and stops it afterwards.
	 */
	@Rule
	public GreenMailRule smtp = new GreenMailRule(new ServerSetup(3026, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@Test
	public void editedFieldsAreSavedAndShownAgain() {
		Principal user = user("admeditme", "Edit Me", null, true);
		LocalDateTime from = LocalDateTime.of(2030, 1, 1, 8, 0), until = LocalDateTime.of(2030, 12, 31, 18, 30);
		signIn();
		filter("admedit");
		select(1, "admeditme");
		click("Edit");
		_setValue(get(TextField.class, "Full name"), "Edited Name");
		_setValue(get(TextField.class, "Login name"), "admedited");
		// With this password Save stays disabled; it is accepted only after New.Pass1 is entered.
		_setValue(get(PasswordField.class, "Password"), "weakpass");
		assertFalse(get(Button.class, "Save").isEnabled());
		_setValue(get(PasswordField.class, "Password"), "New.Pass1");
		_setValue(get(TextField.class, "E-mail"), "edited@example.com");
		_setValue(get(CheckBox.class, "Blocked"), true);
		_setValue(get(TextField.class, "Max. devices"), "3");
		_setValue(get(DateTimeField.class, "Valid from"), from);
		_setValue(get(DateTimeField.class, "Valid until"), until);
		_setValue(get(TextField.class, "Time quota (seconds)"), "7200");
		_setValue(get(TextField.class, "Session quota (hours)"), "4");
		click("Save");

		// The caption names the new login name.
		assertEquals("User admedited saved.", NotificationsKt.getNotifications().get(0).getCaption());
		Principal saved = data.getPrincipalRepository().findOne(user.getId());
		// Arrays.asList compares elements with equals, so the expected values must be boxed as the
		// getters' types: a Short 3 and a Long 7200 would not equal an Integer.
		assertEquals(asList("Edited Name", "admedited", "edited@example.com", true, (short) 3, 7200L, 4),
				asList(saved.getFullName(), saved.getLoginName(), saved.getEmail(), saved.isBlocked(),
						saved.getMaxDevices(), saved.getTimeQuota(), saved.getSessionQuota()));
		assertTrue(data.validatePassword("New.Pass1", saved.getPwHash()));
		// The stored times are epoch seconds of the entered local date-times at the current
		// offset.
		assertEquals((Long) from.toEpochSecond(OffsetDateTime.now().getOffset()), saved.getValidFrom());
		assertEquals((Long) until.toEpochSecond(OffsetDateTime.now().getOffset()), saved.getValidUntil());
		// The filter text admedit is still a prefix of the new login name, so the edited user
		// stays in row 0.
		assertEquals(asList("Edited Name", "admedited", "Yes"), rows().get(0).subList(0, 3));
	}

	@Test
	public void filterMatchesLoginPrefixOrFullNamePartOfUsersOnly() {
		// Qwv sits at the start of one full name and at the end of the other; the voucher's login
		// also starts with admflt but must never show.
		user("admfltone", "Qwv First", null, true);
		user("admflttwo", "Second Qwv", null, true);
		data.getPrincipalRepository().save(Principal.createVoucher(site(), "admfltvoucher", 8));
		signIn();
		filter("admflt");
		assertEquals(asList("admfltone", "admflttwo"), column(1));
		// fltone occurs inside a login but not at its start, so nothing matches.
		filter("fltone");
		assertEquals(0, GridKt._size(grid()));
		// cond Q matches inside the full name Second Qwv.
		filter("cond Q");
		assertEquals(asList("admflttwo"), column(1));
		filter("Qwv");
		assertEquals(asList("admfltone", "admflttwo"), column(1));
		Grid<Principal> grid = grid();
		// Sorting the login column descending reverses the order.
		grid.sort(grid.getColumns().get(1), SortDirection.DESCENDING);
		assertEquals(asList("admflttwo", "admfltone"), column(1));
	}

	@Test
	public void takenLoginNameIsRefused() {
		Principal user = user("admunique", "Uni Que", null, true);
		signIn();
		filter("admunique");
		select(1, "admunique");
		click("Edit");
		TextField login = get(TextField.class, "Login name");
		// testuser is expected to exist already, so the field shows the error and Save is
		// disabled.
		_setValue(login, "testuser");
		assertEquals("This login name is already taken.", error(login));
		assertFalse(get(Button.class, "Save").isEnabled());
		// Save is clicked directly on the disabled button; the stored login name must stay
		// admunique.
		_setValue(get(TextField.class, "Full name"), "Uni Que Changed");
		get(Button.class, "Save").click();
		assertEquals("admunique", data.getPrincipalRepository().findOne(user.getId()).getLoginName());
		// Putting back the user's own login name clears the error, so a user's own name does not
		// count as taken.
		_setValue(login, "admunique");
		assertNull(error(login));
	}

	@Test
	public void activateValidatesAndRefuseDeletesEachWithMailToUser() throws Exception {
		// The user to activate has a registration 60 seconds old; the user to refuse has none, so
		// both actions also work from the Users view.
		Principal activated = user("admactivate", "Act Ivate", "act@example.com", false);
		String registrationId = registration(activated, 60).getNotificationId();
		Principal refused = user("admrefuse", "Ref Use", "ref@example.com", false);
		signIn();
		filter("admactivate");
		select(1, "admactivate");
		click("Activate");
		assertActivated(activated, registrationId);
		filter("admrefuse");
		select(1, "admrefuse");
		click("Refuse");
		assertNull(data.getPrincipalRepository().findOne(refused.getId()));
		// Activation comes first, so its mail is expected first.
		assertMails("Your WLAN account for default", "act@example.com", "has been activated", "ref@example.com",
				"has been refused");
	}

	@Test
	public void registrationIsSavedActivatedOrRefusedWithMailToUser() throws Exception {
		// Registrations 300, 200 and 100 seconds old; the list must show the newest first.
		Principal saved = user("admregsave", "Reg Save", "save@example.com", false);
		registration(saved, 300);
		Principal activated = user("admregactivate", "Reg Activate", "activate@example.com", false);
		String activatedId = registration(activated, 200).getNotificationId();
		Principal refused = user("admregrefuse", "Reg Refuse", "refuse@example.com", false);
		registration(refused, 100);
		signIn();
		menu("Registrations");
		filter("admreg");
		assertEquals(asList("admregrefuse", "admregactivate", "admregsave"), column(1));
		filter("Reg Act");
		assertEquals(asList("admregactivate"), column(1));

		filter("admreg");
		// Selecting a registration opens its form without an Edit click.
		select(1, "admregsave");
		_setValue(get(TextField.class, "Full name"), "Reg Saved");
		click("Save");
		assertEquals("Reg Saved", data.getPrincipalRepository().findOne(saved.getId()).getFullName());

		select(1, "admregactivate");
		click("Activate");
		assertActivated(activated, activatedId);

		select(1, "admregrefuse");
		click("Refuse");
		assertNull(data.getPrincipalRepository().findOne(refused.getId()));
		// After Activate and Refuse only the saved registration is still listed.
		assertEquals(asList("admregsave"), column(1));
		assertMails("Your WLAN registration for default", "activate@example.com", "has been approved",
				"refuse@example.com", "has been refused");
	}

	@Test
	public void deleteNeedsYes() {
		Principal user = user("admdeleteme", "Delete Me", null, true);
		signIn();
		filter("admdeleteme");
		select(1, "admdeleteme");
		click("Delete");
		// No closes the dialog and leaves the user in the store.
		click("No");
		assertNotNull(data.getPrincipalRepository().findOne(user.getId()));
		click("Delete");
		assertEquals("Do you really want to delete User admdeleteme?",
				_get(get(Window.class, "Please confirm"), Label.class).getValue());
		click("Yes");
		assertNull(data.getPrincipalRepository().findOne(user.getId()));
		assertEquals(0, GridKt._size(grid()));
	}

	@Test
	public void userWithOpenSessionIsNotDeletable() throws Exception {
		Principal user = user("admbusy", "Busy User", null, true);
		WlanSession open = session(device(user, "a4:00:00:00:00:01"), 5, "127.0.0.2", true);
		session(device(user, "a4:00:00:00:00:02"), 90, "127.0.0.2", false);
		signIn();
		filter("admbusy");
		select(1, "admbusy");
		assertFalse(get(Button.class, "Delete").isEnabled());
		open.setLogoutTime(System.currentTimeMillis());
		data.getWlanSessionRepository().save(open);
		// Deselecting and selecting again makes the view re-evaluate the Delete button after the
		// store changed.
		grid().deselectAll();
		select(1, "admbusy");
		assertTrue(get(Button.class, "Delete").isEnabled());
	}

	/**
	 * Checks validation time and validator, the signed-in admin, and that the registration
	 * notification is gone.
	 */
	private void assertActivated(Principal user, String registrationId) {
		Principal validated = data.getPrincipalRepository().findOne(user.getId());
		assertNotNull(validated.getValidatedAt());
		assertEquals("admin", validated.getValidatedBy().getLoginName());
		assertNull(data.getNotificationRepository().findOne(registrationId));
	}

	/** Two mails with the subject, each to its address with its text. */
	private void assertMails(String subject, String... toAndText) throws Exception {
		// The mails must arrive in the order of the actions; toAndText holds the address at 2i and
		// the body text at 2i+1, and the recipient check is a contains on the first recipient.
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(2, mails.length);
		for (int i = 0; i < 2; i++) {
			assertEquals(subject, mails[i].getSubject());
			assertTrue(mails[i].getAllRecipients()[0].toString().contains(toAndText[2 * i]));
			assertTrue(GreenMailUtil.getBody(mails[i]).contains(toAndText[2 * i + 1]));
		}
	}
}
