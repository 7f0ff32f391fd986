/*
 * Creates five open sessions of one owner, each authenticated at the controller bean and set up
 * for a different case, runs ScheduledTasks.cleanup once and reloads each session to check its
 * logout time, last update and download.
 */
package com.renlelia.wlan_portal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlelia.wlan_portal.UITestBase;
import com.renlelia.wlan_portal.eapcontroller.EAPControllerBean;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.entities.WlanSession;

import java.net.InetAddress;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * B1: the cleanup closes the session of an invalid guest at the guest's end time, closes an idle
 * session of a device that does not answer, keeps an idle one that answers and copies changed
 * traffic; a session whose guest the controller no longer has stays open without stopping the rest.
 */
public class ScheduledCleanupTest extends UITestBase {

	@Autowired
	private ScheduledTasks scheduledTasks;

	@Autowired
	private EAPControllerBean eapController;

	@Test
	public void cleanupClosesOrKeepsEachSessionByItsState() throws Exception {
		Site site = data.getSiteRepository().findByName("default").get();
		Principal owner = data.getPrincipalRepository().save(Principal.createUser(site, "cleanupowner", null, "Cleanup Owner", null, 8));
		long now = System.currentTimeMillis();

		// A guest duration of 0 seconds; the session must be closed at the guest's end, which the
		// controller gives in seconds and is multiplied by 1000.
		WlanSession expired = openSession(owner, "aa:00:00:00:00:01", now, 0, "127.0.0.2", 0);
		// This session's device IP is a string no host answers to, so it must be closed at or
		// after now.
		WlanSession dead = openSession(owner, "aa:00:00:00:00:02", now, 3600, "[unreachable", 0);
		WlanSession alive = openSession(owner, "aa:00:00:00:00:03", now, 3600, "127.0.0.2", 0);
		// A stored download of 500 must read 0 after the cleanup, while the session stays open.
		WlanSession busy = openSession(owner, "aa:00:00:00:00:04", now, 3600, "127.0.0.2", 500);
		WlanSession unknown = openSession(owner, "aa:00:00:00:00:05", now, 3600, "127.0.0.2", 0);
		// Deleting the guest at the controller leaves this session without one; it must stay open,
		// and the checks above show the other sessions were still handled.
		eapController.delete("default", unknown.getGuestId());

		scheduledTasks.cleanup();

		long guestEnd = eapController.getGuest("default", expired.getGuestId(), "aa:00:00:00:00:01").getEnd();
		assertEquals(Long.valueOf(guestEnd * 1000L), reload(expired).getLogoutTime());
		assertTrue(reload(dead).getLogoutTime() >= now);
		assertNull(reload(alive).getLogoutTime());
		assertTrue(reload(alive).getLastUpdate() > alive.getLastUpdate());
		assertNull(reload(busy).getLogoutTime());
		assertEquals(0L, reload(busy).getDownload());
		assertNull(reload(unknown).getLogoutTime());
	}

	private WlanSession openSession(Principal owner, String mac, long loginTime, int seconds, String ip, long download) throws Exception {
		Device device = data.getDeviceRepository().save(new Device(mac, owner));
		String guestId = eapController.authenticate("default", mac, "11:22:33:44:55:66", "guest", 0, seconds * 1000L);
		// The loopback address is given to the constructor, and the device IP is then replaced by
		// the test's value.
		WlanSession session = new WlanSession(device, loginTime, loginTime + seconds * 1000L, InetAddress.getLoopbackAddress(), guestId, "11:22:33:44:55:66");
		session.setDeviceIP(ip);
		session.setDownload(download);
		// Set one second before login, so any update written by the cleanup is later.
		session.setLastUpdate(loginTime - 1000);
		return data.getWlanSessionRepository().save(session);
	}

	private WlanSession reload(WlanSession session) {
		return data.getWlanSessionRepository().findOne(session.getId());
	}
}
