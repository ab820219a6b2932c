// Stand-in for Cloud Firestore's settings (see FirebaseFirestore): the in-memory store has no
// cache to configure, so the settings are only kept.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    private final u_2 localCacheSettings;

    private FirebaseFirestoreSettings(u_2 localCacheSettings) {
        this.localCacheSettings = localCacheSettings;
    }

    public static final class Builder {
        private u_2 localCacheSettings;

        public Builder setLocalCacheSettings(u_2 settings) {
            localCacheSettings = settings;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(localCacheSettings);
        }
    }
}
