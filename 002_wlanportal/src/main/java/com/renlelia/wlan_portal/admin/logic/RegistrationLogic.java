package com.renlelia.wlan_portal.admin.logic;

import com.renlelia.wlan_portal.admin.model.RegistrationDataProvider;
import com.renlelia.wlan_portal.admin.view.RegistrationView;
import com.renlelia.wlan_portal.entities.RegistrationNotification;

/**
 * Registrations use String keys and a String filter.
 */
public class RegistrationLogic extends BaseCrudLogic<RegistrationNotification, String, String> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor.
	 * @param view the registration CRUD view
	 * @param dataProvider the registration data provider
	 */
	public RegistrationLogic(RegistrationView view, RegistrationDataProvider dataProvider) {
		super(view, dataProvider);
	}

	/**
	 * Returns the full name of the specified registration.
	 * @param entity the registration for which to return the full name
	 * @return the full name of the specified registration
	 */
	@Override
	protected String nameOfEntity(RegistrationNotification entity) {
		// The entity's principal must be non-null; its login name is used as the display name.
		return Messages.getString("RegistrationLogic.reg-name", entity.getPrincipal().getLoginName()); //$NON-NLS-1$
	}

	/**
	 * Cancels the current entity editing and clears the selection.
	 */
	@Override
	public void cancelEntity() {
		// The selection is cleared after the base class has reset the fragment and closed the
		// editor.
		super.cancelEntity();
		view.clearSelection();
	}

	/**
	 * Saves the specified registration and clears the selection.
	 * @param entity the registration to be saved
	 */
	@Override
	public void saveEntity(RegistrationNotification entity) {
		super.saveEntity(entity);
		view.clearSelection();
	}

	/**
	 * Activates the specified registration notification.
	 * @param registration the registration notification to be accepted
	 */
	public void activateRegistration(RegistrationNotification registration) {
		// The name is computed before the view activates the registration. Unlike save and delete,
		// this clears the selection instead of closing the editor. The cast below holds because
		// the constructor accepts only a RegistrationView.
		view.showSaveNotification(Messages.getString("RegistrationLogic.activated", nameOfEntity(registration))); //$NON-NLS-1$
		view.clearSelection();
		((RegistrationView) view).activateRegistration(registration);
		setFragmentParameter(null);
	}

	/**
	 * Refuses the specified registration notification.
	 * @param registration the registration notification to be refused
	 */
	public void refuseRegistration(RegistrationNotification registration) {
		// Same order as activation: notify, clear the selection, hand over to the view, then reset
		// the fragment.
		view.showSaveNotification(Messages.getString("RegistrationLogic.refused", nameOfEntity(registration))); //$NON-NLS-1$
		view.clearSelection();
		((RegistrationView) view).refuseRegistration(registration);
		setFragmentParameter(null);
	}
}
