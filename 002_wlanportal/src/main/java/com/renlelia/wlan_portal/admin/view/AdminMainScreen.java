/*
 * Assembles the main admin screen once per UI: a side menu and a content area driven by a Vaadin
 * Navigator. Each injected view is registered with the menu under its view name, caption and icon,
 * and the Navigator swaps the selected view into the content area. A view-change listener keeps
 * the menu's highlighted entry in step with navigation. Logout is a Navigator view reached through
 * the menu's callback.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.AdminUI;
import com.renlelia.wlan_portal.view.AboutView;
import com.renlelia.wlan_portal.view.ErrorView;
import com.renlelia.wlan_portal.view.Menu;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

@SpringComponent
@UIScope
public class AdminMainScreen extends HorizontalLayout {

    private static final long serialVersionUID = 1L;

    @Autowired
    private AdminView adminView;

    @Autowired
    private EAPControllerView controllerView;

    @Autowired
    private RegistrationView registrationView;

    @Autowired
    private UserView userView;

    @Autowired
    private DeviceView deviceView;

    @Autowired
    private WlanSessionView wlanSessionView;

    @Autowired
    private IPAddressView ipAddressView;
    
    /**
     * Stored from the constructor; nothing else in this class reads it.
     */
    private ApplicationContext appContext;
    private Menu menu;

    @Autowired
    public AdminMainScreen(ApplicationContext context) {
        this.appContext = context;
    }

    /**
     * Must be called with the UI that owns this screen; the Navigator is bound to that UI.
     */
    public void init(AdminUI ui) {
        // menu is set only by a completed init, so a second call returns without adding the
        // components twice.
        if (menu != null) {
            // already initialized
            return;
        }
        
        setSpacing(false);
        setStyleName("main-screen");

        CssLayout viewContainer = new CssLayout();
        viewContainer.addStyleName("valo-content");
        viewContainer.setSizeFull();

        Navigator navigator = new Navigator(ui, viewContainer);
        navigator.setErrorView(ErrorView.class);
        // Registered on the Navigator but not added to the menu as an entry; the callback passed
        // to Menu below navigates to it.
        navigator.addView(AdminLogoutView.VIEW_NAME, new AdminLogoutView());

        menu = new Menu(navigator, () -> navigator.navigateTo(AdminLogoutView.VIEW_NAME));
        
        menu.addView(userView, UserView.VIEW_NAME, Messages.getString("AdminMainScreen.users"), VaadinIcons.USERS);
        menu.addView(registrationView, RegistrationView.VIEW_NAME, 
                Messages.getString("AdminMainScreen.registrations"), 
                VaadinIcons.CHECK_SQUARE);
        menu.addView(deviceView, DeviceView.VIEW_NAME, 
                Messages.getString("AdminMainScreen.devices"), 
                VaadinIcons.MOBILE);
        menu.addView(wlanSessionView, WlanSessionView.VIEW_NAME, 
                Messages.getString("AdminMainScreen.sessions"), 
                VaadinIcons.LIST);
        menu.addView(ipAddressView, IPAddressView.VIEW_NAME, 
                Messages.getString("AdminMainScreen.ip-addresses"), 
                VaadinIcons.CODE);
        menu.addView(adminView, AdminView.VIEW_NAME, 
                Messages.getString("AdminMainScreen.admins"), 
                VaadinIcons.USERS);
        menu.addView(controllerView, EAPControllerView.VIEW_NAME, 
                Messages.getString("AdminMainScreen.eap-controller"), 
                VaadinIcons.LINK);
        menu.addView(new AboutView(), AboutView.VIEW_NAME, Messages.getString("AdminMainScreen.about"), VaadinIcons.INFO_CIRCLE);

        // Added after all views are registered, so each later navigation updates the highlight.
        navigator.addViewChangeListener(viewChangeListener);

        addComponent(menu);
        addComponent(viewContainer);
        // An expand ratio of 1 gives the content area all the width the menu does not use.
        setExpandRatio(viewContainer, 1);
        setSizeFull();
        
        String uriFragment = ui.getPage().getUriFragment();
        // With no fragment, the users view is chosen as the start page; passing false sets the
        // fragment without firing a fragment-change event.
        if (uriFragment == null || uriFragment.isEmpty()) {
            ui.getPage().setUriFragment("!UserInventory/", false);
        }
        
    }

    /* This is needed for the menu to determine which button should be highlighted. */
    ViewChangeListener viewChangeListener = new ViewChangeListener() {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean beforeViewChange(ViewChangeEvent event) {
            // Always allows the change; the listener only reacts afterwards.
            return true;
        }

        @Override
        public void afterViewChange(ViewChangeEvent event) {
            // Marks the menu entry whose view name matches the view just entered.
            menu.setActiveView(event.getViewName());
        }
        
    };

}
