package com.renlelia.wlan_portal.admin.logic;

import com.renlelia.wlan_portal.admin.model.AdminDataProvider;
import com.renlelia.wlan_portal.admin.view.BaseCrudView;
import com.renlelia.wlan_portal.entities.Admin;

/**
 * CRUD logic for Admin entities with Long keys and a String filter.
 */
public class AdminLogic extends BaseCrudLogic<Admin, Long, String> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor.
	 * @param view the admin CRUD view
	 * @param dataProvider the admin data provider
	 */
	public AdminLogic(BaseCrudView<Admin, Long, String> view, AdminDataProvider dataProvider) {
		super(view, dataProvider);
	}

	/**
	 * Returns the full name of the specified entity.
	 * @param admin the entity for which to return the full name
	 * @return the full name of the specified entity
	 */
	@Override
	protected String nameOfEntity(Admin admin) {
		// The full name appears in the save, delete and delete-question messages.
		return admin.getFullName();
	}

	/**
	 * Returns true if the specified admin can be deleted.
	 * @param admin the admin to be checked
	 * @return true if the specified admin can be deleted
	 */
	@Override
	public boolean isDeletable(Admin admin) {
		// A null admin means nothing is selected and is never deletable.
		if (admin == null) {
			return false;
		}
		// The admin manager decides whether this particular admin may be deleted.
		return getPortalManagement().getAdminManager().isDeletable(admin);
	}
}
