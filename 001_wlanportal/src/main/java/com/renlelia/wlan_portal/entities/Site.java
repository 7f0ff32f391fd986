package com.renlelia.wlan_portal.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A site is addressed by its unique name; each site is served by one EAP controller.
 */
@Entity
@Table(name = "site")
public class Site implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	
	/** ID */
	@Id
	@GeneratedValue
	private Long id;
	
	/** Site name, as the EAP controller names it */
	@Column(name = "name", nullable = false, unique = true, length = 64)
	private String name;
	
	/** EAP controller */
	@ManyToOne(optional = false)
	@JoinColumn(name = "eap_controller_id", nullable = false)
	private EAPController eapController;
	
	/** Session quota of users, in hours */
	@Column(name = "user_session_quota", nullable = false)
	private int userSessionQuota;
	
	/** Session quota of vouchers, in hours */
	@Column(name = "voucher_session_quota", nullable = false)
	private int voucherSessionQuota;
	
	
	/**
	 * Default constructor, required by JPA
	 */
	protected Site() {
		/* EMPTY */
	}
	
	public Site(String name, EAPController eapController, int userSessionQuota, int voucherSessionQuota) {
		this.name = name;
		this.eapController = eapController;
		this.userSessionQuota = userSessionQuota;
		this.voucherSessionQuota = voucherSessionQuota;
	}
	
	
	public Long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public EAPController getEapController() {
		return eapController;
	}
	
	public int getUserSessionQuota() {
		return userSessionQuota;
	}
	
	@Override
	public String toString() {
		return "Site [id=" + id + ", name=" + name + "]";
	}
}
