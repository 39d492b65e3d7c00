/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper (the engine is not in this repository):
 * only the writable folder, which is the app's files folder known from init.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

	private static String sWritablePath = "";

	public interface Cocos2dxHelperListener {
	}

	public static void init(Activity activity) {
		sWritablePath = activity.getFilesDir().getAbsolutePath();
	}

	public static String getCocos2dxWritablePath() {
		return sWritablePath;
	}
}
