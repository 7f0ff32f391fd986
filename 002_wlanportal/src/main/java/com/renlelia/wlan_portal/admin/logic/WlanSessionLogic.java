package com.renlelia.wlan_portal.admin.logic;

import com.renlelia.util.DateUtil;
import com.renlelia.wlan_portal.admin.model.WlanSessionDataProvider;
import com.renlelia.wlan_portal.admin.view.BaseCrudView;
import com.renlelia.wlan_portal.admin.view.WlanSessionView;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.entities.WlanSessionPK;
import com.renlelia.wlan_portal.service.WlanSessionFilter;

/**
 * CRUD logic for WLAN sessions, which use the composite key WlanSessionPK.
 */
public class WlanSessionLogic extends BaseCrudLogic<WlanSession, WlanSessionPK, WlanSessionFilter> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor.
	 * @param view the WLAN session CRUD view
	 * @param dataProvider the WLAN session data provider
	 */
	public WlanSessionLogic(BaseCrudView<WlanSession, WlanSessionPK, WlanSessionFilter> view, WlanSessionDataProvider dataProvider) {
		// Accepts any BaseCrudView, which is why terminate checks the view type.
		super(view, dataProvider);
	}

	/**
	 * Returns the full name of the specified entity.
	 * @param entity the entity for which to return the full name
	 * @return the full name of the specified entity
	 */
	@Override
	protected String nameOfEntity(WlanSession entity) {
		// The name combines the device MAC address and the login date. The session's device must
		// be non-null.
		return Messages.getString("WlanSessionLogic.session-name", //$NON-NLS-1$
						entity.getDevice().getMacAddress(),
						DateUtil.dateFrom(entity.getLoginTime()));
	}

	/**
	 * Terminates the WLAN session which corresponds to the specified entity.
	 * @param session the WLAN session to be terminated
	 */
	public void terminate(WlanSession session) {
		// With any other view type, terminate does nothing.
		if (view instanceof WlanSessionView) {
			((WlanSessionView) view).terminateSession(session);
		}
	}
}
