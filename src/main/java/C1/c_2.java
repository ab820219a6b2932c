package C1;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbns;
import com.google.android.gms.internal.ads.zzbvs;

import q1.g_2;

public final class c_2 implements Runnable {
    /**
     * All four fields are final and set only in the constructor, so run always uses the values
     * given at construction.
     */
    public final b_2 d;
    public final Context a;
    public final String b;
    public final g_2 c;

    public c_2(Context context, String adUnitId, g_2 request, b_2 callback) {
        this.a = context;
        this.b = adUnitId;
        this.c = request;
        this.d = callback;
    }

    /**
     * Only IllegalStateException is caught and reported under the tag "InterstitialAd.load". Any
     * other exception leaves run.
     */
    @Override
    public final void run() {
        Context context = this.a;
        String adUnitId = this.b;
        g_2 request = this.c;
        b_2 callback = this.d;
        try {
            new zzbns(context, adUnitId).zza(request.a(), callback);
        } catch (IllegalStateException e) {
            zzbvs.zza(context).zzg(e, "InterstitialAd.load");
        }
    }
}
