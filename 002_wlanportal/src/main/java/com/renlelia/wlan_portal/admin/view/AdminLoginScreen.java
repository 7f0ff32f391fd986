/*
 * Builds the admin login page: a form with a site selector, username and password fields and a
 * login button, centred beside an HTML information panel. The site list comes either from a
 * registration link in the URI fragment or from all sites. The chosen site and the credentials go
 * to the access control's signIn. Success is reported to the LoginListener passed in by the
 * caller; failure shows a notification and leaves the user on this screen.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.security.AdminAccessControl;
import com.renlelia.wlan_portal.backend.DataService;
import com.renlelia.wlan_portal.entities.RegistrationNotification;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.util.URIHelper;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Sort;

public class AdminLoginScreen extends CssLayout {
    private static final long serialVersionUID = 1L;

    /**
     * Width in em shared by the site selector and both text fields so the inputs line up.
     */
    private static final int INPUT_WIDTH = 15;

    /**
     * Fragment prefix of a registration link; the text after it is looked up as a notification id.
     */
    private static final String REGISTRATION_FRAGMENT_PREFIX = "!RegistrationInventory/";

    private ComboBox<Site> siteSelector;
    private TextField username;
    private PasswordField password;
    private Button login;
    
    private DataService dataService;
    private LoginListener loginListener;
    private AdminAccessControl accessControl;
    
    public AdminLoginScreen(DataService dataService, AdminAccessControl accessControl, LoginListener loginListener) {
        this.dataService = dataService;
        this.accessControl = accessControl;
        this.loginListener = loginListener;
        // The fields exist only after buildUI, so focusing username has to come after it.
        buildUI();
        username.focus();
    }
    
    private void buildUI() {
        addStyleName("login-screen");
        
        // login form, centered in the available part of the screen
        Component loginForm = buildLoginForm();

        // layout to center login form when there is sufficient screen space
        VerticalLayout centeringLayout = new VerticalLayout();
        centeringLayout.setMargin(false);
        centeringLayout.setSpacing(false);
        centeringLayout.setStyleName("centering-layout");
        
        centeringLayout.addComponent(loginForm);
        centeringLayout.setComponentAlignment(loginForm, Alignment.MIDDLE_CENTER);

        // information text about logging in
        CssLayout loginInformation = buildLoginInformation();
        
        addComponent(centeringLayout);
        addComponent(loginInformation);
    }

    private Component buildLoginForm() {
        final FormLayout loginForm = new FormLayout();

        loginForm.addStyleName("login-form");
        loginForm.setSizeUndefined();
        loginForm.setMargin(false);
        
        URI uri = URIHelper.current().getURI();
        String fragment = uri.getFragment();
        List<Site> siteList = null;
        // The length check requires a non-empty id after the prefix: "!RegistrationInventory/"
        // alone falls through to the full site list, while "!RegistrationInventory/x" looks up id
        // "x".
        if (fragment != null 
                && fragment.startsWith(REGISTRATION_FRAGMENT_PREFIX) 
                && fragment.length() > REGISTRATION_FRAGMENT_PREFIX.length()) {
            String regId = fragment.substring(REGISTRATION_FRAGMENT_PREFIX.length());
            // a registration link restricts the selection to the site
            // of that registration
            Optional<RegistrationNotification> registration = dataService.getNotificationRepository()
                    .findByNotificationId(regId);
            // An id that matches no notification also falls through to the full list below.
            if (registration.isPresent()) {
                Site site = registration.get().getPrincipal().getSite();
                siteList = Collections.singletonList(site);
            }
        }
        
        if (siteList == null) {
            // otherwise offer all sites, sorted by name
            Sort sort = new Sort(Sort.Direction.ASC, "name");
            siteList = dataService.getSiteRepository().findAll(sort);
        }
        
        loginForm.addComponent(siteSelector = new ComboBox<>(
                Messages.getString("AdminLoginScreen.site")));
        siteSelector.setWidth(INPUT_WIDTH, Unit.EM);
        // No typing and no empty choice, so the selector can only hold one of the listed sites;
        // the first one is preselected below.
        siteSelector.setTextInputAllowed(false);
        siteSelector.setEmptySelectionAllowed(false);
        siteSelector.setItemCaptionGenerator((site) -> site.getName());
        siteSelector.setItems(siteList);
        siteSelector.setSelectedItem(siteList.get(0));

        loginForm.addComponent(username = new TextField(Messages.getString("AdminLoginScreen.username")));
        username.setWidth(INPUT_WIDTH, Unit.EM);

        loginForm.addComponent(password = new PasswordField(Messages.getString("AdminLoginScreen.password")));
        password.setWidth(INPUT_WIDTH, Unit.EM);
        password.setDescription(Messages.getString("AdminLoginScreen.write-anything"));

        CssLayout buttons = new CssLayout();
        buttons.setStyleName("buttons");
        loginForm.addComponent(buttons);

        buttons.addComponent(login = new Button(Messages.getString("AdminLoginScreen.login")));
        // Disabling on click blocks repeat submissions while signIn runs. The finally block
        // re-enables the button even when login throws, so the user can retry.
        login.setDisableOnClick(true);
        login.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                try {
                    login();
                } finally {
                    login.setEnabled(true);
                }
            }
        });
        // Pressing Enter triggers the login button, so the form can be submitted from the
        // keyboard.
        login.setClickShortcut(KeyCode.ENTER);
        login.addStyleName("friendly");

        return loginForm;
    }

    private CssLayout buildLoginInformation() {
        CssLayout loginInformation = new CssLayout();
        loginInformation.setStyleName("login-information");
        // The two messages are joined and rendered as HTML, so markup in the message texts is
        // interpreted.
        Label loginInfoText = new Label(
                Messages.getString("AdminLoginScreen.site-admin-login") 
                    + Messages.getString("AdminLoginScreen.login-hint"),
                ContentMode.HTML);
        loginInfoText.setSizeFull();
        loginInformation.addComponent(loginInfoText);
        return loginInformation;
    }
    
    private void login() {
        // The selected site is passed along with the credentials, so the sign-in is checked for
        // that specific site.
        if (accessControl.signIn(siteSelector.getValue(), username.getValue(), password.getValue())) {
            loginListener.loginSuccessful();
        } else {
            NotificationHelper.show(new Notification(
                    Messages.getString("AdminLoginScreen.login-failed-head"), 
                    Messages.getString("AdminLoginScreen.login-failed"),
                    Notification.Type.HUMANIZED_MESSAGE));
            // Focus returns to the username so the user can retype; the entered values are kept.
            username.focus();
        }
    }

    /**
     * Callback for a successful sign-in; it is Serializable so the screen, a serializable Vaadin
     * component, can hold it.
     */
    public interface LoginListener extends Serializable {
        void loginSuccessful();
    }
    
}
