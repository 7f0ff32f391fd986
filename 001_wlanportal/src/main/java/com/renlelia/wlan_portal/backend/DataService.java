/*
 * Gives callers one access point to every repository the backend uses, plus password hashing. A
 * password is stored as the string hashPassword returns, and a later login is checked by passing
 * that stored string to validatePassword.
 */
package com.renlelia.wlan_portal.backend;

import com.renlelia.wlan_portal.backend.db.AdminRepository;
import com.renlelia.wlan_portal.backend.db.DeviceRepository;
import com.renlelia.wlan_portal.backend.db.EAPControllerRepository;
import com.renlelia.wlan_portal.backend.db.NotificationRepository;
import com.renlelia.wlan_portal.backend.db.PrincipalRepository;
import com.renlelia.wlan_portal.backend.db.SiteRepository;
import com.renlelia.wlan_portal.backend.db.WlanSessionRepository;

//Interface to provide access to repository interfaces
public interface DataService {
	public SiteRepository getSiteRepository();
	public EAPControllerRepository getEAPControllerRepository();
	public AdminRepository getAdminRepository();
	public PrincipalRepository getPrincipalRepository();
	public NotificationRepository getNotificationRepository();
	public DeviceRepository getDeviceRepository();
	public WlanSessionRepository getWlanSessionRepository();
	
	/**
	 * The returned string is what validatePassword takes as its hashedPassword argument.
	 */
	public String hashPassword(String password);
	public boolean validatePassword(String password, String hashedPassword);
}
