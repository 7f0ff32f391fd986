/*
 * Signs guests in through the login view filled by GuestTestBase.signIn, then checks what sign-in
 * leaves behind: the device bound to the principal, the WLAN session row, a voucher's validity
 * window and the guest record held by the EAP controller bean. Refusals are read as the
 * description of the first notification, which is cleared before each attempt. Open sessions are
 * closed after every test by the inherited closeOpenSessions. The voucher test also calls it
 * mid-test so that the same MAC meets the login view again.
 */
package com.renlelia.wlan_portal.user;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.NotificationsKt;
import com.renlelia.wlan_portal.eapcontroller.EAPControllerBean;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.user.security.CurrentUser;
import com.renlelia.wlan_portal.user.view.UserDataView;
import com.renlelia.wlan_portal.user.view.UserLoginView;
import com.renlelia.wlan_portal.user.view.UserWelcomeView;
import com.renlelia.wlan_portal.view.Menu;
import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.net.InetAddress;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * U2, U3, U4, U6, U7, U8: sign-in with an account or a voucher, its refusals, the session details,
 * logout and coming back while the session is active.
 */
public class GuestSignInTest extends GuestTestBase {

	/**
	 * The controller bean is queried with the site name, guest id and MAC to see whether the
	 * controller still treats the guest as authorized.
	 */
	@Autowired
	private EAPControllerBean eapController;

	/**
	 * This is used only to insert a site row with an explicit id of 100000.
	 */
	@Autowired
	private JdbcTemplate jdbc;

	@Test
	public void userSignsInAndControllerAuthorizesTheDevice() throws Exception {
		Principal user = user("guestsignin");
		// A quota of 3600 leaves room to sign in, unlike the 60 used for refusequota below.
		user.setTimeQuota(3600L);
		data.getPrincipalRepository().save(user);
		openPortal("aa:00:00:00:02:01");
		signIn("guestsignin", PASSWORD);

		_get(UserWelcomeView.class);
		_get(_get(Menu.class), Button.class, spec -> spec.withCaption("Connection details"));
		List<Device> devices = data.getPrincipalRepository().findOne(user.getId()).getDevices();
		// Sign-in binds the portal's client MAC to the user as a device, and this is the user's
		// first one.
		assertEquals("aa:00:00:00:02:01", devices.get(0).getMacAddress());
		// The guest id of the UI's current session identifies the session row for the default
		// site.
		WlanSession session = data.getWlanSessionRepository().findByIdDevicePrincipalSiteIdAndGuestId(site().getId(), CurrentUser.getGuestId()).get(0);
		// The login time comes from the portal's t parameter, not from the clock: t=5000 seconds
		// is stored as 5000000 milliseconds.
		assertEquals(Long.valueOf(time * 1000L), session.getLoginTime());
		assertNull(session.getLogoutTime());
		assertTrue(eapController.getGuest("default", session.getGuestId(), "aa:00:00:00:02:01").isValid());
	}

	@Test
	public void voucherValidityStartsAtFirstUseAndItSignsInAgain() {
		// Before first use, validUntil holds a duration of 3600. Sign-in turns it into an absolute
		// window starting at t: with t=5000, validFrom becomes 5000 and validUntil becomes 8600.
		Principal voucher = Principal.createVoucher(site(), "vouchertest1", 8);
		voucher.setValidatedAt(System.currentTimeMillis());
		voucher.setValidUntil(3600);
		data.getPrincipalRepository().save(voucher);
		openPortal("aa:00:00:00:02:02");
		signIn("vouchertest1", null);
		_get(UserWelcomeView.class);
		Principal used = data.getPrincipalRepository().findOne(voucher.getId());
		assertEquals(Long.valueOf(time), used.getValidFrom());
		assertEquals(Long.valueOf(time + 3600), used.getValidUntil());

		// Without this, the second openPortal with the same MAC would find the open session and
		// skip the login view. The second sign-in checks that a voucher already in use signs in
		// again within its window.
		closeOpenSessions();
		openPortal("aa:00:00:00:02:02");
		signIn("vouchertest1", null);
		_get(UserWelcomeView.class);
	}

