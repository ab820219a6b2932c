// Stand-in for Cloud Firestore's FirebaseFirestoreException (see FirebaseFirestore); the in-memory
// store has no failure to report, so nothing throws it.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
}
