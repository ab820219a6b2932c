// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial.InterstitialAd). Loading
// runs the load runnable C1.c_2, whose loader never has an ad, so no instance is ever handed out.
package C1;

import android.app.Activity;
import android.content.Context;

import q1.g_2;
import q1.l_2;

public abstract class a_2 {
    public static void load(Context context, String adUnitId, g_2 request, b_2 callback) {
        // Loads synchronously on the caller's thread, whereas the real load answers
        // asynchronously.
        new c_2(context, adUnitId, request, callback).run();
    }

    public abstract void setFullScreenContentCallback(l_2 callback);

    public abstract void show(Activity activity);
}
