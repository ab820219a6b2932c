package authapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f_2;

import java.util.Collections;
import java.util.List;

import signin.SignInClientImpl;

final class SignInClientBuilder extends a_2.a_3 {
    @Override
    public final a_2.f_2 buildClient(Context context, Looper looper, com.google.android.gms.common.internal.e_2 settings, Object obj, f_2.b_2 connectionCallbacks, f_2.c_2 connectionFailedListener) {
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) obj;
        return new SignInClientImpl(context, looper, settings, googleSignInOptions, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final List getImpliedScopes(Object obj) {
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) obj;
        return googleSignInOptions == null ? Collections.emptyList() : googleSignInOptions.l();
    }
}
