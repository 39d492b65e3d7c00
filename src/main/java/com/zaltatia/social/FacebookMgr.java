/*
 * Static facade over a single FacebookConnector. The constructor stores the activity and builds
 * the connector into static fields, and every static method delegates to the connector made by the
 * most recent construction. Until one FacebookMgr is constructed, facebookConnector is null and
 * each static method throws NullPointerException.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class FacebookMgr {

	/**
	 * Public and non-final; the constructor reads it at construction time, so any change must be
	 * made before that.
	 */
	public static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private final static String FACEBOOK_APPID = "PUT YOUR FACEBOOK APP ID HERE";
	private final static String FACEBOOK_PERMISSION = "publish_stream";
	static Activity mActivity;
	private static GLSurfaceView mGLSurfaceView = null;
	public static FacebookConnector facebookConnector;

	public FacebookMgr(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
		facebookConnector = new FacebookConnector(APP_ID, mActivity, mActivity.getApplicationContext(), savedInstanceState);
	}

	public static void setGLSurfaceView(GLSurfaceView glsv) {
		mGLSurfaceView = glsv;
		facebookConnector.setGLSurfaceView(mGLSurfaceView);
	}

	public static void login() {
		facebookConnector.login();
	}

	public static void logOut() {
		facebookConnector.logout();
	}

	public static void inviteFriend() {
		facebookConnector.inviteFriend();
	}

	public static void validConnectedInit() {
		facebookConnector.validConnectedInit();
	}

	public static String getTokenFacebook() {
		return facebookConnector.getTokenFacebook();
	}

}
