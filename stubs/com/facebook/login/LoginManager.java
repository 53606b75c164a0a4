// Stand-in for the Facebook SDK's login: starts the sign-in screen for result (LOGIN_ACTION); its
// RESULT_OK grants the asked permissions to a new current token and profile, RESULT_CANCELED cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
	/** The sign-in screen's action. It gets the asked permissions in EXTRA_PERMISSIONS and may answer the user in the EXTRA_USER_* extras. */
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_USER_ID = "id", EXTRA_USER_NAME = "name", EXTRA_USER_FIRST_NAME = "first_name",
			EXTRA_USER_MIDDLE_NAME = "middle_name", EXTRA_USER_LAST_NAME = "last_name";

	private static LoginManager instance;

	private FacebookCallback<LoginResult> lastCallback;
	private Set<String> pendingPermissions = new HashSet<String>();

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	/**
	 * Another manager type fails this cast with ClassCastException, where the SDK throws
	 * FacebookException.
	 */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		lastCallback = callback;
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						onLoginResult(resultCode, data, callback);
						return true;
					}
				});
	}

	/**
	 * Accepts any permission; the SDK rejects publish permissions asked for reading with a
	 * FacebookException.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	/**
	 * No check here that each permission is a publish one, unlike the SDK.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		pendingPermissions = new HashSet<String>(permissions);
		Intent intent = new Intent(LOGIN_ACTION);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		try {
			activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			if (lastCallback != null)
				lastCallback.onError(new FacebookException("No sign-in screen: " + e.getMessage()));
		}
	}

	private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else if (resultCode != Activity.RESULT_OK) {
			callback.onError(new FacebookException("Login failed with result " + resultCode));
		} else {
			// A result without a user signs in the current user ("me", as Graph paths name it)
			String id = extra(data, EXTRA_USER_ID, "me");
			Profile profile = new Profile(id, extra(data, EXTRA_USER_FIRST_NAME, null),
					extra(data, EXTRA_USER_MIDDLE_NAME, null), extra(data, EXTRA_USER_LAST_NAME, null),
					extra(data, EXTRA_USER_NAME, null), Uri.parse("https://www.facebook.com/" + id));
			// Grants all asked permissions; the SDK grants only those the user approved.
			AccessToken token = new AccessToken(UUID.randomUUID().toString(), id, pendingPermissions);
			AccessToken.setCurrentAccessToken(token);
			Profile.setCurrentProfile(profile);
			callback.onSuccess(new LoginResult(token));
		}
	}

	private static String extra(Intent data, String name, String defaultValue) {
		String value = data != null ? data.getStringExtra(name) : null;
		return value != null ? value : defaultValue;
	}
}
