package com.renlelia.wlan_portal.backend.db;

import com.renlelia.wlan_portal.entities.EAPController;

import org.springframework.data.jpa.repository.JpaRepository;

//Repository interface to access EAP controller
public interface EAPControllerRepository extends JpaRepository<EAPController, Long> {

}
