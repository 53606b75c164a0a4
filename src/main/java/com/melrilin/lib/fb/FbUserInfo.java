/*
 * Holds one Facebook user's profile as plain mutable fields that are filled one setter at a time.
 * Only id and name can be read back through getters.
 */
package com.melrilin.lib.fb;

import android.net.Uri;

/**
 * A Facebook user's profile fields and the optional Graph fields that FBCore fills in.
 */
public class FbUserInfo {
	private String id, name, firstName, middleName, lastName;
	/**
	 * None of these fields has a default, so any field not set stays null.
	 */
	private String email, birthday, gender, homeTown, location, website;
	/**
	 * The profile link is kept as a parsed android.net.Uri, unlike the other fields, which are
	 * kept as raw strings.
	 */
	private Uri linkUri;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLinkUri(Uri linkUri) {
		this.linkUri = linkUri;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHomeTown(String homeTown) {
		this.homeTown = homeTown;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setWebsite(String website) {
		this.website = website;
	}
}
