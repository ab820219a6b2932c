package authapi;

import android.os.Bundle;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.internal.q_2;

public final class BundleOptions implements a_2.d_2 {
    public static final BundleOptions EMPTY = new BundleOptions(new Bundle(), null);

    private final Bundle bundle;

    BundleOptions(Bundle bundle, ProxyOptionsMarker proxyOptionsMarker) {
        this.bundle = bundle;
    }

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
        return q_2.a(this.bundle, bundleOptions.bundle);
    }

    @Override
    public final int hashCode() {
        return q_2.c(this.bundle);
    }
}
