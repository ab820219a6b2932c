package authapi;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.internal.auth.zzbt;

import proxy.ProxyApi;

public abstract class ProxyApiHolder {

    public static final a_2.g_2 proxyClientKey = new a_2.g_2();
    private static final a_2.a_3 proxyClientBuilder = new ProxyClientBuilder();
    public static final a_2 proxyApi = new a_2("Auth.PROXY_API", proxyClientBuilder, proxyClientKey);
    public static final ProxyApi proxyImpl = new zzbt();

}
