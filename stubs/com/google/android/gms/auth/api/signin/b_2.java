// Stand-in for GoogleSignInClient of play-services-auth (see a_2), under the minifier's name and
// letters the code writes: d = getSignInIntent, e = silentSignIn; signOut keeps its name.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class b_2 {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    b_2() {
    }

    public Intent d() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Returns an already completed task built from the stored account, where the library asks Play
     * services and may refresh the token.
     */
    public Task<GoogleSignInAccount> e() {
        if (a_2.signedInAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(a_2.signedInAccount);
    }

    public Task<Void> signOut() {
        a_2.signedInAccount = null;
        return Tasks.forResult(null);
    }
}
