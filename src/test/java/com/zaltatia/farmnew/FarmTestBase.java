package com.zaltatia.farmnew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.example.tracker.TrackingServer;

import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.ShadowUtilityHelper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts FarmActivity as the program does, on a device with a phone, a non-e-mail account and a
 * Google e-mail account, against the tracking server's stand-in; the game's record is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FarmTestBase {

	protected FarmActivity activity;

	@Before
	public void startFarm() throws Exception {
		TrackingServer.start();
		TrackingServer.requests.clear();
		ShadowUtilityHelper.calls.clear();
		// UtilityHelper's state lives on across tests in one sandbox: set it up as a new process has it
		ReflectionHelpers.setStaticField(UtilityHelper.class, "mDbAdapter", null);
		ReflectionHelpers.setStaticField(UtilityHelper.class, "consumBegined", false);
		UtilityHelper.setupBillingSuccess = true;
		UtilityHelper.setupBillingDone = false;
		UtilityHelper.loadAssetDone = false;

		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setLine1Number("0901234567");
		shadowOf(telephony).setNetworkOperator("45204");
		shadowOf(AccountManager.get(context)).addAccount(new Account("farmer", "com.zing"));
		shadowOf(AccountManager.get(context)).addAccount(new Account("farmer@gmail.com", "com.google"));

		activity = Robolectric.buildActivity(FarmActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for 5 seconds at most. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits for the call to reach the game's stand-in, e.g. "nativeSetupDealing[]". */
	protected static void awaitCall(String call) throws InterruptedException {
		await(() -> ShadowUtilityHelper.calls.contains(call));
	}
}
