// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (com.google.android.gms.ads.initialization).
package x1;

public interface c_2 {
    /** onInitializationComplete */
    void a(b_2 initializationStatus);
}
