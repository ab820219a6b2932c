// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (com.google.android.gms.ads.interstitial).
package C1;

import q1.m_2;

public abstract class b_2 {
    public void onAdLoaded(a_2 interstitialAd) {
    }

    public void onAdFailedToLoad(m_2 loadAdError) {
    }
}
