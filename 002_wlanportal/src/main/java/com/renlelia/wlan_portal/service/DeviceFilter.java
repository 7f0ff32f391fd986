/*
 * Holds device search criteria: a MAC text, an owner name and a voucher flag. The setters and
 * clear turn null into an empty string, so the string getters never return null.
 */
package com.renlelia.wlan_portal.service;

public class DeviceFilter
{
    private String mac;
    private boolean voucher;
    private String ownerName;

    public DeviceFilter()
    {
        clear();
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        if (mac == null)
        {
            mac = "";
        }
        this.mac = mac;
    }

    public boolean isVoucher()
    {
        return voucher;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    /**
     * Both values change in one call, and a null name is stored as an empty string.
     */
    public void setOwner(boolean voucher, String ownerName)
    {
        if (ownerName == null)
        {
            ownerName = "";
        }
        this.voucher = voucher;
        this.ownerName = ownerName;
    }

    public void clear()
    {
        mac = "";
        voucher = false;
        ownerName = "";
    }
}
