/*
 * Static accessors for the guest's login state, kept as attributes of the current wrapped HTTP
 * session: device id, login time, optional expiry, guest id and UserParameters. set records a WLAN
 * session after login, and clear removes those five attributes and resets the user site. logout
 * clears the state and then invalidates the session. Each key is prefixed with this class's
 * canonical name so it cannot collide with other session attributes.
 */
package com.renlelia.wlan_portal.user.security;

import com.renlelia.vaadin.util.VaadinUtil;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.entities.WlanSession;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.vaadin.server.WrappedSession;

public final class CurrentUser
{
    private static final String DEVICE_ID_KEY = CurrentUser.class.getCanonicalName() + ".DEVICE_ID";
    private static final String LOGIN_TIME_KEY = CurrentUser.class.getCanonicalName() + ".LOGIN_TIME_ID";
    private static final String VALID_UNTIL_KEY = CurrentUser.class.getCanonicalName() + ".VALID_UNTIL";
    private static final String PARAM_KEY = CurrentUser.class.getCanonicalName() + ".PARAM";
    private static final String GUEST_ID_KEY = CurrentUser.class.getCanonicalName() + ".GUEST_ID";

    private CurrentUser()
    {
    }

    /**
     * Valid means a device id is stored and there is either no expiry or the expiry is still in
     * the future; a validUntil equal to the current millisecond already counts as expired.
     */
    public static boolean isValid()
    {
        if (getDeviceId() == null)
        {
            return false;
        }
        Long validUntil = getValidUntil();
        return validUntil == null || validUntil > System.currentTimeMillis();
    }

    public static Long getValidUntil()
    {
        return (Long) VaadinUtil.getSession().getAttribute(VALID_UNTIL_KEY);
    }

    public static Long getDeviceId()
    {
        return (Long)VaadinUtil.getSession().getAttribute(DEVICE_ID_KEY);
    }

    public static Long getLoginTime()
    {
        return (Long) VaadinUtil.getSession().getAttribute(LOGIN_TIME_KEY);
    }

    public static String getGuestId()
    {
        return (String) VaadinUtil.getSession().getAttribute(GUEST_ID_KEY);
    }

    public static UserParameters getUserParameters()
    {
        return (UserParameters) VaadinUtil.getSession().getAttribute(PARAM_KEY);
    }

    /**
     * The site id is read before anything is stored, so a null param throws a NullPointerException
     * and leaves the session unchanged.
     */
    public static void setUserParameters(UserParameters param)
    {
        CurrentSite.setUserSiteId(param.getSiteId());
        VaadinUtil.getSession().setAttribute(PARAM_KEY, param);
    }

    public static void set(WlanSession wlanSession, Long validUntil, String guestId)
    {
        if (wlanSession == null)
        {
            throw new NullPointerException("wlanSession must not be null");
        }
        if (guestId == null)
        {
            throw new NullPointerException("guestId must not be null");
        }

        // The user site comes from the device's principal, not from any stored UserParameters.
        WrappedSession session = VaadinUtil.getSession();
        Principal principal = wlanSession.getDevice().getPrincipal();
        CurrentSite.setUserSiteId(principal.getSite().getId());
        session.setAttribute(DEVICE_ID_KEY, wlanSession.getDevice().getId());
        session.setAttribute(LOGIN_TIME_KEY, wlanSession.getLoginTime());
        session.setAttribute(GUEST_ID_KEY, guestId);
        // A null validUntil removes any expiry left from an earlier login, so isValid treats this
        // login as unlimited.
        if (validUntil == null)
        {
            session.removeAttribute(VALID_UNTIL_KEY);
        }
        else
        {
            session.setAttribute(VALID_UNTIL_KEY, validUntil);
        }
    }

    public static void clear()
    {
        WrappedSession session = VaadinUtil.getSession();
        CurrentSite.setUserSiteId(null);
        session.removeAttribute(DEVICE_ID_KEY);
        session.removeAttribute(LOGIN_TIME_KEY);
        session.removeAttribute(VALID_UNTIL_KEY);
        session.removeAttribute(GUEST_ID_KEY);
        session.removeAttribute(PARAM_KEY);
    }

    /**
     * Attributes are removed before invalidation, because an invalidated session no longer accepts
     * changes.
     */
    public static void logout()
    {
        clear();
        VaadinUtil.getSession().invalidate();
    }
}
