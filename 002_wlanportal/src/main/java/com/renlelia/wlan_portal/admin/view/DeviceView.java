/*
 * Shows the devices of the current admin site in a sortable grid under a filter bar of three combo
 * boxes, and passes each filter choice straight to the DeviceDataProvider. The inherited init
 * builds the top bar, and with it the filter, before the logic and the grid, and runs only on the
 * first enter, after Spring has injected dateHelper. Picking an owner type reloads the owner list.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.util.DateUtil;
import com.renlelia.wlan_portal.admin.logic.DeviceLogic;
import com.renlelia.wlan_portal.admin.model.DeviceDataProvider;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.service.DeviceFilter;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.renlelia.wlan_portal.view.DateHelper;
import com.renlelia.wlan_portal.view.TextHelper;
import com.vaadin.data.provider.Query;
import com.vaadin.data.provider.QuerySortOrder;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.renderers.DateRenderer;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.Pair;

@SpringComponent
@UIScope
public class DeviceView extends BaseCrudView<Device, Long, DeviceFilter> {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "DeviceInventory"; //$NON-NLS-1$

	/**
	 * Field-injected, so it is set only after the constructor returns; it is read in createGrid,
	 * which runs from init on first entry and not from the constructor.
	 */
	@Autowired
	private DateHelper dateHelper;
	
	/**
	 * The provider is held in the base CommonDataProvider field, which is why the listeners and
	 * createLogic cast it back to DeviceDataProvider.
	 */
	public DeviceView(final DeviceDataProvider dataProvider) {
		super(dataProvider);
	}

	@Override
	protected HorizontalLayout createTopBar() {
		final Component filter = createFilter(null);

		final HorizontalLayout topLayout = new HorizontalLayout();
		topLayout.setWidth("100%"); //$NON-NLS-1$
		topLayout.addComponent(filter);
		topLayout.setComponentAlignment(filter, Alignment.MIDDLE_LEFT);
		topLayout.setExpandRatio(filter, 1f);
		topLayout.setStyleName("top-bar"); //$NON-NLS-1$
		return topLayout;
	}

	@Override
	protected Component createFilter(String filterHint) {
		// Owner type selector: false is captioned as user and true as voucher. Empty selection is
		// switched off, so its listener unboxes the chosen Boolean without a null check.
		final ComboBox<Boolean> type = new ComboBox<>(Messages.getString("DeviceView.type")); //$NON-NLS-1$
		type.setEmptySelectionAllowed(false);
		type.setTextInputAllowed(false);
		type.setItemCaptionGenerator((Boolean item) -> {
			return Messages.getString(item?"DeviceView.voucher":"DeviceView.user"); //$NON-NLS-1$ //$NON-NLS-2$
		});
		type.setItems(false, true);

		final ComboBox<Principal> principals = new ComboBox<>(Messages.getString("DeviceView.user")); //$NON-NLS-1$
		principals.setEmptySelectionAllowed(true);
		principals.setItemCaptionGenerator((Principal p) -> p.getLoginName());

		final ComboBox<Device> devices = new ComboBox<>(Messages.getString("DeviceView.mac-address")); //$NON-NLS-1$
		devices.setEmptySelectionAllowed(true);
		devices.setItemCaptionGenerator((Device d) -> d.getMacAddress());
		// The MAC list is fetched once, when the filter is built, and is not reloaded when the
		// type or owner changes.
		devices.setItems(getDevices());
		
		// Clears the chosen owner before replacing the items, then loads the principals of the new
		// type; for example true loads the vouchers sorted by login name.
		type.addValueChangeListener((event) -> {
			principals.setCaption(Messages.getString(event.getValue()?"DeviceView.voucher":"DeviceView.user")); //$NON-NLS-1$ //$NON-NLS-2$
			principals.setValue(null);
			principals.setItems(getPrincipals(event.getValue()));
		});

		// Hands the owner's voucher flag and login name to the provider, or drops the owner filter
		// when the selection is cleared.
		principals.addValueChangeListener((event) -> {
			Principal principal = event.getValue();
			if (principal != null) {
				((DeviceDataProvider) dataProvider).setOwnerFilter(principal.isVoucher(), principal.getLoginName());
			}
			else {
				((DeviceDataProvider) dataProvider).clearOwnerFilter();
			}
		});

		devices.addValueChangeListener((event) -> {
			Device device = event.getValue();
			((DeviceDataProvider) dataProvider).setMacFilter((device != null)? device.getMacAddress(): null);
		});

		// Set after the listeners are registered, so the change from null to false fires the type
		// listener and fills the owner box with the non-voucher principals.
		type.setValue(false);

		final HorizontalLayout filter = new HorizontalLayout();
		filter.setWidth("100%"); //$NON-NLS-1$
		filter.addComponent(type);
		filter.addComponent(principals);
		filter.addComponent(devices);
		return filter;
	}

	private Collection<Principal> getPrincipals(boolean voucher) {
		// Fetches every principal of the given kind for the admin site with offset 0 and limit
		// Integer.MAX_VALUE.
		QuerySortOrder qso = new QuerySortOrder("loginName", SortDirection.ASCENDING); //$NON-NLS-1$
		List<QuerySortOrder> sortOrders = Collections.singletonList(qso);
		return dataProvider.getPortalManagement().getPrincipalManager().fetch(
				new Query<Principal, String>(0, Integer.MAX_VALUE, sortOrders, null, null), 
				CurrentSite.getAdminSiteId(), 
				Pair.of(voucher, "")); //$NON-NLS-1$
	}
	
	private Collection<Device> getDevices() {
		List<Device> result = dataProvider.getPortalManagement().getAllDevices(CurrentSite.getAdminSiteId());
		// Sorts the list returned by getAllDevices in place, by String order of the MAC address.
		result.sort((d1, d2) -> d1.getMacAddress().compareTo(d2.getMacAddress()));
		return result;
	}

	@Override
	public String getName() {
		return VIEW_NAME;
	}

	@Override
	protected DeviceLogic createLogic() {
		return new DeviceLogic(this, (DeviceDataProvider) dataProvider);
	}
	
	@Override
	protected DeviceGrid createGrid() {
		return new DeviceGrid(dateHelper.dateFormat());
	}

	private static final class DeviceGrid extends DataGrid<Device> {

		private static final long serialVersionUID = 1L;

		public DeviceGrid(DateFormat dateFormat) {
			setSizeFull();

			DateRenderer dateRenderer = new DateRenderer(dateFormat);

			// Each sortable column carries a property path that a sort request hands to the data
			// provider; the active column sets none.
			Column<Device, String> macColumn = addColumn(device -> device.getMacAddress());
			macColumn.setSortable(true).setSortProperty("macAddress").setCaption(Messages.getString("DeviceView.mac-address")); //$NON-NLS-1$ //$NON-NLS-2$
			
			addColumn(device -> device.getPrincipal().getLoginName()).
			setSortable(true).setSortProperty("principal.loginName").setCaption(Messages.getString("DeviceView.owner")); //$NON-NLS-1$ //$NON-NLS-2$
			
			addColumn(device -> TextHelper.yesno(device.isActive())).setCaption(Messages.getString("DeviceView.active")); //$NON-NLS-1$
			// DateUtil.dateFrom turns the last login value into the Date that DateRenderer formats
			// with the injected date format.
			addColumn(device -> DateUtil.dateFrom(device.getLastLogin()), dateRenderer).
			setSortable(true).setSortProperty("lastLogin").setCaption(Messages.getString("DeviceView.last-login")); //$NON-NLS-1$ //$NON-NLS-2$
			
			// The grid starts sorted by MAC address ascending, the same order as the MAC filter
			// list.
			sort(macColumn, SortDirection.ASCENDING);
		}
	}
}
