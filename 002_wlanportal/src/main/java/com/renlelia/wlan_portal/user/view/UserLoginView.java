/*
 * Lets a guest sign in to the WLAN with an account or a voucher. enter must run before any click:
 * it takes the current user parameters, shows the site and resets the form to a new UserLoginData
 * bean. A click on login writes the form into that bean and runs signIn, whose checks return the
 * first error message or null. On success it notifies the LoginListener set from outside. Login
 * stays disabled until the parameters are complete, a listener is set and the binder reports no
 * validation errors.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.vaadin.ui.CheckBoxEx;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.user.bean.UserLoginData;
import com.renlelia.wlan_portal.user.security.CurrentUser;
import com.renlelia.wlan_portal.user.security.UserParameters;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class UserLoginView extends CommonUserView {
    private static final long serialVersionUID = 1L;

    public static final String VIEW_NAME = "UserLoginView";

    /**
     * Called only after signIn has succeeded; whoever sets it decides where the user goes next.
     */
    public interface LoginListener extends Serializable {
        void loginSuccessful();
    }

    private static final int INPUT_WIDTH = 15;

    private TextField siteName;
    private CheckBoxEx cbVoucher;
    private TextField username;
    private PasswordField password;
    private Button login;
    private Button register;

    private UserLoginData loginData;
    private Binder<UserLoginData> binder;
    private UserParameters param;

    private LoginListener loginListener;

    @Autowired
    public UserLoginView(final PortalManagement portalManagement) {
        super(portalManagement);

        final Component loginForm = buildLoginForm();
        loginForm.setStyleName("user-content");
        addComponent(loginForm);
        setComponentAlignment(loginForm, Alignment.MIDDLE_CENTER);
    }

    private Component buildLoginForm() {
        final FormLayout loginForm = new FormLayout();
        loginForm.setSizeUndefined();
        loginForm.setMargin(false);

        loginForm.addComponent(siteName = new TextField(Messages.getString("UserLoginView.site")));
        siteName.setWidth(INPUT_WIDTH, Sizeable.Unit.EM);
        siteName.setReadOnly(true);

        cbVoucher = new CheckBoxEx(Messages.getString("UserLoginView.voucher"));
        loginForm.addComponent(cbVoucher);
        cbVoucher.setValue(false);
        // Vouchers need no password, so ticking the box disables the password field and relabels
        // the name field as voucher id.
        cbVoucher.addValueChangeListener(event -> {
            final boolean voucher = event.getValue();
            password.setEnabled(!voucher);
            username.setCaption(
                    voucher ? Messages.getString("UserLoginView.voucher-id") : Messages.getString("UserLoginView.username"));
        });

        loginForm.addComponent(username = new TextField(Messages.getString("UserLoginView.username")));
        username.setWidth(INPUT_WIDTH, Sizeable.Unit.EM);

        loginForm.addComponent(password = new PasswordField(Messages.getString("UserLoginView.password")));
        password.setWidth(INPUT_WIDTH, Sizeable.Unit.EM);
        password.setDescription(Messages.getString("UserLoginView.write-anything"));

        final CssLayout buttons = new CssLayout();
        buttons.setStyleName("buttons");
        loginForm.addComponent(buttons);

        buttons.addComponent(login = new Button(Messages.getString("UserLoginView.login")));
        // Starts disabled; the binder status listener below is what enables it.
        login.setEnabled(false);
        login.setDisableOnClick(true);

        binder = new BeanValidationBinder<>(UserLoginData.class);
        // Bound by property name, so these strings must match the UserLoginData properties.
        binder.forField(cbVoucher).bind("voucher");
        binder.forField(username).asRequired(Messages.getString("UserLoginView.input-required"))
                .bind("username");
        binder.forField(password).bind("password");
        binder.addStatusChangeListener(event -> login
                .setEnabled(param.isComplete() && loginListener != null && !event.hasValidationErrors()));
        // Disable-on-click blocks a second submit while doLogin runs; the finally enables the
        // button again after every attempt, whether it succeeds, fails or throws.
        login.addClickListener(e -> {
            try {
                doLogin();
            } finally {
                login.setEnabled(true);
            }
        });
        login.setClickShortcut(KeyCode.ENTER);
        login.addStyleName(ValoTheme.BUTTON_FRIENDLY);

        buttons.addComponent(register = new Button(Messages.getString("UserLoginView.register")));
        register.addStyleName(ValoTheme.BUTTON_LINK);
        register.addClickListener(click -> UI.getCurrent().getNavigator()
                .navigateTo(UserRegistrationView.VIEW_NAME));

        return loginForm;
    }

    private void doLogin() {
        // Only a valid form is written into loginData and checked; a null result from signIn means
        // success.
        final String errorMessage = binder.writeBeanIfValid(loginData) ? signIn()
                : Messages.getString("UserLoginView.invalid-input");
        if (errorMessage == null) {
            loginListener.loginSuccessful();
        } else {
            NotificationHelper.show(new Notification(Messages.getString("UserLoginView.login-failed"), errorMessage,
                    Notification.Type.HUMANIZED_MESSAGE));
            // Focus goes back to the name field so the user can correct the input.
            username.focus();
        }
    }

    /**
     * Runs its checks in a fixed order and returns the first failure as a translated message, or
     * null once the controller has accepted the sign-in. Times from the parameters and the
     * principal are multiplied by 1000, so all comparisons are in milliseconds.
     */
    private String signIn() {
        final Site site = portalManagement.getSiteById(param.getSiteId());
        // Stored before any check, so the site id stays set even when the login is refused.
        CurrentSite.setUserSiteId(param.getSiteId());

        final Principal principal =
                portalManagement.getUserManager().getPrincipal(site, loginData.isVoucher(), loginData.getUsername());
        // An unknown user name gets the same message as a wrong password.
        if (principal == null) {
            return loginData.isVoucher() ? Messages.getString("UserLoginView.unknown-voucher")
                    : Messages.getString("UserLoginView.bad-user-or-password");
        }
        // Vouchers skip the password comparison; accounts compare the entered password with the
        // stored hash.
        if (!loginData.isVoucher()
                && !portalManagement.validatePassword(loginData.getPassword(), principal.getPwHash())) {
            return Messages.getString("UserLoginView.bad-user-or-password");
        }
        if (principal.isBlocked()) {
            return Messages.getString("UserLoginView.locked",
                    loginData.isVoucher() ? Messages.getString("UserLoginView.voucher")
                            : Messages.getString("UserLoginView.account"));
        }
        if (principal.getValidatedAt() == null) {
            return Messages.getString("UserLoginView.not-validated",
                    loginData.isVoucher() ? Messages.getString("UserLoginView.voucher")
                            : Messages.getString("UserLoginView.account"));
        }

        // Example: a parameter time of 1000 seconds gives a loginTime of 1000000 ms.
        final long loginTime = param.getTime() * 1000L;

        if (principal.getValidFrom() != null) {
            if (loginTime < principal.getValidFrom() * 1000L) {
                return Messages.getString("UserLoginView.not-yet-valid",
                        loginData.isVoucher() ? Messages.getString("UserLoginView.voucher")
                                : Messages.getString("UserLoginView.account"));
            }
        }

        // default session end (based on single session quota)
        long validUntil = loginTime + principal.getSessionQuota() * 60L * 60L * 1000L;

        // Example: with a session quota of 2, validUntil starts at loginTime + 7200000; a relative
        // validity of 3600 then gives limit = loginTime + 3600000, which is earlier and so becomes
        // the session end.
        if (principal.getValidUntil() != null) {
            long limit = principal.getValidUntil() * 1000L;
            if (principal.getValidFrom() == null) {
                // without a start date the validity is relative to the login time
                limit += loginTime;
            }

            if (loginTime > limit) {
                return Messages.getString("UserLoginView.expired",
                        loginData.isVoucher() ? Messages.getString("UserLoginView.voucher")
                                : Messages.getString("UserLoginView.account"));
            }
            if (limit < validUntil) {
                validUntil = limit;
            }
        }

        // Example: a time quota of 3600 with 1800000 already recorded leaves 1800000 ms, so the
        // session may last at most 30 more minutes; a result of zero or less refuses the login.
        if (principal.getTimeQuota() != null) {
            // remaining time quota after the principal's recorded session time
            final long remainingQuota = principal.getTimeQuota() * 1000L
                    - portalManagement.getTotalSessionTime(principal, loginTime);
            if (remainingQuota <= 0L) {
                return Messages.getString("UserLoginView.quota-exceeded");
            }

            final long limit = loginTime + remainingQuota;
            if (limit < validUntil) {
                validUntil = limit;
            }
        }

        Device device = null;
        // The device is found by exact, case-sensitive comparison of the MAC address strings.
        for (final Device dev : principal.getDevices()) {
            if (dev.getMacAddress().equals(param.getClientMac())) {
                device = dev;
                break;
            }
        }

        if (device == null) {
            // check if new device is allowed
            final Short maxDevices = principal.getMaxDevices();
            // A null maximum allows any number of devices; with a maximum of 3 and 3 devices
            // already known, a fourth MAC address is refused.
            if (maxDevices != null && principal.getDevices().size() >= maxDevices) {
                return Messages.getString("UserLoginView.too-many-devices");
            }

            // create new device
            device = new Device(param.getClientMac(), principal);
            // The new device is saved before the controller sign-in, so it stays stored even if
            // that sign-in fails.
            portalManagement.saveDevice(device);
        }

        // performSignIn gets the capped validUntil; a false result becomes the controller failure
        // message.
        return portalManagement.performSignIn(param, device, loginTime, validUntil) ? null
                : Messages.getString("UserLoginView.eap-controller-sign-in-failed");
    }

    /**
     * Must be set before login can be enabled, because the binder status listener checks it.
     */
    public void setLoginListener(final LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        // The parameters are read again on every entry, so signIn uses the values current when the
        // view was last entered.
        param = CurrentUser.getUserParameters();
        siteName.setValue(param.getSite());

        loginData = new UserLoginData();
        // Reading a new empty bean clears whatever the last visit left in the form.
        binder.readBean(loginData);
    }

    @Override
    public String getName() {
        return UserLoginView.VIEW_NAME;
    }
}
