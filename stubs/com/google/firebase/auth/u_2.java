// Stand-in for firebase-auth's FirebaseUser (not served here), under the minifier's letters the
// code writes: o = getUid, g = getEmail, h = getIdToken(forceRefresh).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class u_2 {
    private final String uid;
    private final String email;
    private final String idToken;

    u_2(String uid, String email, String idToken) {
        this.uid = uid;
        this.email = email;
        this.idToken = idToken;
    }

    public String o() {
        return uid;
    }

    public String g() {
        return email;
    }

    /**
     * forceRefresh is ignored, and the same token comes back every time.
     */
    public Task<w_2> h(boolean forceRefresh) {
        return Tasks.forResult(new w_2(idToken));
    }
}
