// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads.LoadAdError).
package q1;

public final class m_2 extends b_2 {
    public m_2(int code, String message, String domain) {
        super(code, message, domain);
    }
}
