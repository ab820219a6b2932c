/*
 * Holds the proxy Api descriptor, its client key and builder, and a ProxyApi implementation as
 * static constants.
 */
package authapi;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.zzbt;

import com.google.android.gms.auth.api.proxy.ProxyApi;

public abstract class ProxyApiHolder {

    public static final Api.ClientKey proxyClientKey = new Api.ClientKey();
    private static final Api.AbstractClientBuilder proxyClientBuilder = new ProxyClientBuilder();
    public static final Api proxyApi = new Api("Auth.PROXY_API", proxyClientBuilder, proxyClientKey);
    /**
     * AuthApi reads this as proxyApiImpl.
     */
    public static final ProxyApi proxyImpl = new zzbt();

}
