package authapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.internal.f_2;
import com.google.android.gms.common.api.internal.n_2;
import com.google.android.gms.common.internal.e_2;
import com.google.android.gms.internal.auth.zzbe;

final class ProxyClientBuilder extends a_2.a_3 {
    @Override
    public final a_2.f_2 buildClient(Context context, Looper looper, e_2 settings, Object obj, f_2 connectionCallbacks, n_2 connectionFailedListener) {
        BundleOptions bundleOptions = (BundleOptions) obj;
        return new zzbe(context, looper, settings, bundleOptions, connectionCallbacks, connectionFailedListener);
    }
}
