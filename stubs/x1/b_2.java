// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization).
package x1;

/**
 * Declares no methods; InitializationStatus has getAdapterStatusMap.
 */
public interface b_2 {
}
