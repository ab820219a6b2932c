// Stand-in for Google Mobile Ads' internal error reporter (play-services-ads-lite's zzbvs): it only logs.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class zzbvs {
    private static final zzbvs INSTANCE = new zzbvs();

    /**
     * The context is not read.
     */
    public static zzbvs zza(Context context) {
        return INSTANCE;
    }

    public void zzg(Throwable error, String where) {
        Log.w("Ads", where, error);
    }
}
