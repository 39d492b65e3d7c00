/*
 * Checks GSNTracker's requests as received by TrackingServer, identified by their actiontype in
 * order of arrival. The tests cover the install report and its confirmation flag, app info, the
 * install source, a login followed by a timed ALIVE, debug logs gated by setEnableLog, and
 * clearCache gated by test mode. Sending is asynchronous, so the tests wait with await or flush.
 * After each test, every request received must carry Result "1".
 */
package com.zaltatia.farmnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.example.tracker.TrackingServer;
import com.zaltatia.tracker.GSNTracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.ShadowUtilityHelper;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackingTest extends FarmTestBase {

	private static List<String> sent() {
		List<String> types = new ArrayList<String>();
		// Copies the types while holding the list's lock, so a request arriving meanwhile cannot
		// disturb the iteration.
		synchronized (TrackingServer.requests) {
			for (Map<String, String> request : TrackingServer.requests) {
				types.add(request.get("actiontype"));
			}
		}
		return types;
	}

	private static Map<String, String> lastSent(String type) {
		// The index of the latest request of that type in the type list is also its index in
		// requests; if there is none, it is -1 and get throws.
		return TrackingServer.requests.get(sent().lastIndexOf(type));
	}

	/** Sends ACTIVE and waits until the server has it: what was sent before it has arrived too. */
	private static void flush() throws InterruptedException {
		// Only ACTIVE requests received after this count indicate that the flush has arrived.
		int active = sent().size();
		GSNTracker.activeGame("FarmMobile", "1.0");
		await(() -> sent().subList(active, sent().size()).contains("ACTIVE"));
	}

	private SharedPreferences cache() {
		// The tests read the tracker's flags from the activity's private preferences.
		return activity.getPreferences(0);
	}

	@After
	public void everyRequestIsSignedRight() {
		for (Map<String, String> request : TrackingServer.requests) {
			// The request itself becomes the failure message.
			assertEquals(request.toString(), "1", request.get("Result"));
		}
	}

	@Test
	public void firstOpenSendsInstallUntilConfirmedThenActive() throws Exception {
		// The flag turns false once the install report has been confirmed.
		await(() -> !cache().getBoolean("gsn_tracker_first_time_open", true));
		assertEquals(Arrays.asList("INSTALL"), sent());
		// A second start after confirmation sends ACTIVE, not INSTALL again.
		Robolectric.buildActivity(FarmActivity.class).setup();
		await(() -> sent().size() == 2);
		assertEquals(Arrays.asList("INSTALL", "ACTIVE"), sent());
	}

	@Test
	public void appInfoWithSpacesAndAccentsIsSentAndSigned() throws Exception {
		GSNTracker.activeGame("Nông trại", "1.0 beta");
		await(() -> sent().contains("ACTIVE"));
		// Spaces and non-ASCII letters arrive unchanged.
		assertEquals("Nông trại", lastSent("ACTIVE").get("appname"));
		assertEquals("1.0 beta", lastSent("ACTIVE").get("appVersion"));
	}

	@Test
	public void installSendsTheSourceUntilConfirmed() throws Exception {
		GSNTracker.install("utm_source=fb");
		assertEquals("utm_source=fb", UtilityHelper.referrer);
		await(() -> cache().getBoolean("gsn_tracker_source_send_log", false));
		// sourceinfo is a JSON object holding the source under "Source".
		assertEquals("{\"Source\":\"utm_source=fb\"}", lastSent("SOURCE").get("sourceinfo"));
		GSNTracker.install("utm_source=fb");
		GSNTracker.sendTracking();
		flush();
		// Once the source is confirmed, installing again and sending tracking add no second
		// SOURCE.
		assertEquals(1, sent().stream().filter("SOURCE"::equals).count());
	}

	@Test
	public void referrerBroadcastGivesTheGameTheSourceOnce() throws Exception {
		// Puts UtilityHelper's referrer flags back to their starting values, so the broadcast path
		// runs as it would in a fresh process.
		UtilityHelper.referrer = "";
		UtilityHelper.readyHandle = false;
		UtilityHelper.hadSendTrack = false;
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(activity.getPackageName()).putExtra("referrer", "utm_source=ads"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=ads", UtilityHelper.referrer);
		// The broadcast stores the referrer but tells the game nothing before sendReadyHandle.
		assertTrue(ShadowUtilityHelper.calls.isEmpty());
		UtilityHelper.sendReadyHandle();
		UtilityHelper.sendReadyHandle();
		// Two ready calls give the game the source only once.
		assertEquals(Arrays.asList("nativeSendSourceDownload[utm_source=ads]"), ShadowUtilityHelper.calls);
	}

	@Test
	public void loginSendsTheAccountAndItsReplyStartsAlive() throws Exception {
		// A null open account is sent as an empty string.
		UtilityHelper.sendLogLogin("42", "zing", null, "far%5%7CCrm|er\n");
		flush();
		assertEquals("{\"AccountID\":\"42\",\"AccountType\":\"zing\",\"OpenAccount\":\"\",\"ZingName\":\"farmer\"}",
				lastSent("LOGIN").get("accountinfo"));
		// the LOGIN reply is queued by now: ALIVE is due 2 minutes after it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		// At 119 seconds no ALIVE has been sent yet; the loop below then advances one second at a
		// time until it appears.
		flush();
		assertFalse(sent().contains("ALIVE"));
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return sent().contains("ALIVE");
		});
	}

	@Test
	public void debugLogsAreSentOnlyWhenEnabled() throws Exception {
		List<String> logs = Arrays.asList(GSNTracker.LOG_LOAD_START, GSNTracker.LOG_LOAD_SUCCESS,
				GSNTracker.LOG_UPDATE_ERROR, GSNTracker.LOG_JS_ERROR, GSNTracker.LOG_IMAGE_LOADFAIL,
				GSNTracker.LOG_LOGIN_FAIL);
		// The disabled round runs first, then the enabled one, so only the enabled round's logs
		// should reach the server.
		for (boolean enabled : new boolean[] { false, true }) {
			GSNTracker.setEnableLog(enabled);
			GSNTracker.logLoadStart();
			GSNTracker.logLoadSuccess(true);
			GSNTracker.logUpdateError("no space");
			GSNTracker.logJSError("main.js", "12", "undefined", "7");
			GSNTracker.logImageLoadFail("cow.png");
			GSNTracker.logLoginFail("zing", "timeout", "farmer", "no answer");
			flush();
		}
		List<String> debug = new ArrayList<String>(sent());
		debug.retainAll(logs);
		// retainAll keeps the arrival order, so equality shows each log was sent once, in the
		// order listed, and none in the disabled round.
		assertEquals(logs, debug);
	}

	@Test
	public void clearCacheWorksOnlyInTestMode() throws Exception {
		await(() -> cache().contains("gsn_tracker_first_time_open"));
		GSNTracker.clearCache();
		// Outside test mode, clearCache leaves the flag in place.
		assertTrue(cache().contains("gsn_tracker_first_time_open"));
		GSNTracker.setTestSDK(true);
		GSNTracker.clearCache();
		assertFalse(cache().contains("gsn_tracker_first_time_open"));
	}
}
