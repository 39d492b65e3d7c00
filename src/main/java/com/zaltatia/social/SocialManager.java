/*
 * Fetches a session key on the calling thread and then queues the result onto the GL thread, where
 * a native callback receives it. setGLSurfaceView must be called before getZingMeSessionKey, or
 * the queueEvent call throws NullPointerException.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.zingme.ZingMeService;

public class SocialManager {

	private static Activity mActivity = null;

	private static GLSurfaceView mGLSurfaceView = null;

	private static long zingMeSessionCallback = 0;

	public static void setActivity(Activity act) {
		mActivity = act;
	}

	public static void setGLSurfaceView(GLSurfaceView glsv) {
		mGLSurfaceView = glsv;
	}

	public static void getZingMeSessionKey(String user, String pass,
			long callback_address) {
		// The runnable reads this static field when it runs, not when it is queued, so a later
		// request made before it runs changes the address that receives the result.
		zingMeSessionCallback = callback_address;
		final String sessionKey = ZingMeService.getSessionKey(user, pass);
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				// A null key is reported as an empty string with result 0; any other key is
				// reported with result 1.
				nativeZingSessionRequestComplete(zingMeSessionCallback,
						sessionKey == null ? "" : sessionKey, sessionKey == null ? 0 : 1);
			}
		});
	}

	private static native void nativeZingSessionRequestComplete(
			long callbackAddress, String sessionKey, int result);

}
