/*
 * Checks sign-in through FacebookMgr's static calls. A stored token is restored to a new manager
 * only by validConnectedInit, logging out leaves nothing for later managers to restore, and an
 * invite made without a token signs in first. getZingMeSessionKey answers the game asynchronously
 * with the request id, a session key and a success flag.
 */
package com.zaltatia.farmnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatia.social.FacebookMgr;
import com.zaltatia.social.SocialManager;

import org.cocos2dx.cpp.ShadowUtilityHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SocialTest extends FarmTestBase {

	@Test
	public void facebookSignInLivesOnUntilLogOut() {
		FacebookMgr.login();
		String token = FacebookMgr.getTokenFacebook();
		assertFalse(token.isEmpty());

		// A new manager starts with an empty token even though one is stored.
		new FacebookMgr(activity, null);
		assertEquals("", FacebookMgr.getTokenFacebook());
		FacebookMgr.validConnectedInit();
		assertEquals(token, FacebookMgr.getTokenFacebook());

		FacebookMgr.logOut();
		assertEquals("", FacebookMgr.getTokenFacebook());
		new FacebookMgr(activity, null);
		FacebookMgr.validConnectedInit();
		// After logout there is nothing stored, so validConnectedInit leaves the token empty.
		assertEquals("", FacebookMgr.getTokenFacebook());
	}

	@Test
	public void inviteBeforeLoginSignsInFirst() {
		FacebookMgr.inviteFriend();
		assertFalse(FacebookMgr.getTokenFacebook().isEmpty());
		// The first log line under the FacebookService tag shows that the invite was sent.
		assertEquals("invite sent", ShadowLog.getLogsForTag("FacebookService").get(0).msg);
	}

	@Test
	public void zingMeSessionAnswersTheGame() throws Exception {
		SocialManager.getZingMeSessionKey("farmer", "secret", 42);
		await(() -> !ShadowUtilityHelper.calls.isEmpty());
		String call = ShadowUtilityHelper.calls.get(0);
		// Request 42 gets a key made of word characters and the flag 1; the call text becomes the
		// failure message.
		assertTrue(call, call.matches("nativeZingSessionRequestComplete\\[42, \\w+, 1\\]"));

		SocialManager.getZingMeSessionKey("farmer", "", 43);
		// With an empty password, the key comes back empty and the flag 0.
		awaitCall("nativeZingSessionRequestComplete[43, , 0]");
	}
}
