/*
 * Edits one pending registration notification and its principal through a bean validation binder,
 * with activate, refuse, save and cancel actions that delegate to RegistrationLogic. editEntity
 * loads a notification into the fields. The binder's status listener enables activate whenever the
 * fields validate, and enables save only when they also differ from the loaded bean. Save and
 * activate write the fields back into the held registration and stop if validation fails, while
 * refuse passes the registration on either way. The held registration decides whether the form is
 * active, and together with binder changes, whether it is dirty.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.logic.RegistrationLogic;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.renlelia.wlan_portal.util.DateTimeConverter;
import com.renlelia.wlan_portal.util.OptionalValidator;
import com.renlelia.wlan_portal.util.StringToShortConverter;
import com.renlelia.wlan_portal.util.TimestampConverter;
import com.renlelia.wlan_portal.util.UserLoginValidator;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.converter.StringToIntegerConverter;
import com.vaadin.data.converter.StringToLongConverter;
import com.vaadin.data.validator.EmailValidator;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.data.validator.LongRangeValidator;
import com.vaadin.data.validator.ShortRangeValidator;
import com.vaadin.shared.ui.datefield.DateTimeResolution;
import com.vaadin.ui.AbstractLocalDateTimeField;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateTimeField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.time.format.DateTimeFormatter;
import java.util.Objects;

public class RegistrationForm extends BaseCrudForm<RegistrationNotification, String, String> {
  private static final long serialVersionUID = 1L;

  private final TextField fullName;
  private final TextField loginName;
  private final TextField email;
  private final TextField notificationTime;
  private final CheckBox blocked;
  private final TextField maxDevices;
  private final AbstractLocalDateTimeField validFrom;
  private final AbstractLocalDateTimeField validUntil;
  private final TextField timeQuota;
  private final TextField sessionQuota;
  private final Button activate;
  private final Button cancel;
  private final Button refuse;
  private final Button save;

  private final Binder<RegistrationNotification> binder;
  /**
   * The notification being edited, or null when the form is idle. The button handlers write into
   * this object, and the login validator reads its principal id.
   */
  private RegistrationNotification registration;

  public RegistrationForm(RegistrationLogic viewLogic) {
    super(viewLogic, "registration-form");

    setWidthUndefined();
    addStyleName("product-form");
    addStyleName("product-form-wrapper");

    // One bundle pattern serves both date-time fields, matching their minute resolution.
    String dateFormat = Messages.getString("RegistrationForm.date-format-min");

    addComponent(fullName = new TextField(Messages.getString("RegistrationForm.full-name")));
    addComponent(loginName = new TextField(Messages.getString("RegistrationForm.login-name")));
    addComponent(email = new TextField(Messages.getString("RegistrationForm.email")));
    addComponent(
        notificationTime = new TextField(Messages.getString("RegistrationForm.registered-at")));
    // The registration time is shown for reference only and cannot be edited.
    notificationTime.setReadOnly(true);
    addComponent(blocked = new CheckBox(Messages.getString("RegistrationForm.blocked")));
    addComponent(maxDevices = new TextField(Messages.getString("RegistrationForm.max-devices")));
    addComponent(validFrom = new DateTimeField(Messages.getString("RegistrationForm.valid-from")));
    validFrom.setResolution(DateTimeResolution.MINUTE);
    validFrom.setDateFormat(dateFormat);
    addComponent(validUntil = new DateTimeField(Messages.getString("RegistrationForm.valid-until")));
    validUntil.setResolution(DateTimeResolution.MINUTE);
    validUntil.setDateFormat(dateFormat);
    addComponent(timeQuota = new TextField(Messages.getString("RegistrationForm.time-quota")));
    addComponent(sessionQuota = new TextField(Messages.getString("RegistrationForm.session-quota")));

    HorizontalLayout buttonArea = new HorizontalLayout();
    VerticalLayout buttonBar = new VerticalLayout();
    buttonBar.addComponent(activate = new Button(Messages.getString("RegistrationForm.activate")));
    buttonBar.addComponent(refuse = new Button(Messages.getString("RegistrationForm.refuse")));
    buttonArea.addComponent(buttonBar);
    buttonBar = new VerticalLayout();
    buttonBar.addComponent(save = new Button(Messages.getString("RegistrationForm.save")));
    buttonBar.addComponent(cancel = new Button(Messages.getString("RegistrationForm.cancel")));
    buttonArea.addComponent(buttonBar);
    addComponent(buttonArea);

    // The predicate accepts a null principal id or the id of this registration's own principal, so
    // keeping the current login name passes. It reads registration when validation runs, so a
    // registration must be loaded by then.
    UserLoginValidator loginValidator = new UserLoginValidator(viewLogic.getPortalManagement(),
        CurrentSite.getAdminSiteId(), (principalId) -> {
      return principalId == null || Objects.equals(principalId, registration.getPrincipal().getId());
    });

    StringToIntegerConverter stringToIntegerConverter = new StringToIntegerConverter(
        Messages.getString("RegistrationForm.integer-only"));
    StringToLongConverter stringToLongConverter = new StringToLongConverter(null,
        Messages.getString("RegistrationForm.integer-only"));
    DateTimeConverter dateTimeConverter = new DateTimeConverter();

    binder = new BeanValidationBinder<>(RegistrationNotification.class);
    binder.forField(fullName)
        .asRequired(Messages.getString("RegistrationForm.input-required")).bind("principal.fullName");
    binder.forField(loginName).asRequired(Messages.getString("RegistrationForm.input-required"))
        .withValidator(loginValidator).bind("principal.loginName");
    binder.forField(email).withValidator(
        OptionalValidator.with(new EmailValidator(Messages.getString("RegistrationForm.no-valid-email"))))
        .withNullRepresentation("")
        .bind("principal.email");
    // The factor 1000L matches notificationTime being kept in seconds; the registration grid also
    // multiplies it by 1000 before display.
    binder.forField(notificationTime).withConverter(new TimestampConverter(1000L,
        DateTimeFormatter.ofPattern(Messages.getString("RegistrationForm.date-format-sec"))))
        .bind("notificationTime");
    binder.forField(blocked).bind("principal.blocked");
    // Empty text maps to null before conversion, so the field may be left blank. A typed value
    // must convert to a short from 1 to Short.MAX_VALUE, so 0 or 40000 is rejected.
    binder.forField(maxDevices)
        .withNullRepresentation("")
        .withConverter(new StringToShortConverter(Messages.getString("RegistrationForm.integer-only")))
        .withValidator(new ShortRangeValidator(Messages.getString("RegistrationForm.positive-only"), (short) 1,
            Short.MAX_VALUE))
        .bind("principal.maxDevices");
    binder.forField(validFrom).withConverter(dateTimeConverter).bind("principal.validFrom");
    binder.forField(validUntil).withConverter(dateTimeConverter).bind("principal.validUntil");
    // As with maxDevices, blank means null, while any entry must be a long of at least 1.
    binder.forField(timeQuota)
        .withNullRepresentation("")
        .withConverter(stringToLongConverter)
        .withValidator(
            new LongRangeValidator(Messages.getString("RegistrationForm.positive-only"), 1l, Long.MAX_VALUE))
        .bind("principal.timeQuota");
    // Unlike the other quotas this one is required, and an entered value must be an int of at
    // least 1.
    binder.forField(sessionQuota)
        .asRequired(Messages.getString("RegistrationForm.input-required"))
        .withConverter(stringToIntegerConverter)
        .withValidator(new IntegerRangeValidator(Messages.getString("RegistrationForm.positive-only"), 1,
            Integer.MAX_VALUE))
        .bind("principal.sessionQuota");

    // Runs on each binder status change. With errors, both activate and save are disabled. Without
    // errors, activate is enabled, and save only if hasChanges reports edits against the loaded
    // bean.
    binder.addStatusChangeListener(event -> {
      boolean valid = !event.hasValidationErrors();
      boolean modified = binder.hasChanges();
      activate.setEnabled(valid);
      save.setEnabled(valid && modified);
    });

    cancel.addClickListener(
        event -> cancel());

    save.addClickListener(
        event -> {
          // writeBeanIfValid copies the fields into registration only when all validators pass and
          // returns false otherwise, so nothing is saved on invalid input.
          if (binder.writeBeanIfValid(registration)) {
            viewLogic.saveEntity(registration);
          }
        });

    activate.addClickListener(
        event -> {
          if (binder.writeBeanIfValid(registration)) {
            viewLogic.activateRegistration(registration);
          }
        });

    refuse.addClickListener(
        event -> {
          // The result is ignored: valid edits are written first, but the refusal proceeds even
          // when a field fails validation.
          binder.writeBeanIfValid(registration);
          viewLogic.refuseRegistration(registration);
        });
  }

  @Override
  public void editEntity(RegistrationNotification reg) {
    // A null entity only drops the held registration; the binder keeps the last values it read.
    if (reg == null) {
      registration = null;
    } else if (registration == null || !reg.equals(registration)) {
      registration = reg;
      binder.readBean(reg);

      fullName.focus();

      scrollToTop();
    }
  }

  @Override
  public void cancel() {
    // Clearing registration first makes isActive and isDirty report false before the logic is told
    // to cancel.
    registration = null;
    viewLogic.cancelEntity();
  }

  @Override
  public boolean isActive() {
    return registration != null;
  }

  @Override
  public boolean isDirty() {
    // Dirty requires both a loaded registration and pending binder edits.
    return (registration != null && binder.hasChanges());
  }

}
