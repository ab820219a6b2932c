// Stand-in for Firebase Authentication (FirebaseAuth of firebase-auth, not served here), under the
// minifier's letters the code writes: e = getCurrentUser, j = signInWithCredential, k = signOut.
// The signed-in user is kept for the whole process. A Google credential signs in the user named
// by the claims (sub, email) of its ID token, a JWT as the sign-in stand-in issues it.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private u_2 currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public u_2 e() {
        return currentUser;
    }

    public Task<u_2> j(g_2 credential) {
        String uid;
        String email;
        try {
            // No signature is checked here, while the library has its server verify the token.
            String payload = credential.idToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8));
            uid = claims.getString("sub");
            email = claims.optString("email", null);
        } catch (Exception e) {
            return Tasks.forException(new FirebaseException("The credential's ID token is malformed"));
        }
        // The user's ID token is a random UUID, not a JWT as the library issues.
        currentUser = new u_2(uid, email, UUID.randomUUID().toString());
        return Tasks.forResult(currentUser);
    }

    public void k() {
        currentUser = null;
    }
}
