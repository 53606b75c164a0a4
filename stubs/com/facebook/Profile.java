// Stand-in for the Facebook SDK's user profile: the one that a stand-in login returns.
package com.facebook;

import android.net.Uri;

public final class Profile {
	private static Profile currentProfile;

	private final String id, firstName, middleName, lastName, name;
	private final Uri linkUri;

	/**
	 * Accepts a null or empty id, which the SDK's constructor rejects.
	 */
	public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
		this.id = id;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
		this.name = name;
		this.linkUri = linkUri;
	}

	public static synchronized Profile getCurrentProfile() {
		return currentProfile;
	}

	public static synchronized void setCurrentProfile(Profile profile) {
		currentProfile = profile;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getName() {
		return name;
	}

	public Uri getLinkUri() {
		return linkUri;
	}
}
