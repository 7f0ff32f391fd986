package com.renlelia.wlan_portal.backend.db;

import com.renlelia.wlan_portal.entities.Device;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

//Repository interface to access devices
public interface DeviceRepository extends JpaRepository<Device, Long> {
	/**
	 * accountType binds to principal.voucher: true selects vouchers and false selects regular
	 * users. loginName must match exactly, unlike the like filters in the other repositories.
	 */
	@Query("select count(d) from Device d where d.principal.site.id = ?1 and d.principal.voucher = ?2 and d.principal.loginName = ?3")
	int countFilteredByUser(long siteId, boolean accountType, String loginName);

	@Query("select count(d) from Device d where d.principal.site.id = ?1 and d.macAddress = ?2")
	int countFilteredByMac(long siteId, String mac);
	
	/**
	 * Parameters bind by their number, not by where they appear in the text: ?4 is mac, the fourth
	 * argument, even though it appears before ?2.
	 */
	@Query("select count(d) from Device d where d.principal.site.id = ?1 and d.macAddress = ?4 and d.principal.voucher = ?2 and d.principal.loginName = ?3")
	int countFilteredByUserAndMac(long siteId, boolean accountType, String loginName, String mac);

	@Query("select d from Device d where d.principal.site.id = ?1 and d.principal.voucher = ?2 and d.principal.loginName = ?3")
	List<Device> findFilteredByUser(Long siteId, boolean accountType, String loginName, Pageable pageable);

	@Query("select d from Device d where d.principal.site.id = ?1 and d.macAddress = ?2")
	List<Device> findFilteredByMac(Long siteId, String mac, Pageable pageable);
	
	/**
	 * Binds its arguments the same way as countFilteredByUserAndMac, with pageable added last.
	 */
	@Query("select d from Device d where d.principal.site.id = ?1 and d.macAddress = ?4 and d.principal.voucher = ?2 and d.principal.loginName = ?3")
	List<Device> findFilteredByUserAndMac(Long siteId, boolean accountType, String loginName, String mac, Pageable pageable);
	
	/**
	 * Derived from the method name by following device, principal, site and id. It returns every
	 * device of the site without paging.
	 */
	List<Device> findAllByPrincipalSiteId(long siteId);
}
