// Stand-in for GoogleSignIn of play-services-auth under its real name, as MainActivity calls it;
// the sign-in state is a_2's (the minifier's name of the same class).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.UUID;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /**
     * Gives only the account that a_2.d stored in this process, whereas the real call reads the
     * account saved on the device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return a_2.c(context);
    }

    /**
     * For tests only: the account that the sign-in screen returns from now on (null: the user
     * cancels). Its ID token is an unsigned JWT whose claims sub and email the Firebase Auth
     * stand-in reads.
     */
    public static void setSignInAccountForTests(String email) {
        if (email == null) {
            a_2.chosenAccount = null;
            return;
        }
        String id = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        String idToken;
        try {
            idToken = encode(new JSONObject().put("alg", "none").put("typ", "JWT")) + "."
                    + encode(new JSONObject().put("sub", id).put("email", email)) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        a_2.chosenAccount = GoogleSignInAccount.zaa(id, idToken, email, null, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>());
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
