// Stand-in for Google sign-in's API implementation (play-services-auth's auth.api.signin.internal.zbd), which
// authapi's AuthApi creates.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * Has no members, unlike the library's implementation of the sign-in API.
 */
public final class zbd implements GoogleSignInApi {
}
