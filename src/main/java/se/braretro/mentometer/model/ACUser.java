package se.braretro.mentometer.model;

import java.io.Serializable;

/**
 * Description:
 *		ACUser: The user as older versions of the app stored it, with a single group. It is only
 *		read from storage and turned into an ACUserV2.
 */

public class ACUser implements Serializable {

	private String registrationToken;
	private String group;
	private boolean active;
	private String company;
	private String email;
	private String surname;
	private String lastName;

	public String getRegistrationToken() {
		return registrationToken;
	}

	public void setRegistrationToken(String registrationToken) {
		this.registrationToken = registrationToken;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
