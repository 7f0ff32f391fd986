/*
 * Shows WLAN sessions in a grid, one row per session, with the device MAC address, the principal's
 * login name, and the login and logout times, and narrows the rows with an IP text filter. Each
 * value typed into the filter field is passed to the session data provider. Entering the view
 * clears all provider filters and empties the field. The grid starts sorted by MAC ascending.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.util.DateUtil;
import com.renlelia.wlan_portal.admin.logic.WlanSessionLogic;
import com.renlelia.wlan_portal.admin.model.WlanSessionDataProvider;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.entities.WlanSessionPK;
import com.renlelia.wlan_portal.service.WlanSessionFilter;
import com.renlelia.wlan_portal.view.DateHelper;
import com.vaadin.data.provider.QuerySortOrder;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.renderers.DateRenderer;

import java.text.DateFormat;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Shows the inventory of WLAN sessions with their device MAC addresses, filterable by IP address.
 */
@SpringComponent
@UIScope
public class IPAddressView
    extends BaseCrudView<WlanSession, WlanSessionPK, WlanSessionFilter> {

  private static final long serialVersionUID = 1L;

  public static final String VIEW_NAME = "IPInventory";

  @Autowired
  private DateHelper dateHelper;

  /**
   * Assigned by createFilter and dereferenced in enter(), so the filter must be built before the
   * view is entered.
   */
  private TextField ip;

  public IPAddressView(WlanSessionDataProvider dataProvider) {
    super(dataProvider);
  }

  @Override
  protected HorizontalLayout createTopBar() {
    // This class's createFilter ignores the hint argument and takes its placeholder from the
    // message bundle, so null is passed.
    Component filter = createFilter(null);

    HorizontalLayout topLayout = new HorizontalLayout();
    topLayout.setWidth("100%");

    topLayout.addComponent(filter);
    topLayout.setComponentAlignment(filter, Alignment.MIDDLE_LEFT);
    // Expand ratio 1 lets the filter take all spare width of the full-width top bar.
    topLayout.setExpandRatio(filter, 1);

    topLayout.setStyleName("top-bar");
    return topLayout;
  }

  @Override
  protected Component createFilter(String filterHint) {
    HorizontalLayout filter = new HorizontalLayout();

    ip = new TextField();
    ip.setPlaceholder(Messages.getString("IPAddressView.ip-filter-hint"));
    // Every value change replaces the provider's IP filter. The cast relies on the constructor
    // having been given a WlanSessionDataProvider.
    ip.addValueChangeListener(
        event -> ((WlanSessionDataProvider)dataProvider).setIPFilter(event.getValue()));

    filter.setWidth("100%");
    filter.addComponent(ip);

    return filter;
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
  protected IPGrid createGrid() {
    return new IPGrid(dateHelper.dateFormat());
  }

  @Override
  public void enter(ViewChangeListener.ViewChangeEvent event) {
    super.enter(event);
    ((WlanSessionDataProvider)dataProvider).clearFilters();
    ip.setValue("");
  }

  private static final class IPGrid extends BaseCrudView.DataGrid<WlanSession> {
    private static final long serialVersionUID = 1L;

    public IPGrid(DateFormat dateFormat) {
      setSizeFull();
      Grid.Column<WlanSession, String> macColumn = addColumn(
          item -> item.getId().getDevice()
          .getMacAddress());
      // Rows with the same MAC fall back to login time descending, so for two sessions of one
      // device the newest login is listed first.
      macColumn.setSortable(true).setSortProperty("id.device.macAddress")
          .setSortOrderProvider(
              direction -> Stream.of(new QuerySortOrder("id.device.macAddress", direction),
                  new QuerySortOrder("id.loginTime", SortDirection.DESCENDING))).setCaption(Messages.getString("WlanSessionView.mac-address"));
      // Same tie-break as the MAC column: equal login names are ordered newest login first.
      addColumn(
          item -> item.getId().getDevice()
          .getPrincipal().getLoginName())
          .setSortable(true).setSortOrderProvider(
              direction -> Stream.of(new QuerySortOrder("id.device.principal.loginName", direction),
                  new QuerySortOrder("id.loginTime", SortDirection.DESCENDING))).setCaption(Messages.getString("WlanSessionView.principal"));
      // DateRenderer formats java.util.Date values, so session timestamps pass through
      // DateUtil.dateFrom before rendering with the shared format.
      addColumn(
          item -> DateUtil.dateFrom(
              item.getId().getLoginTime()),
          new DateRenderer(dateFormat)).setCaption(Messages.getString("WlanSessionView.login"));
      addColumn(
          item -> DateUtil.dateFrom(item.getLogoutTime()),
          new DateRenderer(dateFormat)).setCaption(Messages.getString("WlanSessionView.logout"));
      // The initial order is MAC ascending, which through the sort order provider also orders each
      // MAC's sessions by newest login.
      sort(macColumn, SortDirection.ASCENDING);
    }
  }

}
