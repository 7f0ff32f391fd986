/*
 * Drives the admin Devices, Sessions and IP addresses views after seeding users, devices and
 * sessions through the helpers of AdminTestBase, then reads the grid's formatted rows to check
 * filters and the Terminate action. Each test uses its own login names and MAC addresses so the
 * filters can isolate its rows from the seeded data. Sessions created open here are closed by the
 * base class after each test, unless Terminate already closed them.
 */
package com.renlelia.wlan_portal.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.TextField;

import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

/**
 * A6 devices, A7 sessions with Terminate, A8 sessions by IP address, and the filter branches of
 * their data providers.
 */
public class AdminDevicesSessionsTest extends AdminTestBase {

	/**
	 * One owner with two devices: the first has an open session begun 5 minutes ago, the second a
	 * session begun 120 minutes ago and closed a minute later.
	 */
	@Test
	public void devicesOfOwnerShowActiveAndLastLogin() throws Exception {
		Principal owner = user("admdevowner", "Dev Owner", null, true);
		session(device(owner, "a6:00:00:00:00:01"), 5, "127.0.0.2", true);
		WlanSession closed = session(device(owner, "a6:00:00:00:00:02"), 120, "127.0.0.2", false);
		signIn();
		menu("Devices");
		pick("User", "admdevowner");
		// Only MAC, owner and active flag of the open row are compared, so its last column is not
		// checked.
		assertEquals(asList("a6:00:00:00:00:01", "admdevowner", "Yes"), rows().get(0).subList(0, 3));
		// The closed row's fourth column must equal its login time rendered by Date.toString.
		assertEquals(asList("a6:00:00:00:00:02", "admdevowner", "No", new Date(closed.getLoginTime()).toString()),
				rows().get(1));
	}

	@Test
	public void terminateClosesOpenSessionAndDisconnectsGuest() throws Exception {
		// The device gets a closed session 200 minutes old and an open one 5 minutes old; a
		// download of 4711 is stored so the test can see Terminate reset it to 0.
		Principal owner = user("admsesowner", "Ses Owner", null, true);
		Device device = device(owner, "a7:00:00:00:00:01");
		session(device, 200, "127.0.0.2", false);
		WlanSession open = session(device, 5, "127.0.0.2", true);
		open.setDownload(4711);
		data.getWlanSessionRepository().save(open);
		signIn();
		menu("Sessions");
		pick("User", "admsesowner");
		// Both sessions of the device are listed; the test expects the closed one at row 1, where
		// Terminate stays disabled, and the open one at row 0.
		assertEquals(2, GridKt._size(grid()));
		grid().select(GridKt._get(grid(), 1));
		assertFalse(get(Button.class, "Terminate").isEnabled());
		grid().select(GridKt._get(grid(), 0));
		// Taken before the click, so a logout time at or above it shows the logout was written by
		// Terminate.
		long before = System.currentTimeMillis();
		click("Terminate");

		WlanSession stored = data.getWlanSessionRepository().findOne(open.getId());
		assertTrue(stored.getLogoutTime() >= before);
		assertEquals(0L, stored.getDownload());
		// The controller guest made for the open session must no longer be valid.
		assertFalse(eapController.getGuest("default", open.getGuestId(), "a7:00:00:00:00:01").isValid());
		// After the grid refreshes, the terminated row's fourth column must be non-empty.
		assertFalse(GridKt._getFormattedRow(grid(), 0).get(3).isEmpty());
	}

	@Test
	public void ipFilterListsOpenAndClosedSessionsOfThatAddress() throws Exception {
		session(device(user("admipone", "Ip One", null, true), "a8:00:00:00:00:01"), 5, "127.0.0.8", true);
		Principal two = user("admiptwo", "Ip Two", null, true);
		session(device(two, "a8:00:00:00:00:02"), 60, "127.0.0.8", false);
		session(device(two, "a8:00:00:00:00:03"), 60, "127.0.0.9", false);
		signIn();
		menu("IP addresses");
		// This field is found by its placeholder, as it has no caption.
		_setValue(_get(TextField.class, spec -> spec.withPlaceholder("Filter by IP address")), "127.0.0.8");
		assertEquals(asList("a8:00:00:00:00:01", "a8:00:00:00:00:02"), column(0));
		assertEquals(asList("admipone", "admiptwo"), column(1));
	}

	@Test
	public void deviceAndSessionFiltersByOwnerMacBothAndActiveOnly() throws Exception {
		// Device ac:...:01 of the user has an open and a closed session, its ac:...:02 a closed
		// one, and the voucher owns a device with the same MAC ac:...:01 and one closed session.
		Principal user = user("admfiltuser", "Filt User", null, true);
		Principal voucher = data.getPrincipalRepository().save(Principal.createVoucher(site(), "admfiltvoucher", 8));
		Device userM1 = device(user, "ac:00:00:00:00:01");
		session(userM1, 5, "127.0.0.2", true);
		session(userM1, 300, "127.0.0.2", false);
		session(device(user, "ac:00:00:00:00:02"), 200, "127.0.0.2", false);
		session(device(voucher, "ac:00:00:00:00:01"), 100, "127.0.0.2", false);
		signIn();

		menu("Devices");
		pick("User", "admfiltuser");
		assertEquals(asList("ac:00:00:00:00:01", "ac:00:00:00:00:02"), column(0));
		// The MAC filter combines with the User filter, leaving one row.
		pick("MAC address", "ac:00:00:00:00:01");
		assertEquals(asList("admfiltuser"), column(1));
		// Clearing User keeps the MAC filter, so the shared MAC shows both owners; compared as
		// sets because their order is not asserted.
		_setValue(get(ComboBox.class, "User"), null);
		assertEquals(new HashSet<>(asList("admfiltuser", "admfiltvoucher")), new HashSet<>(column(1)));
		// With Type set to Voucher the Voucher combo chooses the owner; switching the MAC to the
		// user's second device leaves no rows.
		pick("Type", "Voucher");
		pick("Voucher", "admfiltvoucher");
		assertEquals(asList("admfiltvoucher"), column(1));
		pick("MAC address", "ac:00:00:00:00:02");
		assertEquals(0, GridKt._size(grid()));

		menu("Sessions");
		pick("User", "admfiltuser");
		// The user's three sessions: two on ac:...:01 and one on ac:...:02.
		assertEquals(3, GridKt._size(grid()));
		pick("Active only", "Yes");
		assertEquals(1, GridKt._size(grid()));
		pick("MAC address", "ac:00:00:00:00:01");
		assertEquals(1, GridKt._size(grid()));
		// "No" does not narrow to closed sessions: both sessions of the user on ac:...:01 come
		// back.
		pick("Active only", "No");
		assertEquals(2, GridKt._size(grid()));
		_setValue(get(ComboBox.class, "User"), null);
		// Without User, ac:...:01 yields the user's two sessions plus the voucher's one; with
		// Active only Yes just the user's open one remains.
		assertEquals(3, GridKt._size(grid()));
		pick("Active only", "Yes");
		assertEquals(asList("admfiltuser"), column(1));
	}
}
