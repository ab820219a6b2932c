package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKey implements CoroutineContext.Key {
    /**
     * A reference to the base context key which this key instance is related to.
     */
    private final CoroutineContext.Key topmostKey;

    private final Function1 safeCast;

    /**
     * Base keys are flattened, so a chain of keys all share one root. For example, if C's base is
     * B and B's base is A, then C stores A, not B.
     */
    public AbstractKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");

        this.safeCast = safeCast;
        // A base key that is itself an AbstractKey is replaced by its own topmost key
        this.topmostKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topmostKey : baseKey;
    }

    /**
     * Matches this key itself or the flattened root base key, but never an intermediate key in the
     * chain.
     */
    public final boolean matches(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topmostKey == key;
    }

    /**
     * Whatever safeCast yields is cast to Element, so a null result comes back as null.
     */
    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element) safeCast.invoke(element);
    }
}
