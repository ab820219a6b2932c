/*
 * A Runnable that holds a context, an ad unit id, a request and a callback, and when run passes
 * request.a() and the callback to a new zzbns built from the context and ad unit id.
 */
package C1;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbns;
import com.google.android.gms.internal.ads.zzbvs;

import q1.g_2;

public final class c_2 implements Runnable {
    public final b_2 callback;
    public final Context context;
    public final String adUnitId;
    public final g_2 request;

    public c_2(Context context, String adUnitId, g_2 request, b_2 callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            new zzbns(context, adUnitId).zza(request.a(), callback);
        } catch (IllegalStateException e) {
            // An IllegalStateException is not rethrown. It is reported through zzbvs under the tag
            // "InterstitialAd.load", so run() returns normally.
            zzbvs.zza(context).zzg(e, "InterstitialAd.load");
        }
    }
}
