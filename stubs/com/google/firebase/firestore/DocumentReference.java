// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Replaces the document with the object's properties. */
    public Task<Void> set(Object data) {
        // Written synchronously, and the returned task is already complete, unlike the library's.
        firestore.write(collection, id, CustomClassMapper.toMap(data));
        return Tasks.forResult(null);
    }
}
