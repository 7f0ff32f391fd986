/*
 * Edits one Principal in a Vaadin form by binding its fields through a UserWrapper, which adds a
 * password value and a flag that records whether the password field was touched. editEntity loads
 * a principal into the binder and fills the two read-only validation fields by hand. The save
 * button writes the binder back, copies the password into the principal's hash only when the flag
 * is set, and passes the principal to UserLogic.saveEntity. The save button is enabled only while
 * the binder reports no validation errors and has unsaved changes. The current field is shared
 * state: null means no entity is open, and both the login validator and the password listener read
 * it.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.logic.UserLogic;
import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.renlelia.wlan_portal.util.DateTimeConverter;
import com.renlelia.wlan_portal.util.DefaultPasswordValidator;
import com.renlelia.wlan_portal.util.OptionalValidator;
import com.renlelia.wlan_portal.util.PasswordHasher;
import com.renlelia.wlan_portal.util.PasswordValidator;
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
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;

import java.time.format.DateTimeFormatter;
import java.util.Objects;

//-------------------------------------------------------------------------------------------------
public class UserForm extends BaseCrudForm<Principal, Long, String>
{
	private static final long serialVersionUID = 1L;

	private final TextField                                 fullName;
	private final TextField                                 loginName;
	private final PasswordField                             password;
	private final TextField                                 email;
	private final CheckBox                                  blocked;
	private final TextField                                 maxDevices;
	private final AbstractLocalDateTimeField                validFrom;
	private final AbstractLocalDateTimeField                validUntil;
	private final TextField                                 timeQuota;
	private final TextField                                 sessionQuota;
	private final TextField                                 validatedBy;
	private final TextField                                 validatedAt;
	private final Button                                    cancel;
	private final Button                                    save;
	private final Binder<UserWrapper>                       binder;
	private final TimestampConverter                        timestampConverter;

	/**
	 * Wrapper for the principal being edited, or null when the form is closed; isActive and
	 * isDirty test it, and cancel resets it.
	 */
	private UserWrapper                                     current;

	//---------------------------------------------------------------------------------------------
	public static final class UserWrapper
	{
		private final Principal user;
		private String  password;
		private boolean passwordChanged;

		//-----------------------------------------------------------------------------------------
		private UserWrapper(Principal u)
		{
			user = u;
			// Starts with a non-empty value instead of the principal's stored hash; that hash
			// stays untouched unless passwordChanged becomes true.
			password = "x";
			passwordChanged = false;
		}

		//-----------------------------------------------------------------------------------------
		public String getPassword()
		{
			return password;
		}

		//-----------------------------------------------------------------------------------------
		public void setPassword(String pw)
		{
			password = pw;
		}

		//-----------------------------------------------------------------------------------------
		public boolean isPasswordChanged()
		{
			return passwordChanged;
		}

		//-----------------------------------------------------------------------------------------
		public void setPasswordChanged(boolean b)
		{
			passwordChanged = b;
		}

		//-----------------------------------------------------------------------------------------
		public Principal getUser()
		{
			return user;
		}
	}

	//---------------------------------------------------------------------------------------------
	public UserForm(UserLogic logic)
	{
		super(logic, "user-form");
		setWidthUndefined();
		addStyleName("product-form");
		addStyleName("product-form-wrapper");

		// Minute-resolution pattern for the two date-time pickers; the read-only validated-at text
		// uses the separate seconds pattern through timestampConverter.
		String dateFrmt = Messages.getString("UserForm.date-format-min");
		timestampConverter = new TimestampConverter(DateTimeFormatter.ofPattern(Messages.getString("UserForm.date-format-sec")));
		addComponent(fullName = new TextField(Messages.getString("UserForm.full-name")));
		addComponent(loginName = new TextField(Messages.getString("UserForm.login-name")));
		addComponent(password = new PasswordField(Messages.getString("UserForm.password")));
		addComponent(email = new TextField(Messages.getString("UserForm.email")));
		addComponent(blocked = new CheckBox(Messages.getString("UserForm.blocked")));
		addComponent(maxDevices = new TextField(Messages.getString("UserForm.max-devices")));
		addComponent(validFrom = new DateTimeField(Messages.getString("UserForm.valid-from")));
		validFrom.setResolution(DateTimeResolution.MINUTE);
		validFrom.setDateFormat(dateFrmt);
		addComponent(validUntil = new DateTimeField(Messages.getString("UserForm.valid-until")));
		validUntil.setResolution(DateTimeResolution.MINUTE);
		validUntil.setDateFormat(dateFrmt);
		addComponent(timeQuota = new TextField(Messages.getString("UserForm.time-quota")));
		addComponent(sessionQuota = new TextField(Messages.getString("UserForm.session-quota")));
		addComponent(validatedBy = new TextField(Messages.getString("UserForm.validated-by")));
		// validatedBy and validatedAt are not bound to the binder; editEntity fills them directly,
		// so they never count as binder changes.
		validatedBy.setReadOnly(true);
		addComponent(validatedAt = new TextField(Messages.getString("UserForm.validated-at")));
		validatedAt.setReadOnly(true);

		// button area
		HorizontalLayout buttons = new HorizontalLayout();
		buttons.addComponent(save = new Button(Messages.getString("UserForm.save")));
		buttons.addComponent(cancel = new Button(Messages.getString("UserForm.cancel")));
		addComponent(buttons);

		// validators and converters
		UserLoginValidator loginValidator = new UserLoginValidator(logic.getPortalManagement(),
		        CurrentSite.getAdminSiteId(), principalId ->
		{ return principalId == null || Objects.equals(principalId, current.getUser().getId()); });
		PasswordHasher pwHasher = new PasswordHasher(logic.getPortalManagement(), "Ab1.Ab1.");
		PasswordValidator pwValidator = new DefaultPasswordValidator(Messages.getString("UserForm.password-rule"));
		StringToIntegerConverter intConverter = new StringToIntegerConverter(Messages.getString("UserForm.empty-or-integer"));
		// Passing null as the empty value makes an empty time-quota field convert to null rather
		// than to a number.
		StringToLongConverter longConverter = new StringToLongConverter(null, Messages.getString("UserForm.empty-or-integer"));
		DateTimeConverter dtConverter = new DateTimeConverter();

		binder = new BeanValidationBinder<UserWrapper>(UserWrapper.class);
		binder.forField(fullName).asRequired(Messages.getString("UserForm.input-required"))
		                .bind("user.fullName");
		// The predicate given to the login validator returns true for a null id or for the edited
		// principal's own id; it reads current when validation runs, not when the validator is
		// created.
		binder.forField(loginName).asRequired(Messages.getString("UserForm.input-required"))
		                .withValidator(loginValidator)
		                .bind("user.loginName");
		// Order matters: the required check and the password rule see the typed text, and only
		// then does pwHasher convert it, so the value written into UserWrapper.password is
		// pwHasher's output.
		binder.forField(password).asRequired(Messages.getString("UserForm.input-required"))
		                .withValidator(pwValidator)
		                .withConverter(pwHasher)
		                .bind("password");
		binder.forField(email).withValidator(OptionalValidator.with(
		                new EmailValidator(Messages.getString("UserForm.no-valid-email")))).withNullRepresentation("")
		                .bind("user.email");
		binder.forField(blocked).bind("user.blocked");
		// The empty string maps to null before conversion; a typed "0" converts to short 0 and
		// then fails the 1..32767 range with the positive-only message.
		binder.forField(maxDevices).withNullRepresentation("").withConverter(
		                new StringToShortConverter(Messages.getString("UserForm.integer-only"))).withValidator(
		                new ShortRangeValidator(Messages.getString("UserForm.positive-only"), (short)1,
		                                Short.MAX_VALUE)).bind("user.maxDevices");
		binder.forField(validFrom).withConverter(dtConverter).bind("user.validFrom");
		binder.forField(validUntil).withConverter(dtConverter).bind("user.validUntil");
		// Example: "" becomes null through longConverter, "5" becomes 5L and passes, and "0" fails
		// the range of 1 to Long.MAX_VALUE.
		binder.forField(timeQuota).withNullRepresentation("")
		                .withConverter(longConverter).withValidator(
		                                new LongRangeValidator(Messages.getString("UserForm.positive-only"), 1L, Long.MAX_VALUE))
		                .bind("user.timeQuota");
		// Being required, an empty session quota is rejected before the integer converter runs;
		// "0" converts but fails the range check.
		binder.forField(sessionQuota).asRequired(Messages.getString("UserForm.input-required"))
		                .withConverter(intConverter).withValidator(new IntegerRangeValidator(
		                                Messages.getString("UserForm.positive-only"), 1, Integer.MAX_VALUE))
		                .bind("user.sessionQuota");

		// enable/disable save button while editing
		binder.addStatusChangeListener(e ->
		{
			// Example: right after editEntity's readBean, hasChanges is false, so save stays
			// disabled until a field is edited, and it stays disabled while any bound field has an
			// error.
			boolean valid = !e.hasValidationErrors();
			boolean changed = binder.hasChanges();
			save.setEnabled(valid && changed);
		        });
		password.addValueChangeListener(e ->
		{
			// Any value change sets the flag, including the one readBean causes while loading;
			// editEntity therefore clears the flag afterward.
			if(current != null)
				current.setPasswordChanged(true);
		        });

		// perform button actions
		cancel.addClickListener(e -> cancel());
		save.addClickListener(e ->
		{
			// The principal is persisted only when every binding validated and was written into
			// current.
			if(writeBeanIfValid())
				logic.saveEntity(current.getUser());
		        });
	}

	//---------------------------------------------------------------------------------------------
	private boolean writeBeanIfValid()
	{
		// If any binding fails, the binder writes nothing, so a partly invalid form leaves both
		// wrapper and principal unchanged.
		if(!binder.writeBeanIfValid(current))
			return false;
		// Without an edit, the principal keeps its existing hash; when edited,
		// current.getPassword() holds the value pwHasher produced.
		if(current.isPasswordChanged())
			current.getUser().setPwHash(current.getPassword());
		return true;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void editEntity(Principal u)
	{
		// A null entity only clears the editing state; the fields keep whatever they last
		// displayed.
		if(u == null)
		{
			current = null;
		}
		else if(current == null || !u.equals(current.getUser()))
		{
			// A new wrapper is built only for a different principal; selecting the same one again,
			// compared by equals, keeps the unsaved edits in the fields.
			current = new UserWrapper(u);
			binder.readBean(current);
			// Formatted with the seconds pattern and set directly, outside the binder.
			validatedAt.setValue(timestampConverter.convertToPresentation(u.getValidatedAt(), null));
			Admin admin = u.getValidatedBy();
			if(admin != null)
				validatedBy.setValue(admin.getFullName());
			else
				validatedBy.setValue("");
			// This must follow readBean: current is assigned before readBean, so the value-change
			// listener may already have set the flag on the new wrapper while the password field
			// loaded.
			current.setPasswordChanged(false);
			fullName.focus();
			scrollToTop();
		}
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void cancel()
	{
		// Cleared before notifying the logic, so isActive already reports false during
		// cancelEntity.
		current = null;
		viewLogic.cancelEntity();
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public boolean isActive()
	{
		return current != null;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public boolean isDirty()
	{
		// Dirty only when an entity is open and the binder holds unwritten edits; the two unbound
		// validation fields never affect this.
		return current != null && binder.hasChanges();
	}
}
