/*
 * Stores sites; findByName returns an empty Optional when no site has the given name.
 */
package com.renlelia.wlan_portal.backend.db;

import com.renlelia.wlan_portal.entities.Site;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

//Repository interface to access site
public interface SiteRepository extends JpaRepository<Site, Long> {
	Optional<Site> findByName(String name);
}
