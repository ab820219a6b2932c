/*
 * Builds the Api descriptors for credentials and Google sign-in, each from a fresh client key and
 * its client builder, and re-exports the proxy Api from ProxyApiHolder alongside a GoogleSignInApi
 * instance.
 */
package authapi;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.auth.api.signin.internal.zbd;

public abstract class AuthApi {
    public static final Api.ClientKey credentialsClientKey = new Api.ClientKey();
    private static final Api.AbstractClientBuilder credentialsBuilder = new CredentialsClientBuilder();
    /**
     * The key, builder and Api are declared in this order because static fields initialize top to
     * bottom, and each Api constructor needs the two before it.
     */
    private static final Api credentialsApi = new Api("Auth.CREDENTIALS_API", credentialsBuilder, credentialsClientKey);

    public static final Api.ClientKey signInClientKey = new Api.ClientKey();
    private static final Api.AbstractClientBuilder signInBuilder = new SignInClientBuilder();
    public static final Api signInApi = new Api("Auth.GOOGLE_SIGN_IN_API", signInBuilder, signInClientKey);

    /**
     * Reading these fields triggers ProxyApiHolder's static initialization.
     */
    public static final Api proxyApi = ProxyApiHolder.proxyApi;
    public static final ProxyApi proxyApiImpl = ProxyApiHolder.proxyImpl;

    public static final GoogleSignInApi googleSignInApi = new zbd();
}
