// Stand-in for Google sign-in's GoogleSignInApi (play-services-auth), the type of authapi's AuthApi.googleSignInApi.
// Nothing calls a member of it.
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInApi {
}
