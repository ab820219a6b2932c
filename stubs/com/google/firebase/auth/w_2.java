// Stand-in for firebase-auth's GetTokenResult (not served here), under the minifier's letters:
// c = getToken.
package com.google.firebase.auth;

public class w_2 {
    private final String token;

    w_2(String token) {
        this.token = token;
    }

    public String c() {
        return token;
    }
}
