/*
 * Stand-in for the C++ game's side of UtilityHelper: the natives it exports, as a Robolectric
 * shadow (registered in robolectric.properties). Each call is recorded, with its arguments and in
 * order, and logged.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.zaltatia.farmnew.UtilityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UtilityHelper.class)
public class ShadowUtilityHelper {

	/** The calls that reached the game, e.g. "nativeOnFinishDialog[1, 7, 1]". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args) {
		String call = name + Arrays.asList(args);
		calls.add(call);
		Log.i("Game", call);
	}

	@Implementation
	protected static void nativeOnFinishDialog(long cptrlistener, int type, int tag) {
		record("nativeOnFinishDialog", cptrlistener, type, tag);
	}

	@Implementation
	protected static void nativeSendBuyItemToServer(String itemType, String purchaseData, String signature) {
		record("nativeSendBuyItemToServer", itemType, purchaseData, signature);
	}

	@Implementation
	protected static void nativeSetupDealing() {
		record("nativeSetupDealing");
	}

	@Implementation
	protected static void nativeResetDealing() {
		record("nativeResetDealing");
	}

	@Implementation
	protected static void nativeSetupNotSuccess() {
		record("nativeSetupNotSuccess");
	}

	@Implementation
	protected static void nativeSetDeviceInfo(String phoneNumber, String mailAddress, String imeiNumber) {
		record("nativeSetDeviceInfo", phoneNumber, mailAddress, imeiNumber);
	}

	@Implementation
	protected static void nativeSendSourceDownload(String source) {
		record("nativeSendSourceDownload", source);
	}
}
