// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads.FullScreenContentCallback).
package q1;

public abstract class l_2 {
    /** onAdDismissedFullScreenContent */
    public void b() {
    }

    /** onAdFailedToShowFullScreenContent */
    public void c(b_2 adError) {
    }

    /** onAdShowedFullScreenContent */
    public void e() {
    }
}
