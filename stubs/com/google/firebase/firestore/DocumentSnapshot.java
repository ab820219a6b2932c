// Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): a document as it was
// when the snapshot was taken.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean contains(String field) {
        // Looks at top-level keys only, while the library reads a dotted name as a nested field
        // path.
        return data.containsKey(field);
    }

    public DocumentReference getReference() {
        return reference;
    }

    public <T> T toObject(Class<T> valueType) {
        return CustomClassMapper.toObject(data, valueType);
    }
}
