package com.renlelia.wlan_portal.entities;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Key of a WLAN session: the device and its login time in milliseconds.
 */
@Embeddable
public class WlanSessionPK implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	
	/** Device */
	@ManyToOne(optional = false)
	@JoinColumn(name = "device_id", nullable = false)
	private Device device;
	
	/** Login time */
	@Column(name = "login_time", nullable = false)
	private Long loginTime;
	
	
	/**
	 * Default constructor, required by JPA
	 */
	protected WlanSessionPK() {
		/* EMPTY */
	}
	
	public WlanSessionPK(Device device, long loginTime) {
		this.device = device;
		this.loginTime = loginTime;
	}
	
	
	public Device getDevice() {
		return device;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	
	public Long getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(Long loginTime) {
		this.loginTime = loginTime;
	}
	
	
	// The device counts by its id, so a key of a loaded session equals one built from another
	// instance of the same device.
	@Override
	public int hashCode() {
		return Objects.hash(device == null ? null : device.getId(), loginTime);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WlanSessionPK)) {
			return false;
		}
		WlanSessionPK other = (WlanSessionPK) obj;
		return Objects.equals(device == null ? null : device.getId(), other.device == null ? null : other.device.getId())
				&& Objects.equals(loginTime, other.loginTime);
	}
}
