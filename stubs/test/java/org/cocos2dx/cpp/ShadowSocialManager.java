/*
 * Stand-in for the C++ game's side of SocialManager: its native, as a Robolectric shadow that
 * records the call beside UtilityHelper's (see ShadowUtilityHelper).
 */
package org.cocos2dx.cpp;

import com.zaltatia.social.SocialManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SocialManager.class)
public class ShadowSocialManager {

	@Implementation
	protected static void nativeZingSessionRequestComplete(long callbackAddress, String sessionKey, int result) {
		ShadowUtilityHelper.record("nativeZingSessionRequestComplete", callbackAddress, sessionKey, result);
	}
}
