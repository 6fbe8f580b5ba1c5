package com.privenex.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service (outside, not rebuilt). It answers unpaid: a
 * purchase completes only for a product that a test's own call has granted.
 */
public class BillingService {

    private static String sGrantedProduct;

    public static boolean purchase(Activity activity, String productId) {
        return productId.equals(sGrantedProduct);
    }

    /** For tests only: lets the next purchases of this product complete. */
    public static void grantPurchaseForTest(String productId) {
        sGrantedProduct = productId;
    }
}
