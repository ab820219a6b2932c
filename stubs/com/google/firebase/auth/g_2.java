// Stand-in for firebase-auth's AuthCredential (not served here), under the minifier's name: a
// Google credential made by z_2.
package com.google.firebase.auth;

public class g_2 {
    final String idToken;

    g_2(String idToken) {
        this.idToken = idToken;
    }
}
