/*
 * Lists registration notifications in a grid, newest first, with a text filter above it, and opens
 * a RegistrationForm for the selected row. Activation and refusal go through the registration data
 * provider. A mail to the user is sent only when that call succeeds. Failed updates and failed
 * mails are reported with notifications. Deleting a registration always throws.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.logic.RegistrationLogic;
import com.renlelia.wlan_portal.admin.model.RegistrationDataProvider;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.view.DateHelper;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.renderers.DateRenderer;

import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class RegistrationView extends TextFilteredView<RegistrationNotification, String> {

  private static final long serialVersionUID = 1L;
  private static final Logger LOG = LoggerFactory.getLogger(RegistrationView.class);

  public static final String VIEW_NAME = "RegistrationInventory";

  @Autowired
  private DateHelper dateHelper;

  @Autowired
  public RegistrationView(RegistrationDataProvider dataProvider) {
    super(dataProvider);
  }

  @Override
  protected void onSelectionChanged(RegistrationNotification oldValue,
      RegistrationNotification value) {
    // Each selection change loads the chosen registration into the form.
    editEntity(value);
  }

  @Override
  protected RegistrationForm createForm() {
    return new RegistrationForm((RegistrationLogic)viewLogic);
  }

  @Override
  protected RegistrationGrid createGrid() {
    return new RegistrationGrid(dateHelper.dateFormat());
  }

  @Override
  protected RegistrationLogic createLogic() {
    return new RegistrationLogic(this, (RegistrationDataProvider)dataProvider);
  }

  @Override
  protected HorizontalLayout createTopBar() {
    // A placeholder from the bundle is supplied to the text filter built by TextFilteredView.
    Component filter = createFilter(Messages.getString("RegistrationView.filter-hint"));

    HorizontalLayout topLayout = new HorizontalLayout();
    topLayout.setWidth("100%");

    topLayout.addComponent(filter);
    topLayout.setComponentAlignment(filter, Alignment.MIDDLE_LEFT);
    topLayout.setExpandRatio(filter, 1);

    topLayout.setStyleName("top-bar");
    return topLayout;
  }

  @Override
  public String getName() {
    return VIEW_NAME;
  }

  private static final class RegistrationGrid extends BaseCrudView.DataGrid<RegistrationNotification> {
    private static final long serialVersionUID = 1L;

    public RegistrationGrid(DateFormat dateFormat) {
      setSizeFull();
      final DateRenderer dateRenderer = new DateRenderer(dateFormat);

      addColumn(item -> item
          .getPrincipal().getFullName())
          .setSortable(true).setSortProperty("principal.fullName").setCaption(Messages.getString("RegistrationView.full-name"));
      addColumn(item -> item
          .getPrincipal().getLoginName())
          .setSortable(true).setSortProperty("principal.loginName").setCaption(Messages.getString("RegistrationView.login-name"));
      // notification time is stored in seconds
      Grid.Column<RegistrationNotification, Date> tsColumn = addColumn(
          item -> new Date(
              item.getNotificationTime() * 1000l),
          dateRenderer);
      // Sorting uses the stored seconds property, which gives the same order as the millisecond
      // dates shown; for example, a stored 1,600,000,000 is displayed as new
      // Date(1,600,000,000,000).
      tsColumn.setSortable(true).setSortProperty("notificationTime").setCaption(Messages.getString("RegistrationView.registered-at"));

      // The default order is newest registration first.
      sort(tsColumn, SortDirection.DESCENDING);
    }
  }

  @Override
  public void deleteEntity(RegistrationNotification entity) {
    // Registrations are handled by activating or refusing them, so this delete action always
    // throws.
    throw new UnsupportedOperationException(Messages.getString("RegistrationView.cannot-delete-registration"));
  }

  private Email createUserMail(RegistrationNotification registration,
      boolean activated) {
    Principal principal = registration.getPrincipal();
    final String mailAddr = principal.getEmail();
    // With no address, no mail is built and null is returned, as also happens when SimpleEmail
    // rejects a value.
    if (mailAddr == null || mailAddr.isEmpty()) {
      return null;
    }
    try {
      final Email email = new SimpleEmail();
      email.addTo(principal.getEmail(), principal.getFullName());
      email.setSubject(
          Messages.getString("RegistrationView.user-mail-subject", principal.getSite().getName()));
      // The body is the user text followed by one of two parts: the activated text with site name,
      // login name and notification id, or the refused text with site name and id. The greeting
      // sits inside the ternary's second operand, so it is appended only to the refused text.
      email.setMsg(
          Messages.getString("RegistrationView.user-mail-text", principal.getFullName()) + (activated
              ? Messages.getString("RegistrationView.activated", principal.getSite().getName(),
                  principal.getLoginName(), registration.getNotificationId())
              : Messages.getString("RegistrationView.refused", principal.getSite().getName(),
                  registration.getNotificationId()) + Messages.getString("RegistrationView.greeting")));
      return email;
    } catch (EmailException e) {
      LOG.error("Failed to create mail", e);
      return null;
    }
  }

  public void activateRegistration(RegistrationNotification registration) {
    // The mail is built before the provider call, so it uses the registration's values as passed
    // in.
    Email email = createUserMail(registration, true);
    // Mail is sent only after a successful activation, and a failed send is reported separately
    // from a failed activation.
    if (((RegistrationDataProvider)dataProvider).activateRegistration(registration)) {
      if (!dataProvider.sendMail(email)) {
        NotificationHelper.show(new Notification(Messages.getString("RegistrationView.sendmail-failed")));
      }
    } else {
      showSaveNotification(Messages.getString("RegistrationView.activation-failed"));
    }
  }

  public void refuseRegistration(RegistrationNotification registration) {
    Email email = createUserMail(registration, false);
    // Same sequence as activation: refuse, send mail on success, otherwise report the refusal
    // failure.
    if (((RegistrationDataProvider)dataProvider).refuseRegistration(registration)) {
      if (!dataProvider.sendMail(email)) {
        NotificationHelper.show(new Notification(Messages.getString("RegistrationView.sendmail-failed")));
      }
    } else {
      showSaveNotification(Messages.getString("RegistrationView.refuse-failed"));
    }
  }

}
