/*
 * Backs DataService with repositories injected by Spring and one PBKDF2 hasher kept for the
 * application's lifetime. After injection, init seeds an empty database from environment
 * properties: a controller, a site, an admin, a test user and a test voucher. Each is saved before
 * anything that references it. The getters hand out the shared repository beans, and both password
 * methods delegate to the same hasher.
 */
package com.renlelia.wlan_portal.backend.db;

import com.renlelia.auth.PBKDF2PasswordHashing;
import com.renlelia.auth.PasswordHashing;
import com.renlelia.wlan_portal.backend.DataService;
import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.entities.EAPController;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.Site;
import com.vaadin.spring.annotation.SpringComponent;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.web.context.annotation.ApplicationScope;

//Implements DataService via a DB backend
@SpringComponent(value="dbDataService")
@ApplicationScope
public class DbDataService implements DataService {
	@Autowired private SiteRepository siteRepository;
	@Autowired private EAPControllerRepository eapControllerRepository;
	@Autowired private AdminRepository adminRepository;
	@Autowired private PrincipalRepository principalRepository;
	@Autowired private NotificationRepository notificationRepository;
	@Autowired private DeviceRepository deviceRepository;
	@Autowired private WlanSessionRepository wlanSessionRepository;
	@Autowired private ApplicationContext appContext;
	
	/**
	 * One instance serves both hashPassword and validatePassword, so stored hashes and later
	 * checks use the same settings.
	 */
	private final PasswordHashing passwordHashing = PBKDF2PasswordHashing.getInstance(1000);

	@PostConstruct
	private void init() {
		// Seeding depends only on the site count: once any site exists, nothing is created, even
		// if other tables are empty, so restarts do not duplicate the defaults.
		if (siteRepository.count() == 0) {
			Environment env = appContext.getEnvironment();
			// create default site and controller if not present
			EAPController eapController = new EAPController(env.getProperty("app.eapctlr.name"), env.getProperty("app.eapctlr.url"), env.getProperty("app.eapctlr.username"), env.getProperty("app.eapctlr.password"), env.getProperty("app.eapctlr.redirect-url"));
			// Saved before the site is built, so the site refers to a persisted controller.
			eapControllerRepository.save(eapController);
			
			// parseInt throws NumberFormatException when the property is missing or not a number.
			// Bean creation then fails with the controller already saved but no site.
			int userSessionQuota = Integer.parseInt(env.getProperty("app.user-session-quota"));
			int voucherSessionQuota = Integer.parseInt(env.getProperty("app.voucher-session-quota"));
			Site site = new Site(env.getProperty("app.site-name"), eapController, userSessionQuota, voucherSessionQuota);
			siteRepository.save(site);
			String adminName = env.getProperty("app.admin.login");
			String adminEmail = env.getProperty("app.admin.email");
			Admin admin = new Admin(site, adminName, adminName, adminEmail);
			admin.setDoNotify(true);
			// Saved before the principals, because both are marked as validated by this admin.
			adminRepository.save(admin);
			// Only the hash of the test password is stored. The user gets the same session quota
			// that was given to the site.
			Principal principal = Principal.createUser(site, env.getProperty("app.testuser.username"), hashPassword(env.getProperty("app.testuser.password")), env.getProperty("app.testuser.full-name"), null, userSessionQuota);
			// validFrom is set in seconds while validatedAt is in milliseconds; keep each field's
			// unit when changing them.
			principal.setValidFrom(System.currentTimeMillis() / 1000);
			principal.setValidatedAt(System.currentTimeMillis());
			principal.setValidatedBy(admin);
			principalRepository.save(principal);
			// The voucher receives the site's voucher session quota rather than the user quota.
			Principal voucher = Principal.createVoucher(site, env.getProperty("app.testvoucher.key"), voucherSessionQuota);
			voucher.setValidatedAt(System.currentTimeMillis());
			voucher.setValidatedBy(admin);
			voucher.setValidUntil(28800);
			principalRepository.save(voucher);
		}
	}
	
	@Override
	public SiteRepository getSiteRepository() {
		return siteRepository;
	}

	@Override
	public EAPControllerRepository getEAPControllerRepository() {
		return eapControllerRepository;
	}

	@Override
	public AdminRepository getAdminRepository() {
		return adminRepository;
	}

	@Override
	public PrincipalRepository getPrincipalRepository() {
		return principalRepository;
	}

	@Override
	public NotificationRepository getNotificationRepository() {
		return notificationRepository;
	}

	@Override
	public DeviceRepository getDeviceRepository() {
		return deviceRepository;
	}

	@Override
	public WlanSessionRepository getWlanSessionRepository() {
		return wlanSessionRepository;
	}

	@Override
	public String hashPassword(String password) {
		// Each call delegates to the shared hasher.
		return passwordHashing.generateHash(password); 
	}
	
	@Override
	public boolean validatePassword(String password, String hashedPassword) {
		return passwordHashing.validatePassword(password, hashedPassword);
	}
}
