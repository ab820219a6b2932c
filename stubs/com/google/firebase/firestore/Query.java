// Stand-in for Cloud Firestore's Query (see FirebaseFirestore), under the minifier's letters the
// code writes: u = whereEqualTo.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {
    final FirebaseFirestore firestore;
    final String collection;
    // field -> the value it must equal
    final Map<String, Object> filters;

    Query(FirebaseFirestore firestore, String collection, Map<String, Object> filters) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
    }

    public Query u(String field, Object value) {
        Map<String, Object> narrower = new LinkedHashMap<>(filters);
        // A second filter on the same field replaces the first, while in the library both must
        // hold.
        narrower.put(field, CustomClassMapper.serialize(value));
        return new Query(firestore, collection, narrower);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }
}
