// Stand-in for Google Mobile Ads' internal interstitial loader (play-services-ads-lite's zzbns), run by C1.c_2. It
// loads nothing from a network: every load reports "no fill" later, on the main thread.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import C1.b_2;
import q1.g_2;
import q1.m_2;

public final class zzbns {
    public zzbns(Context context, String adUnitId) {
    }

    /**
     * The request is never read, so every load fails the same way whatever it asks for.
     */
    public void zza(g_2 request, final b_2 callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAdFailedToLoad(new m_2(3, "No fill.", "com.google.android.gms.ads")));
    }
}
