/*
 * Declares the App Set ID feature, version 1, and an array holding just that feature.
 */
package app.appset;

import com.google.android.gms.common.Feature;

public abstract class AppSetIdConstants {
    public static final Feature APP_SET_ID_FEATURE = new Feature("app_set_id", 1L);

    public static final Feature[] FEATURES = { AppSetIdConstants.APP_SET_ID_FEATURE };
}
