// Stands in for the app's Play Billing wrapper (the Play Billing Library, com.android.billingclient,
// is not served here and needs the Play Store). It answers unpaid: the products no_ads, pro_monthly
// and pro_yearly are known with a price, nothing is owned, and a launched purchase buys nothing.
// Only a test's own call, setPurchasedForTests, makes the store own a product; the next purchase
// query then finds it.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.f_2;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.editor.PurchaseInfo;

public class BillingManager {
    private static final String TAG = "BillingManager";
    private static BillingManager instance;
    // product id -> order id of what the store's account owns; only tests add to it
    private static final Map<String, String> ownedProducts = new HashMap<>();

    private final Map<String, PurchaseInfo> products = new HashMap<>();
    private final Map<String, PurchaseInfo> purchases = new HashMap<>();
    private ProductListener listener;
    private boolean connected = false;
    private boolean inAppQueried = false;
    private boolean subsQueried = false;

    private BillingManager() {
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** For tests only: the store's account owns the product from now on (or no longer). */
    public static void setPurchasedForTests(String productId, boolean purchased) {
        if (purchased) {
            ownedProducts.put(productId, "GPA." + UUID.randomUUID());
        } else {
            ownedProducts.remove(productId);
        }
    }

    public void connect(Activity activity) {
        // Marks itself connected at once, without any billing client, and never uses the activity.
        connected = true;
    }

    public void setListener(ProductListener listener) {
        this.listener = listener;
    }

    public void queryProducts() {
        if (!connected) return;
        post(() -> {
            addProduct("no_ads", "2.99");
            inAppQueried = true;
            addProduct("pro_monthly", "1.99");
            addProduct("pro_yearly", "19.99");
            subsQueried = true;
        });
    }

    public void queryPurchases() {
        if (!connected) return;
        post(() -> {
            purchases.clear();
            for (Map.Entry<String, String> owned : ownedProducts.entrySet()) {
                PurchaseInfo purchase = new PurchaseInfo("token." + owned.getValue());
                purchase.setProductId(owned.getKey());
                purchase.setSku(owned.getKey());
                purchase.setOrderId(owned.getValue());
                purchase.setAcknowledged(true);
                PurchaseInfo product = products.get(owned.getKey());
                if (product != null) {
                    purchase.setPrice(product.getPrice());
                    purchase.setCurrency(product.getCurrency());
                    purchase.setProductDetails(product.getProductDetails());
                }
                purchases.put(owned.getKey(), purchase);
            }
            DatabaseManager.getInstance().setFinishedQueryPurchases(true);
            if (listener != null) {
                if (purchases.isEmpty()) {
                    listener.onProductPurchased(null);
                }
                for (PurchaseInfo purchase : purchases.values()) {
                    listener.onProductPurchased(purchase);
                }
            }
        });
    }

    /** The purchase of the product, or null when it is not owned. */
    public PurchaseInfo findPurchasedProduct(String productId) {
        return purchases.get(productId);
    }

    /** The product's details, or null before queryProducts has answered. */
    public PurchaseInfo findProduct(String productId) {
        return products.get(productId);
    }

    public boolean isInAppQueried() {
        return inAppQueried;
    }

    public boolean isSubsQueried() {
        return subsQueried;
    }

    public void launchNoAdsPurchase(Activity activity) {
        launchPurchase("no_ads");
    }

    public void launchProMonthlyPurchase(Activity activity) {
        launchPurchase("pro_monthly");
    }

    public void launchProYearlyPurchase(Activity activity) {
        launchPurchase("pro_yearly");
    }

    private void launchPurchase(String productId) {
        // The store's purchase screen can't be shown here, so the purchase ends unpaid.
        Log.i(TAG, "Purchase of " + productId + " is not available");
    }

    private void addProduct(String productId, String price) {
        PurchaseInfo product = new PurchaseInfo("");
        product.setProductId(productId);
        product.setSku(productId);
        product.setPrice(price);
        product.setCurrency("USD");
        product.setProductDetails(new f_2(productId));
        products.put(productId, product);
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
