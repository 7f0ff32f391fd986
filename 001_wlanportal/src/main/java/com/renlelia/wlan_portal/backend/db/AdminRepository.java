/*
 * Looks up the admins of a site, either exactly by login name ignoring case or by notification
 * flag, or through a text search. The search's count and page queries share one filter, so a pager
 * can learn the total before fetching a page.
 */
package com.renlelia.wlan_portal.backend.db;

import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.entities.Site;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

//Repository interface to access admins
public interface AdminRepository extends JpaRepository<Admin, Long> {
	List<Admin> findBySite(Site site);
	List<Admin> findBySiteAndLoginNameIgnoreCase(Site site, String loginName);
	/**
	 * doNotify true selects admins flagged for notification, as the default admin seeded by
	 * DbDataService is.
	 */
	List<Admin> findBySiteAndDoNotify(Site site, boolean doNotify);
	
	/**
	 * Login names match from the start and full names anywhere, and a row counts if either
	 * matches: loginName "ad" finds "admin", and fullName "ill" finds "Bill".
	 */
	@Query("select count(a) from Admin a where a.site.id = ?1 and (a.loginName like ?2% or a.fullName like %?3%)")
	int countFiltered(Long id, String loginName, String fullName);
	
	/**
	 * Uses the same condition as countFiltered, so the total and the pages agree; pageable sets
	 * offset, size and order.
	 */
	@Query("select a from Admin a where a.site.id = ?1 and (a.loginName like ?2% or a.fullName like %?3%)")
	List<Admin> findFiltered(Long id, String loginName, String fullName, Pageable pageable);
	
	List<Admin> findBySiteIdAndLoginNameIgnoreCase(long siteId, String loginName);


}
