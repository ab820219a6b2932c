/*
 * Keeps one in-memory user record in step with a Firestore "users" document and with the purchases
 * that BillingManager reports. startQuery registers a one-shot snapshot listener, and onEvent
 * takes the first matching document, fills in defaults and calls startUpdate.
 * setFinishedQueryPurchases also calls startUpdate, which writes only once both flags are set, so
 * the database query and the purchase query can finish in either order. startUpdate checks the
 * no_ads, pro_monthly and pro_yearly purchases against the androidPurchases map, then adds a new
 * document or overwrites the known one. startSyncIdCheck separately looks up the owner of a shared
 * file's sync id and sets syncIdOwnerHasProAccount before it resubscribes the socket sync topic.
 */
package com.veltetor.mobile.comicbookscriptwriter.controller.database;

import billing.BillingManager;

import app.editor.PurchaseInfo;

import app.editor.ScriptEditor;

import app.sync.SocketSyncManager;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.File;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.u_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseManager implements EventListener<QuerySnapshot> {

    /**
     * Created lazily by getInstance; all callers share this one object and its state.
     */
    private static DatabaseManager instance;

    private FirebaseFirestore db;

    private ListenerRegistration listener;
    private ListenerRegistration syncIdListener;

    /**
     * An empty docId means no Firestore document is known for this user, so startUpdate adds a new
     * one instead of overwriting.
     */
    private String docId = "";
    private UserDatabaseObject userObject;

    /**
     * These two flags gate startUpdate: one is set by a database query result, the other by
     * setFinishedQueryPurchases.
     */
    private boolean queriedDatabase = false;
    private boolean finishedQueryPurchases = false;
    /**
     * Reset to false at the start of every startSyncIdCheck and set only when the owner's document
     * is found.
     */
    private boolean syncIdOwnerHasProAccount = false;

    /**
     * Collection and field names as stored in Firestore; the last two are the fields the listener
     * queries match against.
     */
    private final String USERS_COLLECTION = "users";
    private final String ANDROID_PURCHASES = "androidPurchases";
    private final String USERS_ID = "firebaseId";
    private final String SYNC_ID = "syncId";

    private DatabaseManager() {
    }

    /**
     * Create and return a copy of the submited List.
     * @param orginalList   List<String> to copy.
     * @return              A copy of the submited List.
     */
    private List<String> cloneArray(List<String> orginalList) {
        // A shallow copy: a new list that holds the same String references.
        List<String> temp = new ArrayList<>();

        temp.addAll(orginalList);

        return temp;
    }

    public static DatabaseManager getInstance() {
        if(instance == null) {
            instance = new DatabaseManager();
        }

        return instance;
    }

    private void startUpdate() {
        // Nothing is reconciled until setNewUserObj or a query result has supplied a record.
        if(userObject == null) {
            return;
        }

        // Both the database result and the purchase list are needed, because each side is compared
        // against the other.
        if(queriedDatabase && finishedQueryPurchases) {
            //compare the android purchase map to the google purchase map and update as needed.
            BillingManager billingManager = BillingManager.getInstance();
            PurchaseInfo purchaseInfo = billingManager.findPurchasedProduct("no_ads");
            boolean needsUpdating = false;
            String subType;
            String order_number;

            //check the google play adfree purchase against the databases adfree flag.
            if(purchaseInfo != null) {
                // validateUserObj has already put this key in with "" as the default. For example,
                // a stored "" against a Play order id of "GPA.1" differs, so the new id is written
                // and the document is marked for update.
                order_number = (String) userObject.getAndroidPurchaseMapValue(UserDatabaseObject.AD_FREE_ORDER_NUM);
                if(!order_number.equals(purchaseInfo.getOrderId())) {
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.AD_FREE_ORDER_NUM, purchaseInfo.getOrderId());
                    needsUpdating = true;
                }

                if(!((boolean) userObject.getAndroidPurchaseMapValue(UserDatabaseObject.HAS_AD_FREE))) {
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.HAS_AD_FREE, true);
                    needsUpdating = true;
                }
            }
            else {
                // When no_ads is not found, the flag is cleared but the stored order number is
                // kept.
                if((boolean) userObject.getAndroidPurchaseMapValue(UserDatabaseObject.HAS_AD_FREE)) {
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.HAS_AD_FREE, false);
                    needsUpdating = true;
                }
            }

            //check the google play monthly purchase against the databases monthly sub flag.
            subType = (String) userObject.getAndroidPurchaseMapValue(UserDatabaseObject.SUB_TYPE);
            // The monthly check runs before the yearly one and clears SUB_TYPE only if it names
            // itself. For example, if "pro_monthly" is stored and only yearly is owned, this
            // branch sets "", and the yearly branch then writes "pro_yearly".
            purchaseInfo = billingManager.findPurchasedProduct("pro_monthly");
            if(purchaseInfo != null) {
                if(!subType.equals("pro_monthly")) {
                    needsUpdating = true;
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.SUB_TYPE, "pro_monthly");
                }
                order_number = (String) userObject.getAndroidPurchaseMapValue(UserDatabaseObject.SUB_ORDER_NUM);
                if(!purchaseInfo.getOrderId().equals(order_number)) {
                    needsUpdating = true;
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.SUB_ORDER_NUM, purchaseInfo.getOrderId());
                }
            }
            else {
                if(subType.equals("pro_monthly")) {
                    needsUpdating = true;
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.SUB_TYPE, "");
                }
            }

            //check the google play yearly purchase against the databases yearly sub flag.
            subType = (String) userObject.getAndroidPurchaseMapValue(UserDatabaseObject.SUB_TYPE);
            // subType is read again before this, so the yearly check sees the value the monthly
            // step left. If both products are owned, yearly wins because it is written last.
            purchaseInfo = billingManager.findPurchasedProduct("pro_yearly");
            if(purchaseInfo != null) {
                if(!subType.equals("pro_yearly")) {
                    needsUpdating = true;
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.SUB_TYPE, "pro_yearly");
                }
                order_number = (String) userObject.getAndroidPurchaseMapValue(UserDatabaseObject.SUB_ORDER_NUM);
                if(!purchaseInfo.getOrderId().equals(order_number)) {
                    needsUpdating = true;
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.SUB_ORDER_NUM, purchaseInfo.getOrderId());
                }
            }
            else {
                if(subType.equals("pro_yearly")) {
                    needsUpdating = true;
                    userObject.setAndroidPurchaseMapValue(UserDatabaseObject.SUB_TYPE, "");
                }
            }

            // docId is set only in the success callback, so it stays empty until the add
            // completes.
            if(docId.isEmpty()) {
                db.collection(USERS_COLLECTION).add(userObject).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        docId = documentReference.getId();
                    }
                });
            }
            else {
                // An existing document is overwritten as a whole, and only when some value above
                // has changed.
                if(needsUpdating)
                    db.collection(USERS_COLLECTION).document(docId).set(userObject);
            }
        }
    }

    /**
     * Ensure that all needed sub elements exist in the passed in map.
     * @param map   Map<String, Object> to validate.
     */
    private void validatePurchaseMap(Map<String, Object> map) {
        // Missing entries get defaults: false for the flag and "" for the order numbers and the
        // subscription type. The later casts and equals calls in startUpdate depend on these.
        if(!map.containsKey(UserDatabaseObject.HAS_AD_FREE))
            map.put(UserDatabaseObject.HAS_AD_FREE, false);

        if(!map.containsKey(UserDatabaseObject.AD_FREE_ORDER_NUM))
            map.put(UserDatabaseObject.AD_FREE_ORDER_NUM, "");

        if(!map.containsKey(UserDatabaseObject.SUB_TYPE))
            map.put(UserDatabaseObject.SUB_TYPE, "");

        if(!map.containsKey(UserDatabaseObject.SUB_ORDER_NUM))
            map.put(UserDatabaseObject.SUB_ORDER_NUM, "");
    }

    /**
     * Ensure that all needed elements exist.
     */
    private void validateUserObj() {
        Map<String, Object> map;

        // A record without a sync id gets a random UUID, which is stored with the next write of
        // the record.
        if(userObject.getSyncId() == null || userObject.getSyncId().isEmpty()) {
            userObject.setSyncId(UUID.randomUUID().toString());
        }

        // Both purchase maps are created if absent and then filled, because hasProAccount reads
        // SUB_TYPE from each of them.
        map = userObject.getAndroidPurchases();
        if(map == null) {
            map = new HashMap<>();
            userObject.setAndroidPurchases(map);
        }
        validatePurchaseMap(map);

        map = userObject.getWebPurchases();
        if(map == null) {
            map = new HashMap<>();
            userObject.setWebPurchases(map);
        }
        validatePurchaseMap(map);
    }

    public UserDatabaseObject getUserObject() {
        return userObject;
    }

    /**
     * Must run before startQuery, startUpdate or startSyncIdCheck, because db is used there.
     */
    public void init() {
        FirebaseFirestoreSettings settings;

        db = FirebaseFirestore.getInstance();

        settings = new FirebaseFirestoreSettings.Builder()
                .setLocalCacheSettings(u_2.b().a())
                .build();

        db.setFirestoreSettings(settings);
    }

    public boolean isSyncIdOwnerHaveProAccount() {
        return syncIdOwnerHasProAccount;
    }

    /**
     * The listener removes itself on its first callback, so it answers one query only. The
     * exception argument is never read.
     */
    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
        listener.remove();
        listener = null;

        if(snapshots == null) {
            // With no snapshot, the record supplied by setNewUserObj is kept and docId stays
            // unchanged.
            queriedDatabase = true;
            validateUserObj();
            startUpdate();
            return;
        }

        queriedDatabase = true;

        //look through the snapshot list and if the item has the ANDROID_PURCHASES element use that as the userObject
        for(DocumentSnapshot snapshot : snapshots.getDocuments()) {
            // Only the first document that holds androidPurchases is used. If none has it, the
            // current record is kept and docId stays empty, so startUpdate adds a document.
            if(snapshot.contains(ANDROID_PURCHASES)) {
                docId = snapshot.getReference().getId();
                userObject = snapshot.toObject(UserDatabaseObject.class);
                break;
            }
        }

        validateUserObj();
        startUpdate();
    }

    /**
     * This is the billing side's signal. It calls startUpdate so that the write happens if the
     * database result is already in.
     */
    public void setFinishedQueryPurchases(boolean status) {
        finishedQueryPurchases = status;
        startUpdate();
    }

    public void setNewUserObj(UserDatabaseObject obj) {
        // Only the first object is accepted. Later calls are ignored, including a record taken
        // from a query.
        if(userObject == null) {
            userObject = obj;
            validateUserObj();
        }
    }

    public void startQuery(String firebaseId) {
        // Any earlier pending query is dropped so that only one listener is active.
        if(listener != null) {
            listener.remove();
        }

        listener = db.collection(USERS_COLLECTION).u(USERS_ID, firebaseId).addSnapshotListener(this);
    }

    /**
     * Query the database to see if the sync id of the file has sub to a service.
     *      If so, set the pro communication.
     * @param gFile Google File opened.
     */
    public void startSyncIdCheck(File gFile) {
        String syncId;

        // The flag is reset so that a value from the previously opened file does not linger.
        syncIdOwnerHasProAccount = false;

        syncId = ScriptEditor.getInstance().getSyncId();

        // Only shared files with a non-empty sync id and a known user are handled. Otherwise this
        // method changes nothing except the reset above.
        if(gFile.getShared() && !syncId.isEmpty() && userObject != null) {
            //this file was shared with the user and we have their sync code.
            // See if the owner of that sync id has a pro account, if so
            //set the sync protocol as pro.
            //else set the sync as normal.

            if(syncId.equals(userObject.getSyncId())) {
                //local user has matching id.
                SocketSyncManager.getInstance().clearTopic();
                // The user owns this sync id, so the topic is subscribed at once without a query,
                // and the flag stays false.
                SocketSyncManager.getInstance().subscribe(syncId, gFile.getId());
            }
            else {
                // A pending lookup for an earlier file is removed before the new one starts.
                if(syncIdListener != null) {
                    syncIdListener.remove();
                }
                syncIdListener = db.collection(USERS_COLLECTION).u(SYNC_ID, syncId).addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        UserDatabaseObject tempUserObj = null;

                        // This listener is also one-shot and removes itself on its first callback.
                        syncIdListener.remove();
                        syncIdListener = null;

                        if(snapshots == null) {
                            // With no snapshot, the topic is still resubscribed, with the flag
                            // left false.
                            SocketSyncManager.getInstance().clearTopic();
                            SocketSyncManager.getInstance().subscribe(ScriptEditor.getInstance().getSyncId(), gFile.getId());
                            return;
                        }

                        // The first document that holds a syncId field is taken as the owner's
                        // record.
                        for(DocumentSnapshot snapshot : snapshots.getDocuments()) {
                            if(snapshot.contains(SYNC_ID)) {
                                tempUserObj = snapshot.toObject(UserDatabaseObject.class);
                                break;
                            }
                        }

                        if(tempUserObj != null) {
                            syncIdOwnerHasProAccount = tempUserObj.hasProAccount();
                        }

                        // The flag is set before the topic is resubscribed. The sync id is read
                        // again from ScriptEditor at callback time, not taken from the captured
                        // local.
                        SocketSyncManager.getInstance().clearTopic();
                        SocketSyncManager.getInstance().subscribe(ScriptEditor.getInstance().getSyncId(), gFile.getId());
                    }
                });
            }
        }
    }
}
