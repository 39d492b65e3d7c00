/*
 * Checks what FarmActivity's start leaves in place: the GL view as content, the activity handed to
 * UtilityHelper, no Facebook token, finished billing setup, and a first tracking request carrying
 * the app name and version. A second test checks each device fact PhoneUtility reports against the
 * phone and accounts set up by FarmTestBase. A third checks that an Adjust event reaches the
 * tracked list.
 */
package com.zaltatia.farmnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.example.tracker.TrackingServer;
import com.zaltatia.social.FacebookMgr;

import java.io.File;

import org.junit.Test;

public class FarmActivityTest extends FarmTestBase {

	@Test
	public void startSetsEveryPartGoing() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		assertSame(activity, UtilityHelper.getMActivity());
		// No sign-in has happened, so the token starts empty.
		assertEquals("", FacebookMgr.getTokenFacebook());
		await(() -> UtilityHelper.setupBillingDone);
		// The tracking request is sent asynchronously, so the test waits for the server to receive
		// it.
		await(() -> !TrackingServer.requests.isEmpty());
		assertEquals("FarmMobile", TrackingServer.requests.get(0).get("appname"));
		assertEquals("1.0", TrackingServer.requests.get(0).get("appVersion"));
	}

	@Test
	public void deviceFactsReachTheGame() throws Exception {
		assertEquals("356938035643809", PhoneUtility.getIMEI());
		assertEquals("0901234567", PhoneUtility.getPhoneNumber());
		// Of the two accounts added by FarmTestBase, only the Google one, whose name is an e-mail
		// address, is reported.
		assertEquals("farmer@gmail.com", PhoneUtility.getMailAccount());
		// The path has to exist as a directory, not just be returned as a name.
		assertTrue(new File(PhoneUtility.getExternalDataPath()).isDirectory());
		assertTrue(PhoneUtility.getExternalDataPath().endsWith("/android/farmery"));
		assertEquals(PhoneUtility.getExternalDataPath(), UtilityHelper.getExternalDataPath());
		assertEquals(Build.MODEL, PhoneUtility.getDeviceModel());
		assertEquals(Build.VERSION.RELEASE, PhoneUtility.getOSVersion());
		assertTrue(PhoneUtility.getAvailableMemory() >= 0);
		assertEquals(1, PhoneUtility.getVersionCode());
		// The operator string "45204" set in FarmTestBase comes back as a number.
		assertEquals(45204, PhoneUtility.getMccMncNetwork());

		UtilityHelper.setDeviceInfos(activity);
		// The game receives the phone number, the mail and the IMEI, in that order.
		awaitCall("nativeSetDeviceInfo[0901234567, farmer@gmail.com, 356938035643809]");
	}

	@Test
	public void adjustEventIsTracked() {
		PhoneUtility.addEventAdjustLib(PhoneUtility.EVENT_PAYMENT_ADJUST_SUCESS_FARMEY_IN_ZALO);
		// The last tracked token must be the one just added.
		assertEquals(PhoneUtility.EVENT_PAYMENT_ADJUST_SUCESS_FARMEY_IN_ZALO,
				Adjust.trackedTokens.get(Adjust.trackedTokens.size() - 1));
	}
}
