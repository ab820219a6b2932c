package viewmodel;

import Z5.l_2;

import a6.k_2;

/**
 * Immutable pair of a class and the l_2 that the factory invokes with extras for that class.
 */
public final class InitializerEntry {
    private final Class clazz;
    private final l_2 initializer;
    public InitializerEntry(Class clazz, l_2 initializer) {
        k_2.e(clazz, "clazz");
        k_2.e(initializer, "initializer");
        this.clazz = clazz;
        this.initializer = initializer;
    }
    public final Class getClazz() {
        return this.clazz;
    }

    public final l_2 getInitializer() {
        return this.initializer;
    }
}
