// Stands in for Cloud Firestore's client (firebase-firestore, not served here) with a working
// in-memory replacement: one store for the whole process, of collections of documents (maps,
// ordered by id), written from objects through their bean properties, queried with whereEqualTo,
// and snapshot listeners that are called on the main thread after the call that registers them
// returns, and again whenever a write changes their results, until they are removed.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    // collection -> document id -> document data
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Only kept, while the library throws IllegalStateException once the instance has been used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        // Any string is accepted as a collection name, while the library requires a path with an
        // odd number of segments.
        return new CollectionReference(this, collectionPath);
    }

    synchronized void write(String collection, String id, Map<String, Object> data) {
        collections.computeIfAbsent(collection, k -> new TreeMap<>()).put(id, data);
        for (Registration registration : registrations) {
            if (registration.query.collection.equals(collection)) {
                registration.post();
            }
        }
    }

    /** The documents the query matches, id -> a copy of the data. */
    synchronized Map<String, Map<String, Object>> find(Query query) {
        Map<String, Map<String, Object>> found = new LinkedHashMap<>();
        Map<String, Map<String, Object>> documents = collections.get(query.collection);
        if (documents == null) {
            return found;
        }
        for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
            boolean matches = true;
            for (Map.Entry<String, Object> filter : query.filters.entrySet()) {
                Map<String, Object> data = document.getValue();
                // Objects.equals tells Long from Double, so 1 never matches 1.0 here, while the
                // library compares numbers by value.
                matches &= data.containsKey(filter.getKey())
                        && Objects.equals(data.get(filter.getKey()), filter.getValue());
            }
            if (matches) {
                found.put(document.getKey(), CustomClassMapper.toMap(document.getValue()));
            }
        }
        return found;
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        registration.post();
        return registration;
    }

    private class Registration implements ListenerRegistration, Runnable {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        private boolean active = true;
        private Map<String, Map<String, Object>> delivered;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void post() {
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void run() {
            Map<String, Map<String, Object>> found;
            synchronized (FirebaseFirestore.this) {
                if (!active) {
                    return;
                }
                found = find(query);
                if (found.equals(delivered)) {
                    return;
                }
                delivered = found;
            }
            List<DocumentSnapshot> documents = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> document : found.entrySet()) {
                documents.add(new DocumentSnapshot(
                        new DocumentReference(FirebaseFirestore.this, query.collection, document.getKey()),
                        document.getValue()));
            }
            listener.onEvent(new QuerySnapshot(documents), null);
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                registrations.remove(this);
            }
        }
    }
}
