package coroutine;

import T5.a_2;
import T5.b_2;

/**
 * The order of these constants fixes each ordinal and the order values() returns.
 */
public enum SuspendState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final a_2 $ENTRIES = b_2.a(values());
}
