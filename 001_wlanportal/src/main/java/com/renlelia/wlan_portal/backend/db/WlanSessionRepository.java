package com.renlelia.wlan_portal.backend.db;

import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.entities.WlanSessionPK;

import java.util.List;
import java.util.stream.Stream;

import javax.persistence.LockModeType;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

//Repository interface to access WlanSessions
public interface WlanSessionRepository extends JpaRepository<WlanSession, WlanSessionPK> {
	List<WlanSession> findByIdDevicePrincipalSiteIdAndGuestId(long siteId, String guestId);
	
	/**
	 * Sets the logout time on every still-open session of the device; as a modifying query it
	 * needs a running transaction.
	 */
	@Modifying
	@Query("update WlanSession s set s.logoutTime = ?2 where s.id.device.id = ?1 and s.logoutTime is null")
	// returns the number of changed rows
	int closeOpenSessionsOf(long deviceId, long logoutTime);
	
	/**
	 * Each closed session adds logout minus login time, in the unit those times use. Example:
	 * login 100 and logout 160 add 60. Null when there is no closed session.
	 */
	@Query("select sum(s.logoutTime - s.id.loginTime) from WlanSession s where s.logoutTime is not null and s.id.device.principal = :principal")
	Long totalClosedSessionTime(Principal principal);
	
	/**
	 * Open sessions are measured up to refTime, which must use the same unit as loginTime.
	 * Example: refTime 500 and login 420 add 80. Null when there is no open session.
	 */
	@Query("select sum(:refTime - s.id.loginTime) from WlanSession s where s.logoutTime is null and s.id.device.principal = :principal")
	Long totalOpenSessionTime(Principal principal, long refTime);
	
	//Derived queries
	int countByIdDeviceIdAndLogoutTimeIsNull(long deviceId);
	
	//This method must be called within a transaction
	@Lock(LockModeType.PESSIMISTIC_WRITE)
	@Query("select s from WlanSession s where s.logoutTime is null")
	Stream<WlanSession> findOpenSessions();
	
	//Queries for filtering
	@Query("select count(s) from WlanSession s where s.id.device.principal.site.id = ?1 and s.id.device.principal.voucher = ?2 and s.id.device.principal.loginName = ?3 and (?4 = false or s.logoutTime is null)")
	int countFilteredByUser(Long siteId, boolean accountType, String loginName, boolean showOpenOnly);

	@Query("select count(s) from WlanSession s where s.id.device.principal.site.id = ?1 and s.id.device.macAddress = ?2 and (?3 = false or s.logoutTime is null)")
	int countFilteredByMac(Long siteId, String mac, boolean showOpenOnly);

	/**
	 * The IP filters ignore open or closed state.
	 */
	@Query("select count(s) from WlanSession s where s.id.device.principal.site.id = ?1 and s.deviceIP = ?2")
	int countFilteredByIP(Long siteId, String ip);
	
	@Query("select count(s) from WlanSession s where s.id.device.principal.site.id = ?1 and s.id.device.principal.voucher = ?2 and s.id.device.principal.loginName = ?3 and s.id.device.macAddress = ?4 and (?5 = false or s.logoutTime is null)")
	int countFilteredByUserAndMac(Long siteId, boolean accountType, String loginName, String mac, boolean showOpenOnly);

	@Query("select s from WlanSession s where s.id.device.principal.site.id = ?1 and s.id.device.principal.voucher = ?2 and s.id.device.principal.loginName = ?3 and (?4 = false or s.logoutTime is null)")
	List<WlanSession> findFilteredByUser(Long siteId, boolean accountType, String loginName, boolean showOpenOnly, Pageable pageable);

	@Query("select s from WlanSession s where s.id.device.principal.site.id = ?1 and s.id.device.macAddress = ?2 and (?3 = false or s.logoutTime is null)")
	List<WlanSession> findFilteredByMac(Long siteId, String mac, boolean showOpenOnly, Pageable pageable);
	
	@Query("select s from WlanSession s where s.id.device.principal.site.id = ?1 and s.deviceIP = ?2")
	List<WlanSession> findFilteredByIP(Long siteId, String ip, Pageable pageable);
	
	@Query("select s from WlanSession s where s.id.device.principal.site.id = ?1 and s.id.device.principal.voucher = ?2 and s.id.device.principal.loginName = ?3 and s.id.device.macAddress = ?4 and (?5 = false or s.logoutTime is null)")
	List<WlanSession> findFilteredByUserAndMac(Long siteId, boolean accountType, String loginName, String mac, boolean showOpenOnly, Pageable pageable);
	
	//Open sessions by device IP
	@Query("select s from WlanSession s where s.deviceIP = ?1 and s.logoutTime is null")
	List<WlanSession> findActiveByIp(String deviceIP);
}
