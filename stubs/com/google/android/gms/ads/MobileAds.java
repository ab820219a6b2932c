// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served). Initialising loads nothing; the
// listener is told on the main thread that it is done.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import x1.b_2;
import x1.c_2;

public class MobileAds {
    /** initialize(Context, OnInitializationCompleteListener). */
    public static void a(Context context, final c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new b_2() {
        }));
    }
}
