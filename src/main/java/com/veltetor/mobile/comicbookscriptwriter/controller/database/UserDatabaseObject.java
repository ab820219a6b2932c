/*
 * Plain record that Firestore maps to and from the users documents through toObject, add and set.
 * It holds the account's ids, a lifetime flag and two purchase maps whose entries are named by the
 * key constants. DatabaseManager fills in the missing maps and keys before the accessors below are
 * used.
 */
package com.veltetor.mobile.comicbookscriptwriter.controller.database;

import java.util.Map;

public class UserDatabaseObject {

    /**
     * Keys inside androidPurchases and webPurchases; DatabaseManager.validatePurchaseMap puts in
     * their defaults.
     */
    public static final String HAS_AD_FREE = "isAdFree";
    public static final String AD_FREE_ORDER_NUM = "adFreeOrderNumber";
    public static final String SUB_TYPE = "subscriptionType";
    public static final String SUB_ORDER_NUM = "subOrderNumber";

    private String firebaseId;
    private String email;

    private String syncId;

    private boolean hasLifeTimeFree = false;

    private Map<String, Object> androidPurchases;
    private Map<String, Object> webPurchases;

    /**
     * Firestore's toObject needs this public no-argument constructor.
     */
    public UserDatabaseObject() {}

    public Object getAndroidPurchaseMapValue(String mapKey) {
        // The map must already be set; validateUserObj makes sure it is before DatabaseManager
        // reads it.
        return androidPurchases.get(mapKey);
    }

    public Map<String, Object> getAndroidPurchases() {
        return androidPurchases;
    }

    public String getEmail() {
        return email;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public String getSyncId() {
        return syncId;
    }

    public Object getWebPurchaseMapValue(String mapKey) {
        return webPurchases.get(mapKey);
    }

    public Map<String, Object> getWebPurchases() {
        return webPurchases;
    }

    /**
     * True if the lifetime flag is set, or if either map has a non-empty SUB_TYPE. For example,
     * android "" and web "pro_yearly" gives true. Both maps must hold SUB_TYPE.
     */
    public boolean hasProAccount() {
        if(hasLifeTimeFree) {
            return true;
        }

        //check purchases for a non empty subscriptionType
        if(!androidPurchases.get(SUB_TYPE).toString().isEmpty()) {
            return true;
        }
        if(!webPurchases.get(SUB_TYPE).toString().isEmpty()) {
            return true;
        }

        return false;
    }

    public void setAndroidPurchaseMapValue(String mapKey, Object value) {
        // Writes into the map object itself, so anyone holding that map sees the change.
        androidPurchases.put(mapKey, value);
    }

    public void setAndroidPurchases(Map<String, Object> map) {
        androidPurchases = map;
    }

    public void setSyncId(String val) {
        syncId = val;
    }

    public void setWebPurchases(Map<String, Object> map) {
        webPurchases = map;
    }

    /**
     * Leaves syncId and both maps null; validateUserObj fills them in.
     */
    public UserDatabaseObject(String firebaseId, String email) {
        this.firebaseId = firebaseId;
        this.email = email;
    }

}
