// Stand-in for Firebase Cloud Messaging (FirebaseMessaging of firebase-messaging, not served here),
// under the minifier's name the code writes: J = subscribeToTopic. No push server is reached; a
// message arrives when something starts the FirebaseMessagingService with it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * The topic is ignored, and the task comes back already complete.
     */
    public Task<Void> J(String topic) {
        return Tasks.forResult(null);
    }
}
