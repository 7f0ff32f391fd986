package com.renlelia.wlan_portal.admin.logic;

import com.renlelia.wlan_portal.admin.model.DeviceDataProvider;
import com.renlelia.wlan_portal.admin.view.DeviceView;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.service.DeviceFilter;

/**
 * CRUD logic for devices with Long keys and DeviceFilter filtering. isDeletable is not overridden,
 * so devices are never deletable here.
 */
public class DeviceLogic extends BaseCrudLogic<Device, Long, DeviceFilter> {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor.
	 * @param view the device CRUD view
	 * @param dataProvider the device data provider
	 */
	public DeviceLogic(DeviceView view, DeviceDataProvider dataProvider) {
		super(view, dataProvider);
	}

	/**
	 * Returns the MAC address of the specified entity.
	 * @param entity the entity for which to return the MAC address
	 * @return the MAC address of the specified entity
	 */
	@Override
	protected String nameOfEntity(Device entity) {
		// The MAC address serves as the display name in notifications and the delete question.
		return entity.getMacAddress();
	}
}
