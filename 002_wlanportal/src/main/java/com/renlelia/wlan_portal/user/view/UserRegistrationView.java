/*
 * Shows a registration form for the site named in the current user's parameters and binds its
 * fields, with validators, to a UserRegistrationData bean. Each time the view is entered it
 * reloads the site and starts a fresh empty bean. The register button stays enabled only while the
 * binder reports no validation errors. On submit it creates a principal and a registration
 * notification through PortalManagement, then mails the site's registration recipients and, if an
 * address was given, the user. A mail failure is reported but does not stop the flow, and the
 * listener set by the owning screen is then told that registration succeeded.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.wlan_portal.PortalConfiguration;
import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.user.bean.UserRegistrationData;
import com.renlelia.wlan_portal.user.security.CurrentUser;
import com.renlelia.wlan_portal.user.security.UserParameters;
import com.renlelia.wlan_portal.util.DefaultPasswordValidator;
import com.renlelia.wlan_portal.util.OptionalValidator;
import com.renlelia.wlan_portal.util.PasswordHasher;
import com.renlelia.wlan_portal.util.PasswordValidator;
import com.renlelia.wlan_portal.util.URIHelper;
import com.renlelia.wlan_portal.util.UserLoginValidator;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.validator.EmailValidator;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class UserRegistrationView extends CommonUserView {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LoggerFactory.getLogger(UserRegistrationView.class);

	public static final String VIEW_NAME = "UserRegistrationView";
	private static final float INPUT_WIDTH = 15.f;

	/**
	 * Filled from the user parameters in enter and not editable.
	 */
	private TextField siteName;
	private TextField userName;
	private TextField fullName;
	private PasswordField password;
	private PasswordField passwordRepeat;
	private TextField email;
	private CheckBox acceptTermsOfUse;
	private Label errorLabel;
	private Button register;

	/**
	 * Replaced on each enter; the binder writes the form into it on submit.
	 */
	private UserRegistrationData userData;
	/**
	 * Set in enter; both the login validator's site lookup and saveRegistration read it, so the
	 * view must be entered before the form is used.
	 */
	private UserParameters param;
	/**
	 * Supplied by the owning screen and called after every completed registration, so it must be
	 * set before a submit.
	 */
	private RegistrationListener registrationListener;
	private Binder<UserRegistrationData> binder;

	@Autowired
	public UserRegistrationView(final PortalManagement portalManagement) {
		super(portalManagement);

		Component regForm = buildRegistrationForm(portalManagement);
		regForm.setStyleName("user-content");
		addComponent(regForm);
		setComponentAlignment(regForm, Alignment.MIDDLE_CENTER);
	}

	private Component buildRegistrationForm(final PortalManagement portalManagement) {
		FormLayout regForm = new FormLayout();
		regForm.addStyleName("login-form");
		regForm.setSizeUndefined();
		regForm.setMargin(false);

		regForm.addComponent(siteName = new TextField(Messages.getString("UserRegistrationView.site")));
		siteName.setWidth(INPUT_WIDTH, Unit.EM);
		siteName.setReadOnly(true);

		regForm.addComponent(userName = new TextField(Messages.getString("UserRegistrationView.login-name")));
		userName.setWidth(INPUT_WIDTH, Unit.EM);

		regForm.addComponent(fullName = new TextField(Messages.getString("UserRegistrationView.full-name")));
		fullName.setWidth(INPUT_WIDTH, Unit.EM);

		regForm.addComponent(password = new PasswordField(Messages.getString("UserRegistrationView.password")));
		password.setWidth(INPUT_WIDTH, Unit.EM);

		regForm.addComponent(passwordRepeat = new PasswordField(Messages.getString("UserRegistrationView.repeat-password")));
		passwordRepeat.setWidth(INPUT_WIDTH, Unit.EM);

		regForm.addComponent(email = new TextField(Messages.getString("UserRegistrationView.email")));
		email.setWidth(INPUT_WIDTH, Unit.EM);

		HorizontalLayout termsOfUse = new HorizontalLayout();
		termsOfUse.addComponent(acceptTermsOfUse = new CheckBox());
		acceptTermsOfUse.setValue(false);
		termsOfUse.setWidth(INPUT_WIDTH, Unit.EM);

		// The servlet context path is passed as a message argument and the text is rendered as
		// HTML.
		Label acceptText = new Label(Messages.getString("UserRegistrationView.accept-text", VaadinServlet.getCurrent().getServletContext().getContextPath()), ContentMode.HTML);
		acceptText.setSizeFull();
		termsOfUse.addComponent(acceptText);
		termsOfUse.setExpandRatio(acceptText, 1);

		regForm.addComponent(termsOfUse);
		
		regForm.addComponent(errorLabel = new Label(""));
		errorLabel.setWidth(INPUT_WIDTH, Unit.EM);

		CssLayout buttons = new CssLayout();
		buttons.setStyleName("buttons");
		regForm.addComponent(buttons);

		buttons.addComponent(register = new Button(Messages.getString("UserRegistrationView.register")));
		// Disabled on click so a second press cannot start another save; only the status listener
		// turns it back on.
		register.setDisableOnClick(true);
		// The lambda reads the param field at click time, so it uses the value set by the latest
		// enter.
		register.addClickListener(event -> saveRegistration(portalManagement, param));
		register.setClickShortcut(KeyCode.ENTER);
		// Starts disabled until the binder reports a status without errors.
		register.setEnabled(false);

		// binder
		PasswordHasher passwordHasher = new PasswordHasher(portalManagement, "");
		PasswordValidator passwordValidator = new DefaultPasswordValidator(Messages.getString("UserRegistrationView.password-hint"));
		// The site id is supplied lazily, so each check uses the param from the most recent enter.
		Validator<String> loginValidator = new UserLoginValidator(portalManagement, () -> param.getSiteId(), id -> (id == null));

		binder = new BeanValidationBinder<>(UserRegistrationData.class);
		binder.forField(userName).asRequired(Messages.getString("UserRegistrationView.input-required")).withValidator(loginValidator).bind("userName");
		binder.forField(fullName).asRequired(Messages.getString("UserRegistrationView.input-required")).bind("fullName");
		// The validator runs on the plain text before the converter turns it into the value stored
		// as pwHash, so the password rules check what the user typed.
		binder.forField(password).asRequired(Messages.getString("UserRegistrationView.input-required")).withValidator(passwordValidator).withConverter(passwordHasher).bind("pwHash");

		// Compares with the password field's current text; writeBeanIfValid reruns this check, so
		// a mismatch still blocks saving.
		binder.forField(passwordRepeat).asRequired(Messages.getString("UserRegistrationView.input-required")).withValidator((value, context) -> {
			if (value != null && value.equals(password.getValue())) {
				return ValidationResult.ok();
			}
			return ValidationResult.error(Messages.getString("UserRegistrationView.password-no-match"));
		})
				.bind("passwordRepeat");

		// An empty field is written to the bean as null, which is what makes sendRegistrationMails
		// skip the user mail.
		binder.forField(email).withValidator(OptionalValidator.with(new EmailValidator(Messages.getString("UserRegistrationView.email-invalid")))).withNullRepresentation("")
				.bind("email");

		// An unchecked box yields the must-accept error and keeps the button disabled.
		binder.forField(acceptTermsOfUse)
				.withValidator((value, context) -> {
					if (value) {
						return ValidationResult.ok();
					}
					return ValidationResult.error(Messages.getString("UserRegistrationView.must-accept"));
				})
				.bind("termsAccepted");

		binder.setStatusLabel(errorLabel);
		// Keeps the button's enabled state in step with the binder's validation status.
		binder.addStatusChangeListener(event -> register.setEnabled(!event.hasValidationErrors()));

		return regForm;
	}

	public void setRegistrationListener(RegistrationListener registrationListener) {
		this.registrationListener = registrationListener;
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		// The site and parameters are refreshed on every entry, and reading a new bean resets
		// every field, so earlier input is cleared.
		param = CurrentUser.getUserParameters();
		siteName.setValue(param.getSite());

		userData = new UserRegistrationData();
		binder.readBean(userData);
	}

	@Override
	public String getName() {
		return VIEW_NAME;
	}

	private void saveRegistration(final PortalManagement portalManagement, UserParameters param) {
		// Writes only when all validators pass; otherwise the bean stays untouched and the errors
		// show in errorLabel.
		if (!(binder.writeBeanIfValid(userData))) {
			return;
		}

		Site site = portalManagement.getSiteById(param.getSiteId());
		// Stores only the language part of the UI locale, e.g. "de" for a German locale, and takes
		// the session quota from the site.
		Principal principal = Principal.createUser(site, userData.getUserName(), userData.getPwHash(), userData.getFullName(), UI.getCurrent().getLocale().getLanguage(),
				site.getUserSessionQuota());
		principal.setEmail(userData.getEmail());
		RegistrationNotification registration = portalManagement.getRegistrationManager().create(principal);
		// A null result counts as failure: the user is told, no mail is sent and the listener is
		// not called.
		if (registration == null) {
			NotificationHelper.show(new Notification(Messages.getString("UserRegistrationView.registration-failed"), Notification.Type.HUMANIZED_MESSAGE));
			return;
		}

		// Mail errors are logged and shown, but the notification id is still stored and the
		// listener still fires, so the user moves on regardless.
		try {
			sendRegistrationMails(portalManagement, registration);
		} catch (Exception e) {
			LOG.error("could not send registration notifications", e);
			NotificationHelper.show(new Notification(Messages.getString("UserRegistrationView.send-failed"), Notification.Type.HUMANIZED_MESSAGE));
		}

		// Stored in the session's user parameters before the listener runs.
		param.setNotificationId(registration.getNotificationId());
		registrationListener.registrationSuccessful();
	}

	private void sendRegistrationMails(final PortalManagement portalManagement, RegistrationNotification registration) throws EmailException {
		List<Admin> administrators = portalManagement.findRegistrationRecipients(registration.getPrincipal().getSite());
		// An admin mail is built only when the site has at least one recipient, and all recipients
		// go on a single message.
		if (!(administrators.isEmpty())) {
			Email email = createAdminMail(administrators, registration);
			if (email != null) {
				portalManagement.sendMail(email);
			}
		}
		// A user mail is sent only when an address was entered.
		if (registration.getPrincipal().getEmail() != null) {
			Email email = createUserMail(registration);
			portalManagement.sendMail(email);
		}
	}

	private Email createUserMail(RegistrationNotification registration) throws EmailException {
		Email email = new SimpleEmail();
		Principal principal = registration.getPrincipal();
		email.addTo(principal.getEmail(), principal.getFullName());
		email.setSubject(Messages.getString("UserRegistrationView.registration-user-mail-subject", principal.getSite().getName()));
		email.setMsg(Messages.getString("UserRegistrationView.registration-mail-success", principal.getSite().getName(), principal.getFullName(), principal.getLoginName(),
				registration.getNotificationId()));
		return email;
	}

	private Email createAdminMail(Collection<Admin> administrators, RegistrationNotification registration) throws EmailException {
		Email email = new SimpleEmail();
		for (Admin admin : administrators) {
			email.addTo(admin.getEmail(), admin.getFullName());
		}
		Principal principal = registration.getPrincipal();
		// The subject is formatted with the JVM default locale, unlike the user mail, which passes
		// the site name to Messages.getString.
		email.setSubject(String.format(Locale.getDefault(), Messages.getString("UserRegistrationView.registration-admin-mail-subject"), principal.getSite().getName()));
		email.setMsg(Messages.getString("UserRegistrationView.registration-admin-mail-text", principal.getSite().getName(), principal.getLoginName(), principal.getFullName(),
				registrationLink(registration.getNotificationId())));

		return email;
	}

	private String registrationLink(String notificationId) {
		// Adds the admin base path to the current URI and puts the id in the fragment, e.g. id
		// abc123 ends in #!RegistrationInventory/abc123.
		return URIHelper.current().getURIBuilder().addPath(PortalConfiguration.ADMIN_BASE_URI).fragment("!RegistrationInventory/" + notificationId).build().toString();
	}

	/**
	 * Callback for a completed registration; UserMainScreen answers it by navigating to the
	 * confirmation view.
	 */
	public interface RegistrationListener {
		void registrationSuccessful();
	}
}
