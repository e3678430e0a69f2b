/*
 * Wraps one private SharedPreferences file that keeps a username, a password and a logged-in flag.
 * Each setter writes through a single shared editor and calls apply, so the change is saved
 * asynchronously; each getter reads with a default of an empty string or false.
 */
package com.nordelix.freeonlinedating;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context context;

	// Shared pref mode
	int PRIVATE_MODE = 0;

	// Sharedpref file name
	private static final String PREF_NAME = "TKOCall";

	// All Shared Preferences Keys
	private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

	private static final String KEY_USERNAME = "username";

	private static final String KEY_PASSWORD = "password";

	// Constructor
	public PrefManager(Context context) {
		this.context = context;
		// Mode 0 is the same value as Context.MODE_PRIVATE, so only this app can read the file;
		// the editor is created once here and reused by every setter.
		pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Get stored session data
	 * */
	public String getUsername() {
		return pref.getString(KEY_USERNAME, "");
	}

	public void setUsername(String username) {
		editor.putString(KEY_USERNAME, username);

		editor.apply();
	}

	public String getPassword() {
		return pref.getString(KEY_PASSWORD, "");
	}

	public void setPassword(String password) {
		editor.putString(KEY_PASSWORD, password);

		editor.apply();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(KEY_IS_LOGGED_IN, false);
	}

	/**
	 * Create login session
	 * */
	public void setLoggedIn(boolean isLoggedIn) {
		editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);

		editor.apply();
	}

}
