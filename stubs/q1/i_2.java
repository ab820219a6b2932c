// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads.AdView). It loads nothing from a
// network, so the banner stays empty.
package q1;

import android.content.Context;
import android.view.View;

public final class i_2 extends View {
    private String adUnitId;
    private h_2 adSize;

    public i_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // Can be set again here; AdView throws IllegalStateException on a second call.
        this.adUnitId = adUnitId;
    }

    public void setAdSize(h_2 adSize) {
        this.adSize = adSize;
    }

    /** loadAd(AdRequest): there is no ad to fill the banner with. */
    public void b(g_2 request) {
    }
}
