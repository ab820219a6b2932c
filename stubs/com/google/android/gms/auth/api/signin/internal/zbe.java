// Stand-in for Google sign-in's client (play-services-auth's auth.api.signin.internal.zbe), built by authapi's
// SignInClientBuilder. It binds to no service.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class zbe extends GmsClient<IInterface> {
    public zbe(Context context, Looper looper, ClientSettings settings, GoogleSignInOptions options,
               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        super(context, looper, 91, settings, callbacks, listener);
    }

    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        // Returns null for every binder, where the library's client wraps it in the sign-in
        // service interface.
        return null;
    }

    @Override
    protected String getServiceDescriptor() {
        return "sign-in (stand-in)";
    }

    @Override
    protected String getStartServiceAction() {
        return "sign-in (stand-in)";
    }
}
