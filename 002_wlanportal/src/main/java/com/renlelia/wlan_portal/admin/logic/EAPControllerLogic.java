/*
 * UI-scoped helper for editing EAP controllers: it loads the site the admin is working on and
 * saves controller changes through the data service's repositories.
 */
package com.renlelia.wlan_portal.admin.logic;

import com.renlelia.wlan_portal.backend.DataService;
import com.renlelia.wlan_portal.entities.EAPController;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class EAPControllerLogic {

	@Autowired
	private DataService dataService;

	/**
	 * The constructor.
	 */
	public EAPControllerLogic() {
	}

	public Site getCurrentSite() {
		// getOne returns a lazy reference, so an unknown site id fails only on first access.
		return dataService.getSiteRepository().getOne(CurrentSite.getAdminSiteId());
	}

	public void saveController(EAPController currentController) {
		dataService.getEAPControllerRepository().save(currentController);
	}
}
