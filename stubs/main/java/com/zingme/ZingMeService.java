/*
 * Stand-in for the ZingMe sign-in service (no network): it refuses an empty user or password and
 * otherwise hands back a session key made from the user.
 */
package com.zingme;

public class ZingMeService {

	/** The session key, or null when refused. */
	public static String getSessionKey(String user, String pass) {
		if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
			return null;
		}
		return "zm_" + Integer.toHexString(user.hashCode());
	}
}
