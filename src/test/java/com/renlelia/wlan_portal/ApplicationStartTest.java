/*
 * Starts the whole application twice, with one file-based H2 database and one guest file in a
 * temporary folder. The first run reads the seeded site, controller URL, notifying admin, test
 * user and voucher, renames the user and authenticates a guest. The id of that guest carries over
 * to the second run. There the test checks the row counts, that the rename survived, and that the
 * same guest is still valid.
 */
package com.renlelia.wlan_portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renlelia.wlan_portal.backend.DataService;
import com.renlelia.wlan_portal.eapcontroller.EAPControllerBean;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.Site;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * J0: the first start seeds site, controller, admin, test user and test voucher; a second start on
 * the same database leaves the stored data alone, and the controller (stand-in) still knows its guests.
 */
public class ApplicationStartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void firstStartSeedsOnceAndSecondStartKeepsData() throws Exception {
		// Port 0 lets each context take a free port; the database and guest file both point into
		// the test's own folder, so the two runs share them.
		String[] args = {"--spring.datasource.url=jdbc:h2:file:" + folder.getRoot() + "/db", "--server.port=0",
				"--eapcontroller.guest-file=" + folder.getRoot() + "/guests"};
		String guestId;
		// The try-with-resources closes the first context before the second starts, so the two
		// never hold the database file at once.
		try (ConfigurableApplicationContext context = SpringApplication.run(Application.class, args)) {
			DataService data = context.getBean(DataService.class);
			Site site = data.getSiteRepository().findByName("default").get();
			assertEquals("https://localhost:8043", site.getEapController().getUrl());
			assertEquals(1, data.getAdminRepository().findBySiteAndDoNotify(site, true).size());
			Principal user = data.getPrincipalRepository().findBySiteAndVoucherAndLoginName(site, false, "testuser").get();
			assertTrue(data.validatePassword("Test.1234", user.getPwHash()));
			Principal voucher = data.getPrincipalRepository().findBySiteAndVoucherAndLoginName(site, true, "voucher01").get();
			// An unused voucher has no validFrom, so validUntil holds a duration in seconds: 28800
			// seconds, eight hours.
			assertEquals(Long.valueOf(28800), voucher.getValidUntil());
			user.setFullName("Changed Name");
			data.getPrincipalRepository().save(user);
			// The returned guest id is kept outside the context so the second run can look up the
			// same guest.
			guestId = context.getBean(EAPControllerBean.class).authenticate("default", "aa:00:00:00:00:99", "11:22:33:44:55:66", "guest", 0, 3600000L);
		}
		try (ConfigurableApplicationContext context = SpringApplication.run(Application.class, args)) {
			DataService data = context.getBean(DataService.class);
			// Exactly one site, controller and admin and two principals show that seeding did not
			// run again on a database that already had data.
			assertEquals(1, data.getSiteRepository().count());
			assertEquals(1, data.getEAPControllerRepository().count());
			assertEquals(1, data.getAdminRepository().count());
			assertEquals(2, data.getPrincipalRepository().count());
			Site site = data.getSiteRepository().findByName("default").get();
			assertNotNull(site);
			// Had the second start rewritten the seed rows, the full name would be back to its
			// seeded value.
			assertEquals("Changed Name", data.getPrincipalRepository().findBySiteAndVoucherAndLoginName(site, false, "testuser").get().getFullName());
			assertTrue(context.getBean(EAPControllerBean.class).getGuest("default", guestId, "aa:00:00:00:00:99").isValid());
		}
	}
}
