// Stand-in for Cloud Firestore's ListenerRegistration (see FirebaseFirestore): after remove, the
// listener is called no more.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
