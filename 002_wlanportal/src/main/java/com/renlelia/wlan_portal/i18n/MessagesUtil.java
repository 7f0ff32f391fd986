/*
 * Looks up localized strings in a named resource bundle, using the locale of the current Vaadin
 * session or the JVM default when there is no session or it has no locale. getString goes through
 * getBundle, which loads each locale's bundle once and keeps it in a per-instance map. A missing
 * key is logged and comes back marked instead of throwing.
 */
package com.renlelia.wlan_portal.i18n;

import com.vaadin.server.VaadinSession;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessagesUtil
{
    private static final Logger LOG = LoggerFactory.getLogger(MessagesUtil.class);

    private final String bundleName;
    /**
     * Keyed by the requested locale, not by the locale the loaded bundle actually resolved to.
     */
    private final Map<Locale, ResourceBundle> bundles;

    private MessagesUtil(String bundleName)
    {
        this.bundleName = bundleName;
        bundles = new HashMap<>();
    }

    public static MessagesUtil create(String bundleName)
    {
        return new MessagesUtil(bundleName);
    }

    public ResourceBundle getBundle()
    {
        Locale locale = getLocale();
        ResourceBundle bundle = bundles.get(locale);
        if (bundle == null)
        {
            bundle = ResourceBundle.getBundle(bundleName, locale);
            bundles.put(locale, bundle);
        }
        return bundle;
    }

    private Locale getLocale()
    {
        Locale locale = null;
        VaadinSession session = VaadinSession.getCurrent();
        if (session != null)
        {
            locale = session.getLocale();
        }
        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public String getString(String key, Object ... args)
    {
        try
        {
            ResourceBundle bundle = getBundle();
            if (args.length == 0)
            {
                return bundle.getString(key);
            }
            // With arguments, the bundle text is a String.format pattern applied in the bundle's
            // locale, so "%d devices" with 3 gives "3 devices".
            return String.format(bundle.getLocale(), bundle.getString(key), args);
        }
        catch (MissingResourceException e)
        {
            LOG.error("{}: Missing {} resource {}", bundleName, getLocale().getDisplayName(), key);
            // A missing key "title" yields "!title!".
            return "!" + key + "!";
        }
    }
}
