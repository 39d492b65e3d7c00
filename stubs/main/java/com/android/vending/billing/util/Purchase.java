/*
 * Stand-in for Google Play billing's purchase: read from the store's JSON and its signature.
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Only the SKU is read here, whereas the real class also parses the order id, the token
		// and other fields.
		mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
