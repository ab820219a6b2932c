package app.util;

import kotlin.collections.SetsKt;

import java.util.Set;

/**
 * Holds a constant set of numbers, reachable statically or through {@link #HOLDER}.
 */
public abstract class ConstantSets {

    public final static Holder HOLDER = new Holder();

    /**
     * Created once; getNumbers and HOLDER.getNumbers both return this same instance.
     */
    private static final Set<Integer> numbers = SetsKt.setOf(new Integer[]{7, 20});

    private static final int DEFAULT_VALUE = 1;

    public static final Set<Integer> getNumbers() {
        return numbers;
    }

    /* accessor object for the number set */
    public static final class Holder {
        /**
         * Private, so HOLDER is the only instance there is.
         */
        private Holder() {

        }

        public Set<Integer> getNumbers() {

            return app.util.ConstantSets.getNumbers();
        }
    }
}
