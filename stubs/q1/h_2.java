// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize).
package q1;

import android.content.Context;

public final class h_2 {
    private final int width;

    private h_2(int width) {
        this.width = width;
    }

    /** getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context, int width in dp) */
    public static h_2 a(Context context, int width) {
        // Ignores the context and keeps only the width; the SDK also works out a banner height
        // from the screen.
        return new h_2(width);
    }
}
