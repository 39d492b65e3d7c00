/*
 * Stand-in for Google Play billing's inventory: the purchases owned, of which there are none.
 */
package com.android.vending.billing.util;

public class Inventory {

	/** The purchase of the SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
