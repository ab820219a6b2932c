/*
 * Immutable credential Api options built from ProxyOptionsBuilder: a force-save-dialog flag and a
 * log session id. They serialize to a Bundle and compare by value, while the consumer package is
 * always null.
 */
package authapi;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ProxyOptions implements Api.ApiOptions.Optional {
    /**
     * DEFAULT uses a fresh builder, so the flag is false and the session id is null.
     */
    public static final ProxyOptions DEFAULT = new ProxyOptions(new ProxyOptionsBuilder());
    private final String consumerPackage = null;
    private final boolean forceSaveDialog;
    private final String logSessionId;

    public ProxyOptions(ProxyOptionsBuilder proxyOptionsBuilder) {
        // The builder field is a Boolean that gets unboxed here; it starts as false, so a null
        // only appears if set directly.
        this.forceSaveDialog = proxyOptionsBuilder.forceSaveDialog;
        this.logSessionId = proxyOptionsBuilder.logSessionId;
    }

    /**
     * These static accessors let ProxyOptionsBuilder's copy constructor read the private fields.
     */
    static String getConsumerPackage(ProxyOptions proxyOptions) {
        return proxyOptions.consumerPackage;
    }

    static String getLogSessionId(ProxyOptions proxyOptions) {
        return proxyOptions.logSessionId;
    }

    static boolean getForceSaveDialog(ProxyOptions proxyOptions) {
        return proxyOptions.forceSaveDialog;
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The consumer_package key is always written, with a null value.
        bundle.putString("consumer_package", null);
        bundle.putBoolean("force_save_dialog", this.forceSaveDialog);
        bundle.putString("log_session_id", this.logSessionId);
        return bundle;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ProxyOptions)) {
            return false;
        }
        ProxyOptions proxyOptions = (ProxyOptions) object;
        // Because the consumer package is always null, that term is always true. So equality rests
        // on the flag and session id, e.g. false with "a" equals false with "a" but not true with
        // "a".
        return Objects.equal(null, null) && this.forceSaveDialog == proxyOptions.forceSaveDialog && Objects.equal(this.logSessionId, proxyOptions.logSessionId);
    }

    @Override
    public final int hashCode() {
        // Hashes the same three values equals compares, so equal instances hash alike.
        return Objects.hashCode(null, Boolean.valueOf(this.forceSaveDialog), this.logSessionId);
    }
}
