// Stand-in for firebase-auth's GoogleAuthProvider (not served here), under the minifier's names:
// a = getCredential(idToken, accessToken).
package com.google.firebase.auth;

public class z_2 {

    private z_2() {
    }

    /**
     * accessToken is dropped.
     */
    public static g_2 a(String idToken, String accessToken) {
        return new g_2(idToken);
    }
}
