/*
 * Creates the proxy Api client from AuthProxyOptions, passing context, looper, settings and both
 * connection callbacks straight to it.
 */
package authapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.internal.auth.zzbe;

final class ProxyClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // The options must be AuthProxyOptions or this cast throws ClassCastException.
        AuthProxyOptions authProxyOptions = (AuthProxyOptions) obj;
        return new zzbe(context, looper, settings, authProxyOptions, connectionCallbacks, connectionFailedListener);
    }
}
