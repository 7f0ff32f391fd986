/*
 * Shows a signed-in guest's connection details: site, client MAC address, login name or voucher,
 * SSID, radio band and how long access remains. ActiveUserView.enter calls loadData on each entry,
 * which finds the WLAN session by the current site and guest ids, follows it to the device and
 * principal, and asks PortalManagement for the controller's guest record. The logout button hands
 * over to the logout view.
 */
package com.renlelia.wlan_portal.user.view;

import com.renlelia.eapcontroller.client.Guest;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.user.security.CurrentUser;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.renlelia.wlan_portal.view.DateHelper;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.ValoTheme;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class UserDataView extends ActiveUserView {
    private static final long serialVersionUID = 1L;

    public static final String VIEW_NAME = "UserDataView";

    /**
     * Field injection happens after the constructor has run, so this helper is used only in
     * loadData and not while the layout is built.
     */
    @Autowired
    private DateHelper dateHelper;

    private Label site;
    private Label clientMac;
    private Label principalName;
    private Label ssid;
    private Label radio;
    private Label status;
    private Button logout;

    @Autowired
    public UserDataView(final PortalManagement portalManagement) {
        super(portalManagement);

        final VerticalLayout info = new VerticalLayout();
        info.setStyleName("user-content");

        info.addComponent(site = new Label());
        site.setCaption(Messages.getString("UserDataView.site"));

        info.addComponent(clientMac = new Label());
        clientMac.setCaption(Messages.getString("UserDataView.client-mac"));

        // No caption here; loadData sets it to voucher or username depending on the principal.
        info.addComponent(principalName = new Label());

        info.addComponent(ssid = new Label());
        ssid.setCaption(Messages.getString("UserDataView.ssid"));

        info.addComponent(radio = new Label());
        radio.setCaption(Messages.getString("UserDataView.radio"));

        // Both caption and value depend on whether the guest is still valid, so loadData sets
        // them.
        info.addComponent(status = new Label());

        info.addComponent(logout = new Button(Messages.getString("UserDataView.logout")));
        logout.setIcon(VaadinIcons.SIGN_OUT);
        logout.addClickListener(event -> doLogout());
        logout.addStyleName(ValoTheme.BUTTON_LINK);

        addComponent(info);
        setComponentAlignment(info, Alignment.MIDDLE_CENTER);
    }

    @Override
    protected void loadData() {
        // Expects a session to exist for this guest at this site; each following step reads from
        // the previous result without a check.
        final WlanSession wlanSession =
                portalManagement.getWlanSessionByGuestId(CurrentSite.getUserSiteId(), CurrentUser.getGuestId());
        final Device device = wlanSession.getDevice();
        final Principal principal = device.getPrincipal();
        final Guest guest = portalManagement.getGuestFor(wlanSession);

        site.setValue(principal.getSite().getName());
        clientMac.setValue(device.getMacAddress());
        principalName.setCaption(
                principal.isVoucher() ? Messages.getString("UserDataView.voucher")
                        : Messages.getString("UserDataView.username"));
        principalName.setValue(principal.getLoginName());

        ssid.setValue(guest.getSsidName());
        // Radio id 0 is shown as 2.4 and any other id as 5.0, passed as the number for the
        // frequency format.
        radio.setValue(Messages.getString("UserDataView.frequency-format", guest.getRadioId() == 0 ? 2.4 : 5.0));

        if (guest.isValid()) {
            final Calendar validUntil = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            // The controller's end time is in seconds and Calendar needs milliseconds, so an end
            // of 90 becomes 90000.
            validUntil.setTimeInMillis(guest.getEnd() * 1000L);

            // The text follows whatever DateFormat DateHelper supplies, for an instant built in
            // the JVM default time zone and locale.
            final DateFormat timestampFormat = dateHelper.dateFormat();

            status.setCaption(Messages.getString("UserDataView.valid-until"));
            status.setValue(validUntil != null ? timestampFormat.format(validUntil.getTime())
                    : Messages.getString("UserDataView.expired"));

        } else {
            // An invalid guest gets a generic status caption and the expired text instead of an
            // end time.
            status.setCaption(Messages.getString("UserDataView.status"));
            status.setValue(Messages.getString("UserDataView.expired"));
        }
    }

    @Override
    public String getName() {
        return UserDataView.VIEW_NAME;
    }
}
