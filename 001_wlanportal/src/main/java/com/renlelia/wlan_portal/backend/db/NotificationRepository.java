/*
 * Stores registration notifications keyed by a String. They can be found by principal, by
 * notification id, or by a site-scoped text search. That search is split into count and page
 * queries with identical filters.
 */
package com.renlelia.wlan_portal.backend.db;

import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.RegistrationNotification;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

//Repository interface to access registration notifications
public interface NotificationRepository extends JpaRepository<RegistrationNotification, String> {
	/**
	 * Returns an Optional, so at most one notification per principal is expected; with several
	 * matches, Spring Data throws instead of choosing one.
	 */
	Optional<RegistrationNotification> findByPrincipal(Principal principal);
	
	/**
	 * A row matches if its notification id or login name starts with the given text, or if its
	 * full name contains it anywhere.
	 */
	@Query("select reg from RegistrationNotification reg where reg.principal.site.id = ?1 and (reg.notificationId like ?2% or reg.principal.loginName like ?3% or reg.principal.fullName like %?4%)")
	List<RegistrationNotification> findFiltered(long siteId, String notificationId, String loginName, String fullName, Pageable pageable);

	/**
	 * Same condition as findFiltered, so the count equals the number of rows across all pages.
	 */
	@Query("select count(reg) from RegistrationNotification reg where reg.principal.site.id = ?1 and (reg.notificationId like ?2% or reg.principal.loginName like ?3% or reg.principal.fullName like %?4%)")
	int countFiltered(long siteId, String notificationId, String loginName, String fullName);
	
	Optional<RegistrationNotification> findByNotificationId(String notificationId);
}
