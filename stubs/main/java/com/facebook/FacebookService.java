/*
 * Stand-in for the Facebook sign-in service (no network): it signs the device's user in for an
 * app id, with an access token made from both, and takes an app invite from such a token.
 */
package com.facebook;

import android.os.Process;
import android.util.Log;

public class FacebookService {

	public static String signIn(String appId) {
		return appId + "|" + Process.myUid();
	}

	public static boolean isSignedIn(String appId, String token) {
		return signIn(appId).equals(token);
	}

	public static boolean sendInvite(String appId, String token) {
		boolean sent = isSignedIn(appId, token);
		Log.i("FacebookService", "invite " + (sent ? "sent" : "refused"));
		return sent;
	}
}
