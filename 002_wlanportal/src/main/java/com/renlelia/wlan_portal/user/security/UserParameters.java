/*
 * Captures the portal parameters a guest arrives with (site, client MAC, access point MAC, SSID,
 * timestamp and radio id) plus the client IP. They come from the request's query parameters, or
 * from the WLAN session and guest when the client IP already has an active session. It is
 * serializable, and CurrentUser stores it in the HTTP session. matchesRequest compares a request
 * against the stored values, and getRequestParameters rebuilds the same names for a redirect, so
 * both must use the same keys and the same string forms.
 */
package com.renlelia.wlan_portal.user.security;

import com.renlelia.eapcontroller.client.Guest;
import com.renlelia.wlan_portal.entities.Device;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.server.VaadinRequest;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

public class UserParameters implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(UserParameters.class);

    /**
     * These query parameter names are shared by create, matchesRequest and getRequestParameters.
     */
    private static final String SITE = "site";
    private static final String RID = "rid";
    private static final String TIMESTAMP = "t";
    private static final String SSID = "ssid";
    private static final String AP = "ap";
    private static final String CID = "cid";

    private final String clientMac;
    private final String eapMac;
    private final String ssid;
    /**
     * Seconds: create divides the current or login time in milliseconds by 1000, while a "t"
     * parameter is taken as given.
     */
    private final long time;
    /**
     * Radio id, or -1 when the request had no rid parameter.
     */
    private final short rid;
    private final String site;
    private final Long siteId;
    private final InetAddress ipAddress;
    private String notificationId;
    private String guestId;

    private UserParameters(String clientMac, String eapMac, String ssid, long time, short rid, String site,
                           Long siteId, InetAddress ip, String guestId)
    {
        this.clientMac = clientMac;
        this.eapMac = eapMac;
        this.ssid = ssid;
        this.time = time;
        this.rid = rid;
        this.site = site;
        this.siteId = siteId;
        this.ipAddress = ip;
        this.guestId = guestId;
    }

    @NotNull
    public static UserParameters create(VaadinRequest request, PortalManagement portalManagement)
    {
        InetAddress ipAddress = getIpAddress(request);
        // An active session for this IP takes precedence over whatever query parameters the
        // request carries.
        Pair<WlanSession, Guest> activeSession = portalManagement.findActiveSession(ipAddress);
        if (activeSession != null)
        {
            return createFrom(request, activeSession.getFirst(), activeSession.getSecond());
        }
        String siteName = request.getParameter(SITE);
        // siteId stays null when the site parameter is missing or the lookup returns null, which
        // makes isComplete false.
        Site site = siteName != null ? portalManagement.getSiteByName(siteName) : null;
        String timestamp = request.getParameter(TIMESTAMP);
        String rid = request.getParameter(RID);
        // A non-numeric t or rid, or a rid above 32767, makes parseLong or parseShort throw
        // NumberFormatException out of create.
        return new UserParameters(request.getParameter(CID),
                request.getParameter(AP),
                request.getParameter(SSID),
                timestamp != null ? Long.parseLong(timestamp) : System.currentTimeMillis() / 1000L,
                rid != null ? Short.parseShort(rid) : (short)-1,
                siteName,
                site != null ? site.getId() : null,
                ipAddress, null);
    }

    public static UserParameters createFrom(VaadinRequest request, WlanSession wlanSession, Guest guest)
    {
        Device device = wlanSession.getDevice();
        Site site = device.getPrincipal().getSite();
        // The login time in milliseconds is divided by 1000, so 12345 becomes 12.
        return new UserParameters(device.getMacAddress(),
                wlanSession.getApMac(),
                guest.getSsidName(),
                wlanSession.getLoginTime() / 1000L,
                guest.getRadioId(),
                site.getName(),
                site.getId(),
                getIpAddress(request),
                guest.getId());
    }

    private static InetAddress getIpAddress(VaadinRequest request)
    {
        InetAddress ipAddress;
        try
        {
            // UnknownHostException leaves the address null, which makes isComplete false.
            ipAddress = InetAddress.getByName(request.getRemoteAddr());
        }
        catch (UnknownHostException e)
        {
            LOG.error("Failed to parse IP address {}", request.getRemoteAddr());
            ipAddress = null;
        }
        return ipAddress;
    }

    public boolean isComplete()
    {
        // Time and rid always hold values; the site name itself is not checked, only its resolved
        // id.
        return siteId != null && clientMac != null && eapMac != null && ssid != null && ipAddress != null;
    }

    public String getClientMac()
    {
        return clientMac;
    }

    public String getEapMac()
    {
        return eapMac;
    }

    public String getSsid()
    {
        return ssid;
    }

    public long getTime()
    {
        return time;
    }

    public short getRid()
    {
        return rid;
    }

    public String getSite()
    {
        return site;
    }

    public Long getSiteId()
    {
        return siteId;
    }

    public InetAddress getIpAddress()
    {
        return ipAddress;
    }

    public String getNotificationId()
    {
        return notificationId;
    }

    public void setNotificationId(String notificationId)
    {
        this.notificationId = notificationId;
    }

    public String getGuestId()
    {
        return guestId;
    }

    public void setGuestId(String guestId)
    {
        this.guestId = guestId;
    }

    public boolean matchesRequest(VaadinRequest request)
    {
        // Time and rid are compared as plain decimal strings, so "t=042" does not match a stored
        // 42. A request without rid never matches, because the stored -1 is compared as "-1".
        return Objects.equals(request.getParameter(SITE), site) &&
                Objects.equals(request.getParameter(TIMESTAMP), String.valueOf(time)) &&
                Objects.equals(request.getParameter(RID), String.valueOf(rid)) &&
                Objects.equals(request.getParameter(CID), clientMac) &&
                Objects.equals(request.getParameter(AP), eapMac) &&
                Objects.equals(request.getParameter(SSID), ssid);
    }

    public Map<String, Object> getRequestParameters()
    {
        Map<String, Object> params = new HashMap<>();
        params.put(SITE, site);
        params.put(CID, clientMac);
        params.put(AP, eapMac);
        params.put(SSID, ssid);
        // Time and rid go in as numbers, and the redirect URL must render them in the plain
        // decimal form that matchesRequest compares.
        params.put(TIMESTAMP, time);
        params.put(RID, rid);
        return params;
    }

    @Override
    public String toString()
    {
        return "clientMac=" + clientMac +
                ", eapMac=" + eapMac +
                ", ssid=" + ssid +
                ", time=" + time +
                ", rid=" + rid +
                ", site=" + site +
                ", siteId=" + siteId +
                ", ipAddress=" + ipAddress +
                ", guestId=" + guestId;
    }
}
