/*
 * Keeps the sign-in token of one app id. The token stored in the preferences is read once, at
 * construction, into mKeptToken, while the live token starts empty. validConnectedInit takes the
 * kept token only if FacebookService still accepts it, and login signs in fresh and writes the new
 * token back. logout clears both the live token and the stored key, and inviteFriend signs in
 * first when no token is live.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.facebook.FacebookService;

/**
 * Keeps the Facebook sign-in of one app id: its access token lives on in the preferences until
 * logout, and validConnectedInit reopens it at start.
 */
public class FacebookConnector {

	private static final String PREF_FILE_NAME = "FacebookPrefs";
	private static final String KEY_TOKEN = "access_token";

	private final String mAppId;
	private final SharedPreferences mPrefs;
	private final String mKeptToken;
	/**
	 * An empty string means no sign-in; the checks compare against "" and never against null.
	 */
	private String mToken = "";
	private GLSurfaceView mGLSurfaceView = null;

	public FacebookConnector(String appId, Activity activity, Context context, Bundle savedInstanceState) {
		mAppId = appId;
		mPrefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// This is read only here, so later logins and logouts change the preferences but not
		// mKeptToken; only a new connector sees them.
		mKeptToken = mPrefs.getString(KEY_TOKEN, "");
	}

	public void setGLSurfaceView(GLSurfaceView view) {
		mGLSurfaceView = view;
	}

	public void login() {
		mToken = FacebookService.signIn(mAppId);
		// commit writes synchronously, so a connector made right afterwards reads the new token.
		mPrefs.edit().putString(KEY_TOKEN, mToken).commit();
	}

	public void logout() {
		mToken = "";
		mPrefs.edit().remove(KEY_TOKEN).commit();
	}

	public void validConnectedInit() {
		if (FacebookService.isSignedIn(mAppId, mKeptToken)) {
			mToken = mKeptToken;
		}
	}

	public void inviteFriend() {
		if (mToken.equals("")) {
			// login replaces mToken, so the invite below carries the fresh token.
			login();
		}
		FacebookService.sendInvite(mAppId, mToken);
	}

	public String getTokenFacebook() {
		return mToken;
	}
}
