// Part of the Play Billing stand-in (see BillingManager): told after each purchase query.
package billing;

import app.editor.PurchaseInfo;

public interface ProductListener {
    void onProductPurchased(PurchaseInfo purchaseInfo);
}
