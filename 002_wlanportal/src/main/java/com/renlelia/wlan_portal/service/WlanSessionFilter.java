/*
 * Adds an active-only flag and an IP address text to the device filter, and clear resets them
 * along with the inherited criteria.
 */
package com.renlelia.wlan_portal.service;

public class WlanSessionFilter extends DeviceFilter
{
    /**
     * The DeviceFilter constructor calls this class's clear before these initializers run, and
     * both set the same defaults.
     */
    private boolean activeOnly = false;
    private String ipAddress = "";

    public boolean isActiveOnly()
    {
        return activeOnly;
    }

    public void setActiveOnly(boolean activeOnly)
    {
        this.activeOnly = activeOnly;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        if (ipAddress == null)
        {
            ipAddress = "";
        }
        this.ipAddress = ipAddress;
    }

    @Override
    public void clear()
    {
        super.clear();
        activeOnly = false;
        ipAddress = "";
    }
}
