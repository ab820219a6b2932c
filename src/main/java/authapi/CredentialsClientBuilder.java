package authapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.internal.auth_api.zbd;

final class CredentialsClientBuilder extends a_2.a_3 {
    @Override
    public final a_2.f_2 buildClient(Context context, Looper looper, com.google.android.gms.common.internal.e_2 settings, Object obj, f_2.b_2 connectionCallbacks, f_2.c_2 connectionFailedListener) {
        ProxyOptions proxyOptions = (ProxyOptions) obj;
        return new zbd(context, looper, settings, proxyOptions, connectionCallbacks, connectionFailedListener);
    }
}
