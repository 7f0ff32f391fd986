package com.renlelia.wlan_portal.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Formula;

/**
 * A device of a principal, known by its MAC address. Whether it is active and when it logged in
 * last are read from its WLAN sessions.
 */
@Entity
@Table(name = "device")
public class Device implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	
	/** ID */
	@Id
	@GeneratedValue
	private Long id;
	
	/** MAC address, in hex format (xx:xx:xx:xx:xx:xx) */
	@Column(name = "mac_address", nullable = false, length = 17)
	private String macAddress;
	
	/** Owner */
	@ManyToOne(optional = false)
	@JoinColumn(name = "principal_id", nullable = false, updatable = false)
	private Principal principal;
	
	/** WLAN sessions of the device, removed with it */
	@OneToMany(mappedBy = "id.device", cascade = CascadeType.REMOVE)
	private List<WlanSession> sessions = new ArrayList<>();
	
	/** Device has an open session */
	@Formula("(select count(*) > 0 from wlan_session s where s.device_id = id and s.logout_time is null)")
	private boolean active;
	
	/** Latest login time, in milliseconds */
	@Formula("(select max(s.login_time) from wlan_session s where s.device_id = id)")
	private Long lastLogin;
	
	
	/**
	 * Default constructor, required by JPA
	 */
	protected Device() {
		/* EMPTY */
	}
	
	public Device(String macAddress, Principal principal) {
		this.macAddress = macAddress;
		this.principal = principal;
	}
	
	
	public Long getId() {
		return id;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public Principal getPrincipal() {
		return principal;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public Long getLastLogin() {
		return lastLogin;
	}
	
	@Override
	public String toString() {
		return "Device [id=" + id + ", macAddress=" + macAddress + "]";
	}
}
