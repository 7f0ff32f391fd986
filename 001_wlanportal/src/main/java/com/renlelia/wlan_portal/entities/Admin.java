/*
 * Maps one row of the admin table to an administrator who belongs to one site. The site is fixed
 * when the object is made: it has no setter, and its join column is not updatable. Login name,
 * full name and e-mail map to columns that reject null. An admin built with the site-only
 * constructor must therefore get them through the setters before it is saved. The blocked and
 * notify flags start false and change only through their setters.
 */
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
 * An administrator of one site. The password is checked by the directory, so none is stored here.
 */
@Entity
@Table(name = "admin")
public class Admin implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	
	/** ID */
	@Id
	@GeneratedValue
	private Long id;
	
	/** Site */
	@ManyToOne(optional = false)
	@JoinColumn(name = "site_id", nullable = false, updatable = false)
	private Site site;
	
	/** Login name, unique within the site */
	@Column(name = "login_name", nullable = false, length = 64)
	private String loginName;
	
	/** Full name */
	@Column(name = "full_name", nullable = false, length = 128)
	private String fullName;
	
	/** Email address */
	@Column(name = "email", nullable = false, length = 128)
	private String email;
	
	/** Blocked */
	@Column(name = "blocked", nullable = false)
	private boolean blocked;
	
	/** Notify on new registrations */
	@Column(name = "do_notify", nullable = false)
	private boolean doNotify;
	
	
	/**
	 * Default constructor, required by JPA
	 */
	protected Admin() {
		/* EMPTY */
	}
	
	/**
	 * Leaves login name, full name and e-mail null, so they must be set before persisting or the
	 * insert fails on the non-null columns.
	 */
	public Admin(Site site) {
		this.site = site;
	}
	
	public Admin(Site site, String loginName, String fullName, String email) {
		this.site = site;
		this.loginName = loginName;
		this.fullName = fullName;
		this.email = email;
	}
	
	
	/**
	 * Null until JPA assigns the generated key when the entity is first persisted.
	 */
	public Long getId() {
		return id;
	}
	
	public Site getSite() {
		return site;
	}
	
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public boolean isBlocked() {
		return blocked;
	}
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	public boolean isDoNotify() {
		return doNotify;
	}
	public void setDoNotify(boolean doNotify) {
		this.doNotify = doNotify;
	}
	
	/**
	 * Prints only the id and login name, leaving out full name and e-mail.
	 */
	@Override
	public String toString() {
		return "Admin [id=" + id + ", loginName=" + loginName + "]";
	}
}
