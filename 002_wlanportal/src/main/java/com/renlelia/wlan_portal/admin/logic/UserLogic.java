package com.renlelia.wlan_portal.admin.logic;

import com.renlelia.wlan_portal.admin.model.UserDataProvider;
import com.renlelia.wlan_portal.admin.view.UserView;
import com.renlelia.wlan_portal.entities.Principal;

/**
 * CRUD logic for principals, which are either vouchers or regular users.
 */
public class UserLogic extends BaseCrudLogic<Principal, Long, String> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor.
	 * @param view the user CRUD view
	 * @param dataProvider the principal data provider
	 */
	public UserLogic(UserView view, UserDataProvider dataProvider) {
		super(view, dataProvider);
	}

	/**
	 * Returns the short name of the specified principal.
	 * @param principal the principal for which to return the short name
	 * @return the short name of the specified principal
	 */
	@Override
	protected String nameOfEntity(Principal principal) {
		// The voucher flag picks the message key, so vouchers and users are named differently.
		return Messages.getString(principal.isVoucher() ? "UserLogic.voucher" : "UserLogic.user", principal.getLoginName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Activates the specified principal.
	 * @param principal the principal to be activated
	 */
	public void activatePrincipal(Principal principal) {
		// The cast below holds because the constructor accepts only a UserView. The editor is
		// closed before the view activates the principal.
		view.showSaveNotification(Messages.getString("UserLogic.activated", nameOfEntity(principal))); //$NON-NLS-1$
		view.editEntity(null);
		((UserView) view).activatePrincipal(principal);
		setFragmentParameter(null);
	}

	/**
	 * Refuses the specified principal.
	 * @param principal the principal to be refused
	 */
	public void refusePrincipal(Principal principal) {
		// Same order as activation: notify, close the editor, hand over to the view, then reset
		// the fragment.
		view.showSaveNotification(Messages.getString("UserLogic.refused", nameOfEntity(principal))); //$NON-NLS-1$
		view.editEntity(null);
		((UserView) view).refusePrincipal(principal);
		setFragmentParameter(null);
	}

	/**
	 * Returns true if the specified principal can be deleted.
	 * @param principal the principal to be checked
	 * @return true if the specified principal can be deleted
	 */
	@Override
	public boolean isDeletable(Principal principal) {
		// A null principal means nothing is selected and is never deletable.
		if (principal == null) {
			return false;
		}
		return getPortalManagement().getUserManager().isDeletable(principal);
	}
}
