/*
 * Collects the force-save-dialog flag and log session id for a ProxyOptions, either from scratch
 * or copied from an existing one.
 */
package authapi;

public final class ProxyOptionsBuilder {
    protected String logSessionId;
    /**
     * Defaults to false so a ProxyOptions built without setting it gets a definite value.
     */
    protected Boolean forceSaveDialog = false;

    public ProxyOptionsBuilder() {
    }

    public final ProxyOptionsBuilder setLogSessionId(String logSessionId) {
        this.logSessionId = logSessionId;
        return this;
    }

    public ProxyOptionsBuilder(ProxyOptions proxyOptions) {
        // The consumer package read here is discarded; only the flag and session id are copied.
        ProxyOptions.getConsumerPackage(proxyOptions);
        this.forceSaveDialog = ProxyOptions.getForceSaveDialog(proxyOptions);
        this.logSessionId = ProxyOptions.getLogSessionId(proxyOptions);
    }
}
