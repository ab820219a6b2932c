/*
 * Wraps an options Bundle for an Api so option sets can be passed around and compared by content.
 */
package authapi;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class BundleOptions implements Api.ApiOptions.Optional {
    public static final BundleOptions EMPTY = new BundleOptions(new Bundle(), null);

    private final Bundle bundle;

    /**
     * The marker argument is ignored; only the bundle is kept.
     */
    BundleOptions(Bundle bundle, ProxyOptionsMarker proxyOptionsMarker) {
        this.bundle = bundle;
    }

    /**
     * Returns a copy so callers cannot change the stored bundle.
     */
    public final Bundle toBundle() {
        return new Bundle(this.bundle);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof BundleOptions)) {
            return false;
        }
        BundleOptions bundleOptions = (BundleOptions) object;
        // Two instances are equal when their bundles hold equal contents, not when they are the
        // same Bundle object.
        return Objects.checkBundlesEquality(this.bundle, bundleOptions.bundle);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.bundle);
    }
}
