// Stand-in for Play services auth's credentials client (internal.auth-api.zbd, which Java cannot name), built by
// authapi's CredentialsClientBuilder. It binds to no service.
package com.google.android.gms.internal.auth_api;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import authapi.ProxyOptions;

public final class zbd extends GmsClient<IInterface> {
    public zbd(Context context, Looper looper, ClientSettings settings, ProxyOptions options,
               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        super(context, looper, 68, settings, callbacks, listener);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        // Returns null for every binder, where the library's client wraps it in the credentials
        // service interface.
        return null;
    }

    @Override
    protected String getServiceDescriptor() {
        return "credentials (stand-in)";
    }

    @Override
    protected String getStartServiceAction() {
        return "credentials (stand-in)";
    }
}
