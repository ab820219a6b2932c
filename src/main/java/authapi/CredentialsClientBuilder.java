/*
 * Creates the credentials Api client when the framework asks, passing the connection callbacks
 * through.
 */
package authapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.auth_api.zbd;

final class CredentialsClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The options object must be a ProxyOptions; anything else throws ClassCastException.
        ProxyOptions proxyOptions = (ProxyOptions) obj;
        return new zbd(context, looper, settings, proxyOptions, connectionCallbacks, connectionFailedListener);
    }
}
