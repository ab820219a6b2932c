// Stand-in for Play Billing's ProductDetails (com.android.billingclient, not served here), under the
// minifier's name: the details of one product, as billing.BillingManager puts them into
// PurchaseInfo.
package com.android.billingclient.api;

public class f_2 {
    private final String productId;

    public f_2(String productId) {
        this.productId = productId;
    }
}
