/*
 * Drives UtilityHelper's billing calls on the device set up by FarmTestBase and checks, through
 * the native calls recorded in ShadowUtilityHelper.calls, what the game is told. With the helper
 * created at start, consumeBegin and a purchase only reset dealing. Swapping in PayingHelper makes
 * both a purchase and the owned-item check forward the purchase to the server call. The remaining
 * tests cover malformed purchase JSON and billing setup on a device with no Google account.
 */
package com.zaltatia.farmnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.Arrays;

import org.cocos2dx.cpp.ShadowUtilityHelper;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends FarmTestBase {

	/**
	 * Its productId is the sku that PayingHelper reports as owned, and the whole string reappears
	 * unchanged inside the expected server call.
	 */
	private static final String JSON = "{\"productId\":\"sku_ruby_2\",\"purchaseToken\":\"t1\"}";

	/** A store that pays: this test's alone. */
	private static class PayingHelper extends IabHelper {
		PayingHelper(Activity activity) {
			super(activity, "key");
		}

		private Purchase paid() {
			try {
				return new Purchase(UtilityHelper.ITEM_TYPE_INAPP, JSON, "sig1");
			} catch (JSONException e) {
				// A parse failure here can only mean the JSON constant is broken, so it fails the
				// test.
				throw new AssertionError(e);
			}
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode,
				OnIabPurchaseFinishedListener listener, String extraData) {
			// It answers synchronously instead of starting a flow, so the server call is recorded
			// before sendBuyItemGooglePlay returns; the test therefore asserts without waiting.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "paid"), paid());
		}

		@Override
		public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "owned"), new Inventory() {
				@Override
				public Purchase getPurchase(String sku) {
					// Only sku_ruby_2 is owned; any other sku gives null.
					return sku.equals("sku_ruby_2") ? paid() : null;
				}
			});
		}
	}

	@Test
	public void unpaidStoreOwnsNothingAndSellsNothing() throws Exception {
		// Setup finishes asynchronously, and consumeBegin is only meaningful once it has.
		await(() -> UtilityHelper.setupBillingDone);
		UtilityHelper.consumeBegin();
		awaitCall("nativeResetDealing[]");
		// Nothing is owned, so a setup-dealing call is followed directly by a reset.
		assertEquals(Arrays.asList("nativeSetupDealing[]", "nativeResetDealing[]"), ShadowUtilityHelper.calls);

		ShadowUtilityHelper.calls.clear();
		UtilityHelper.sendBuyItemGooglePlay("sku_gold_1");
		awaitCall("nativeResetDealing[]");
		// A sku that cannot be bought reports only a reset.
		assertEquals(Arrays.asList("nativeResetDealing[]"), ShadowUtilityHelper.calls);
	}

	@Test
	public void paidPurchaseAndOwnedItemReachTheServer() throws Exception {
		await(() -> UtilityHelper.setupBillingDone);
		// Replaces the helper only after setup has finished.
		UtilityHelper.mHelper = new PayingHelper(activity);
		String toServer = "nativeSendBuyItemToServer[inapp, " + JSON + ", sig1]";
		UtilityHelper.sendBuyItemGooglePlay("sku_ruby_2");
		assertEquals(Arrays.asList(toServer), ShadowUtilityHelper.calls);

		ShadowUtilityHelper.calls.clear();
		UtilityHelper.consumeBegin();
		// The owned item produces setup dealing, then the same server call carrying the item type,
		// JSON and signature.
		assertEquals(Arrays.asList("nativeSetupDealing[]", toServer), ShadowUtilityHelper.calls);
	}

	@Test
	public void consumePurchaseOfBadJsonDoesNotCrash() throws Exception {
		// The test passes only if the malformed call returns normally and the valid one still
		// leads to a reset-dealing call.
		UtilityHelper.consumePurchase("not json", "sig1");
		UtilityHelper.consumePurchase(JSON, "sig1");
		awaitCall("nativeResetDealing[]");
	}

	@Test
	public void setupWithoutGoogleAccountFails() throws Exception {
		// Removes both accounts added by FarmTestBase.
		shadowOf(AccountManager.get(activity)).removeAllAccounts();
		// Clearing the flag lets setup run again on the device that now has no accounts.
		UtilityHelper.setupBillingDone = false;
		UtilityHelper.setUpBilling();
		UtilityHelper.consumeBegin();
		await(() -> "Insert your Google account".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UtilityHelper.setupBillingSuccess);
		// Only the failure call is recorded, so consumeBegin told the game nothing else after the
		// failed setup.
		assertEquals(Arrays.asList("nativeSetupNotSuccess[]"), ShadowUtilityHelper.calls);
	}
}
