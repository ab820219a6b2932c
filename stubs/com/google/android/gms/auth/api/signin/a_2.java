// Stand-in for GoogleSignIn of play-services-auth (its sign-in runs in Google Play services, which
// this host lacks), under the minifier's name and letters the code writes: a = getClient,
// c = getLastSignedInAccount, d = getSignedInAccountFromIntent. The signed-in account is kept for
// the whole process; the sign-in screen's result gives the account that a test chose with
// GoogleSignIn.setSignInAccountForTests. GoogleSignInOptions and GoogleSignInAccount are the real
// classes of play-services-base.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class a_2 {
    static GoogleSignInAccount signedInAccount;
    static GoogleSignInAccount chosenAccount;

    private a_2() {
    }

    public static b_2 a(Activity activity, GoogleSignInOptions options) {
        return new b_2();
    }

    public static GoogleSignInAccount c(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> d(Intent data) {
        if (chosenAccount == null) {
            // The intent is ignored: with no test account chosen this always fails as canceled,
            // whereas the real call reads the result from the intent.
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        signedInAccount = chosenAccount;
        return Tasks.forResult(signedInAccount);
    }
}
