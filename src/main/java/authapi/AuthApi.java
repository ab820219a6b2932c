package authapi;

import com.google.android.gms.common.api.a_2;

import identity.IdentityApi;
import proxy.ProxyApi;
import signin.IdentityApiImpl;

public abstract class AuthApi {
    public static final a_2.g_2 credentialsClientKey = new a_2.g_2();
    private static final a_2.a_3 credentialsBuilder = new CredentialsClientBuilder();
    private static final a_2 credentialsApi = new a_2("Auth.CREDENTIALS_API", credentialsBuilder, credentialsClientKey);

    public static final a_2.g_2 signInClientKey = new a_2.g_2();
    private static final a_2.a_3 signInBuilder = new SignInClientBuilder();
    public static final a_2 signInApi = new a_2("Auth.GOOGLE_SIGN_IN_API", signInBuilder, signInClientKey);

    public static final a_2 proxyApi = ProxyApiHolder.proxyApi;
    public static final ProxyApi proxyApiImpl = ProxyApiHolder.proxyImpl;

    public static final IdentityApi identityApi = new IdentityApiImpl();
}
