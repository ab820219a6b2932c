// Stand-in for Cloud Firestore's PersistentCacheSettings (see FirebaseFirestore), under the
// minifier's names the code writes: b = newBuilder, and a = build on its builder.
package com.google.firebase.firestore;

public class u_2 {

    private u_2() {
    }

    public static a_2 b() {
        return new a_2();
    }

    public static final class a_2 {
        public u_2 a() {
            return new u_2();
        }
    }
}