	@Test
	public void eachRefusalHasItsOwnMessage() throws Exception {
		// Validity times are compared in seconds, the unit of the t parameter, as in the voucher
		// case above.
		long now = System.currentTimeMillis() / 1000L;
		Principal blocked = user("refuseblocked");
		blocked.setBlocked(true);
		Principal pending = user("refusepending");
		pending.setValidatedAt(null);
		Principal early = user("refuseearly");
		early.setValidFrom(now + 3600);
		Principal late = user("refuselate");
		// This account's window ended an hour ago, so sign-in reports it as expired.
		late.setValidFrom(now - 7200);
		late.setValidUntil(now - 3600);
		Principal quota = user("refusequota");
		quota.setTimeQuota(60L);
		Principal full = user("refusefull");
		// The device saved next to this account already fills its single slot, so the portal's MAC
		// would be a second device.
		full.setMaxDevices((short) 1);
		for (Principal p : new Principal[] {blocked, pending, early, late, quota, full}) {
			data.getPrincipalRepository().save(p);
		}
		data.getDeviceRepository().save(new Device("aa:00:00:00:02:ff", full));
		// This device has the same MAC the portal is opened with below, so the closed session
		// counts against refusequota. It ran from now-600 to now-480, 120 seconds against a quota
		// of 60 if the quota is in seconds.
		Device used = data.getDeviceRepository().save(new Device("aa:00:00:00:02:03", quota));
		WlanSession closed = new WlanSession(used, (now - 600) * 1000L, now * 1000L, InetAddress.getLoopbackAddress(), "000000000000000000000001", AP);
		closed.setLogoutTime((now - 480) * 1000L);
		data.getWlanSessionRepository().save(closed);

		// Each refusal keeps the login view showing, so every attempt reuses this one portal
		// visit.
		openPortal("aa:00:00:00:02:03");
		assertEquals("Unknown login name or wrong password.", refusal("nosuchguest", PASSWORD));
		// With a wrong password, even a blocked account gets the generic message; the locked
		// message appears only with the right password, as the next checks show.
		assertEquals("Unknown login name or wrong password.", refusal("refuseblocked", "Wrong.1234"));
		// A null password makes signIn tick Voucher, so an unknown code gets its own message.
		assertEquals("Unknown voucher code.", refusal("nosuchvoucher", null));
		assertEquals("Account is locked. Please contact the administrator.", refusal("refuseblocked", PASSWORD));
		assertEquals("Account has not been approved by an administrator yet.", refusal("refusepending", PASSWORD));
		assertEquals("Account is not valid yet. Please try again later.", refusal("refuseearly", PASSWORD));
		assertEquals("Account has expired.", refusal("refuselate", PASSWORD));
		assertEquals("Your online time quota is used up.", refusal("refusequota", PASSWORD));
		assertEquals("The maximum number of devices for this login has been reached.", refusal("refusefull", PASSWORD));

		TextField name = _get(_get(UserLoginView.class), TextField.class, spec -> spec.withCaption("Login name"));
		// Clearing the login name puts "Input required" on the field and disables Sign in.
		_setValue(name, "");
		assertEquals("Input required", ((AbstractErrorMessage) ((AbstractComponent) name).getComponentError()).getMessage());
		assertFalse(_get(_get(UserLoginView.class), Button.class, spec -> spec.withCaption("Sign in")).isEnabled());
	}

	@Test
	public void detailsShowTheSession() {
		// The account is created only for sign-in; the returned principal is not needed.
		user("guestdetails");
		openPortal("aa:00:00:00:02:04");
		signIn("guestdetails", PASSWORD);
		UI.getCurrent().getNavigator().navigateTo(UserDataView.VIEW_NAME);
		UserDataView view = _get(UserDataView.class);
		assertEquals("default", label(view, "Site"));
		assertEquals("aa:00:00:00:02:04", label(view, "Device MAC address"));
		assertEquals("guestdetails", label(view, "Login name"));
		// The SSID comes from the ssid parameter that openPortal always sets to "guest".
		assertEquals("guest", label(view, "Network (SSID)"));
		// openPortal passes rid 0; the controller's Guest.getRadioId documents 0 as 2.4 GHz.
		assertEquals("2.4 GHz", label(view, "Frequency band"));
		assertNotNull(label(view, "Valid until"));
	}

	@Test
	public void logoutClosesTheSessionAndDisconnectsTheGuest() throws Exception {
		user("guestlogout");
		openPortal("aa:00:00:00:02:05");
		signIn("guestlogout", PASSWORD);
		// The guest id is kept so the session and the controller can still be looked up after Log
		// out.
		String guestId = CurrentUser.getGuestId();
		_click(_get(_get(UserWelcomeView.class), Button.class, spec -> spec.withCaption("Log out")));

		WlanSession session = data.getWlanSessionRepository().findByIdDevicePrincipalSiteIdAndGuestId(site().getId(), guestId).get(0);
		assertNotNull(session.getLogoutTime());
		assertFalse(eapController.getGuest("default", guestId, "aa:00:00:00:02:05").isValid());
		// A clean logout shows no notification at all.
		assertTrue(NotificationsKt.getNotifications().isEmpty());
	}

	/** on a site whose id is above the range of cached Long objects */
	@Test
	public void comingBackWhileActiveReusesTheSession() {
		// Long.valueOf reuses objects only from -128 to 127. Long.valueOf(100000) ==
		// Long.valueOf(100000) is false, so ids compared as objects by identity would differ here.
		// The new site borrows the default site's EAP controller, and both quotas are 8.
		jdbc.update("insert into site (id, name, eap_controller_id, user_session_quota, voucher_session_quota) values (?, ?, ?, 8, 8)",
				100000L, "site100000", site().getEapController().getId());
		user(data.getSiteRepository().findOne(100000L), "guestreturns");
		openPortal("site100000", "aa:00:00:00:02:06");
		signIn("guestreturns", PASSWORD);

		// Opening the UI without portal parameters shows no content.
		openUI(UserUI.class);
		assertNull(UI.getCurrent().getContent());
		// The same site and MAC find the still-open session, so the welcome view appears without
		// another sign-in.
		openPortal("site100000", "aa:00:00:00:02:06");
		_get(UserWelcomeView.class);
		assertEquals("guestreturns", data.getDeviceRepository().findOne(CurrentUser.getDeviceId()).getPrincipal().getLoginName());
	}

	/**
	 * If sign-in succeeds without a notification, get(0) throws IndexOutOfBoundsException.
	 */
	private String refusal(String name, String password) {
		NotificationsKt.clearNotifications();
		signIn(name, password);
		return NotificationsKt.getNotifications().get(0).getDescription();
	}

	private static String label(UserDataView view, String caption) {
		return _get(view, Label.class, spec -> spec.withCaption(caption)).getValue();
	}
}
