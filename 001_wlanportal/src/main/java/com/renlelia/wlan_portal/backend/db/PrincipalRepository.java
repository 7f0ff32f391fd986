/*
 * Finds the principals of a site, where the voucher flag tells vouchers apart from users. Lookups
 * work by exact login name or by a text search with matching count and page queries. It also
 * counts the principals that a given admin validated.
 */
package com.renlelia.wlan_portal.backend.db;

import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.Site;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

//Repository interface to access principals
public interface PrincipalRepository extends JpaRepository<Principal, Long> {

	/**
	 * The voucher flag is part of the lookup, so a voucher and a user with the same login name are
	 * found separately.
	 */
	Optional<Principal> findBySiteAndVoucherAndLoginName(Site site, boolean voucher, String loginName);
	
	// empty if no such voucher or user exists
	@Query("select p.id from Principal p where p.site.id = ?1 and p.voucher = ?2 and p.loginName = ?3")
	Optional<Long> findIdBySiteIdAndVoucherAndLoginName(long siteId, boolean voucher, String loginName);
	
	/**
	 * accountType binds to voucher. Login names match as a prefix and full names as a substring,
	 * so "jo" matches login "john" or the name "Major".
	 */
	@Query("select count(p) from Principal p where p.site.id = ?1 and p.voucher = ?2 and (p.loginName like ?3% or p.fullName like %?4%)")
	int countFiltered(long siteId, boolean accountType, String loginName, String fullName);
	
	@Query("select p from Principal p where p.site.id = ?1 and p.voucher = ?2 and (p.loginName like ?3% or p.fullName like %?4%)")
	List<Principal> findFiltered(long siteId, boolean accountType, String loginName, String fullName, Pageable pageable);

	/**
	 * Counts the principals of a site whose validatedBy is this admin, such as the seeded test
	 * user and test voucher.
	 */
	int countBySiteIdAndValidatedBy(long siteId, Admin validatedBy);	
}
