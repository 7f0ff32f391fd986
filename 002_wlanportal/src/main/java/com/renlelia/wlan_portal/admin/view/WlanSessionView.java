/*
 * Builds an admin screen listing WLAN sessions in a sortable grid, with a top bar of four filter
 * combo boxes and a terminate button. Each filter box's value-change listener pushes its selection
 * into the session data provider as an owner, MAC or active-only filter. Switching the type box
 * between users and vouchers reloads the owner box's items and clears its selection. The terminate
 * button is enabled only while the selected session has no logout time, and a click hands the
 * selected row to the view logic. Entering the view clears the provider's filters and resets the
 * boxes to their defaults.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.util.DateUtil;
import com.renlelia.wlan_portal.admin.logic.WlanSessionLogic;
import com.renlelia.wlan_portal.admin.model.WlanSessionDataProvider;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.entities.WlanSessionPK;
import com.renlelia.wlan_portal.service.WlanSessionFilter;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.renlelia.wlan_portal.view.DateHelper;
import com.renlelia.wlan_portal.view.TextHelper;
import com.vaadin.data.provider.Query;
import com.vaadin.data.provider.QuerySortOrder;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.renderers.DateRenderer;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.Pair;

@SpringComponent
@UIScope
public class WlanSessionView extends BaseCrudView<WlanSession, WlanSessionPK, WlanSessionFilter> {
	private static final long serialVersionUID = 1L;
	
	public static final String VIEW_NAME = "WlanSessionInventory";
	
	@Autowired
	private DateHelper dateHelper;
	
	private Button terminateButton;
	
	private ComboBox<Boolean> type;
	private ComboBox<Principal> principals;
	private ComboBox<Device> devices;
	private ComboBox<Boolean> activeOnly;
	
	public WlanSessionView(WlanSessionDataProvider dataProvider) {
		super(dataProvider);
	}
	
	@Override
	protected void onSelectionChanged(WlanSession oldValue, WlanSession newValue) {
		// A session can be terminated only while its logout time is null; an emptied selection
		// arrives as null and disables the button.
		terminateButton.setEnabled(newValue != null && newValue.getLogoutTime() == null);
	}
	
	@Override
	protected HorizontalLayout createTopBar() {
		// The combo box fields that enter and the listeners use are assigned inside this call, so
		// they stay null until the top bar has been built.
		Component filter = createFilter(null);
		terminateButton = new Button(Messages.getString("WlanSessionView.terminate"));
		terminateButton.addStyleName("primary");
		terminateButton.setIcon(VaadinIcons.STOP);
		// Starts disabled because nothing is selected yet; onSelectionChanged turns it on for an
		// open session.
		terminateButton.setEnabled(false);
		terminateButton.addClickListener(click ->
				((WlanSessionLogic)viewLogic).terminate(grid.getSelectedRow()));
		HorizontalLayout topLayout = new HorizontalLayout();
		topLayout.setWidth("100%");
		topLayout.addComponent(filter);
		topLayout.setComponentAlignment(filter, Alignment.MIDDLE_LEFT);
		topLayout.addComponent(terminateButton);
		// An expand ratio of 1 gives the filter all spare width, so the button sits at the right
		// edge.
		topLayout.setExpandRatio(filter, 1);
		topLayout.setStyleName("top-bar");
		return topLayout;
	}	
	
	@Override
	protected Component createFilter(String filterHint) {
		type = new ComboBox<>(Messages.getString("DeviceView.type"));
		type.setEmptySelectionAllowed(false);
		type.setTextInputAllowed(false);
		// false is captioned as user and true as voucher, and the same boolean is passed to
		// getPrincipals as voucherOnly.
		type.setItemCaptionGenerator((item) -> Messages.getString(item ? "DeviceView.voucher" : "DeviceView.user"));
		type.setItems(false, true);			
		principals = new ComboBox<>(Messages.getString("DeviceView.user"));
		principals.setEmptySelectionAllowed(true);
		principals.setItemCaptionGenerator((item) -> item.getLoginName());			
		devices = new ComboBox<>(Messages.getString("DeviceView.mac-address"));
		devices.setEmptySelectionAllowed(true);
		devices.setItemCaptionGenerator((item) -> item.getMacAddress());	
		// Devices are loaded once, when the filter is built, and enter does not reload them.
		devices.setItems(getDevices());
		activeOnly = new ComboBox<>(Messages.getString("WlanSessionView.active-only"));
		activeOnly.setEmptySelectionAllowed(false);
		activeOnly.setTextInputAllowed(false);
		activeOnly.setItemCaptionGenerator((item) -> TextHelper.yesno(item));
		activeOnly.setItems(false, true);
		// The listener below is attached after this call, so this initial value does not reach
		// setActiveOnlyFilter.
		activeOnly.setValue(false);
		// switching between users and vouchers reloads the owner list
		type.addValueChangeListener((event) -> {
			principals.setCaption(Messages.getString(event.getValue() ? "DeviceView.voucher" : "DeviceView.user"));
			// Nulling the owner before the items change fires the principals listener with null,
			// so the owner filter is cleared rather than left on an owner of the other type.
			principals.setValue(null);
			principals.setItems(getPrincipals(event.getValue()));
		});
		principals.addValueChangeListener((event) -> {
			Principal p = event.getValue();
			if (p != null) {
				((WlanSessionDataProvider)dataProvider).setOwnerFilter(p.isVoucher(), p.getLoginName());
			} else {
				((WlanSessionDataProvider)dataProvider).clearOwnerFilter();
			}
		});
		devices.addValueChangeListener((event) -> {
			Device d = event.getValue();
			((WlanSessionDataProvider)dataProvider).setMacFilter(d != null ? d.getMacAddress() : null);
		});
		activeOnly.addValueChangeListener((event) -> {
			((WlanSessionDataProvider)dataProvider).setActiveOnlyFilter(event.getValue());
		});
		// The type listener is already attached, so changing from null to false fires it once and
		// fills the owner box with users.
		type.setValue(false);
		HorizontalLayout filter = new HorizontalLayout();
		filter.setWidth("100%");
		filter.addComponent(type);
		filter.addComponent(principals);
		filter.addComponent(devices);
		filter.addComponent(activeOnly);
		return filter;
	}
	
	private Collection<Principal> getPrincipals(boolean voucherOnly) {
		// Owners are listed in ascending order of login name.
		QuerySortOrder qso = new QuerySortOrder("loginName", SortDirection.ASCENDING);
		List<QuerySortOrder> sortOrders = Collections.singletonList(qso);
		// Fetches all matching principals of the admin site in one query (offset 0, limit
		// Integer.MAX_VALUE), filtered by a pair of the voucher flag and an empty string.
		return dataProvider.getPortalManagement().getPrincipalManager()
				.fetch(new Query<>(0, Integer.MAX_VALUE, sortOrders, null, null),
						CurrentSite.getAdminSiteId(), Pair.of(voucherOnly, ""));
	}
	
	private Collection<Device> getDevices() {
		List<Device> result = dataProvider.getPortalManagement().getAllDevices(CurrentSite.getAdminSiteId());
		// Sorts the returned list in place by MAC address, in plain string order.
		result.sort((d1, d2) -> d1.getMacAddress().compareTo(d2.getMacAddress()));
		return result;
	}
	
	@Override
	public String getName() {
		return VIEW_NAME;
	}

	@Override
	protected WlanSessionLogic createLogic() {
		return new WlanSessionLogic(this, (WlanSessionDataProvider)dataProvider);
	}

	@Override
	protected WlanSessionGrid createGrid() {
		return new WlanSessionGrid(dateHelper.dateFormat());
	}
	
	public void terminateSession(WlanSession session) {
		// Only a false result from the provider produces a notification; a successful termination
		// shows nothing here.
		if (!((WlanSessionDataProvider)dataProvider).terminateSession(session)) {
			showSaveNotification(Messages.getString("WlanSessionView.terminate-failed"));
		}
	}
	
	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		super.enter(event);	
		((WlanSessionDataProvider)dataProvider).clearFilters();
		type.setValue(false);
		principals.clear();
		devices.clear();
		activeOnly.setValue(false);
	}
	
	private static final class WlanSessionGrid extends BaseCrudView.DataGrid<WlanSession> {
		private static final long serialVersionUID = 1L;
		
		public WlanSessionGrid(DateFormat dateFormat) {
			setSizeFull();
			Grid.Column<WlanSession, String> macColumn = addColumn((session) -> session.getId().getDevice().getMacAddress());
			// Sorting by MAC adds login time descending as a second order, so each device's newest
			// sessions come first.
			macColumn.setSortable(true)
				.setSortProperty("id.device.macAddress")
				.setSortOrderProvider((direction) -> 
						Stream.of(new QuerySortOrder("id.device.macAddress", direction),
								new QuerySortOrder("id.loginTime", SortDirection.DESCENDING)))
				.setCaption(Messages.getString("WlanSessionView.mac-address"));
			// Sorting by principal uses the same tie-breaker: newest login first within each login
			// name.
			addColumn((session) -> session.getId().getDevice().getPrincipal().getLoginName())
					.setSortable(true)
					.setSortOrderProvider(
							(direction) -> Stream.of(new QuerySortOrder("id.device.principal.loginName", direction),
									new QuerySortOrder("id.loginTime", SortDirection.DESCENDING)))
					.setCaption(Messages.getString("WlanSessionView.principal"));
			// DateUtil.dateFrom converts the stored time into the Date that DateRenderer formats
			// with the view's date format.
			addColumn((session) -> DateUtil.dateFrom(session.getId().getLoginTime()), 
					new DateRenderer(dateFormat))
					.setCaption(Messages.getString("WlanSessionView.login"));
			addColumn((session) -> DateUtil.dateFrom(session.getLogoutTime()), 
					new DateRenderer(dateFormat))
					.setCaption(Messages.getString("WlanSessionView.logout"));
			addColumn((session) -> session.getDeviceIP()
					).setCaption(Messages.getString("WlanSessionView.ip"));
			// The grid opens sorted by MAC ascending, which through the column's order provider
			// also puts newest logins first.
			sort(macColumn, SortDirection.ASCENDING);
		}
	}
}
