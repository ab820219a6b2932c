/*
 * Holds the details of one purchase, identified by the purchase token given at construction. Plain
 * getters and setters cover the product id, price, currency, sku, order id, acknowledgement flag
 * and an f_2 value.
 */
package app.editor;

import com.android.billingclient.api.f_2;

public class PurchaseInfo {
    private String productId;
    private String price;
    private String currency;
    private String sku;
    private String orderId;
    private boolean acknowledged;
    private String purchaseToken;
    private f_2 productDetails;

    /**
     * Constructor
     */
    public PurchaseInfo(String purchaseToken) {
        // Product id, price, currency and sku start as empty strings and acknowledged starts
        // false, while orderId and productDetails stay null until set.
        productId = "";
        price ="";
        currency = "";
        sku = "";
        acknowledged = false;
        this.purchaseToken = purchaseToken;
    }
    /**
     * Getters
     */
    public String getPrice() {
        return price;
    }
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public  String getCurrency() {
        return currency;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public f_2 getProductDetails() {
        return productDetails;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Setters
     */
    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setPrice(String price) {
        // A null price is ignored and the old value kept, so price, like currency and productId,
        // never becomes null.
        if(price != null) this.price = price;
    }

    public void setSku(String sku) {
        // Unlike price, currency and productId, sku is stored as given, so null replaces the
        // previous value; setOrderId behaves the same way.
        this.sku = sku;
    }

    public void setCurrency(String currency) {
        if(currency != null) this.currency = currency;
    }

    public void setProductDetails(f_2 productDetails) {
        this.productDetails = productDetails;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        if(productId != null) this.productId = productId;
    }



}
