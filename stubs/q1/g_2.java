// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest); the app asks for no targeting.
package q1;

public class g_2 {
    protected g_2() {
    }

    /** The request in the form the loader takes (zza() in the SDK); the stand-in's loader takes the request. */
    public final g_2 a() {
        return this;
    }

    /** AdRequest.Builder */
    public static class a_2 {
        /** build() */
        public g_2 g() {
            return new g_2();
        }
    }
}
