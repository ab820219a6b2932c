// Stand-in for Google Mobile Ads' AdError (com.google.android.gms.ads.AdError).
package q1;

/**
 * Keeps code, message and domain but, unlike AdError, offers no getters for them.
 */
public class b_2 {
    private final int code;
    private final String message;
    private final String domain;

    public b_2(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
