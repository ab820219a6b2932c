package app.appset;

import app.api.ApiFeature;

public abstract class AppSetIdConstants {
    public static final ApiFeature APP_SET_ID_FEATURE = new ApiFeature("app_set_id", 1L);

    /**
     * Array form of the features above. A new feature constant must be added here too.
     */
    public static final ApiFeature[] FEATURES = { AppSetIdConstants.APP_SET_ID_FEATURE };
}
