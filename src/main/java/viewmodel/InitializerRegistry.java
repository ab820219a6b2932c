package viewmodel;

import Z5.l_2;

import a6.k_2;

import androidx.lifecycle.B_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class InitializerRegistry {
    /**
     * Entries keep insertion order and duplicates are kept.
     */
    private final List initializers = (List) new ArrayList();

    public final void addInitializer(e6.b_2 clazz, l_2 initializer) {
        k_2.e(clazz, "clazz");
        k_2.e(initializer, "initializer");
        initializers.add(new InitializerEntry(Y5.a_2.a(clazz), initializer));
    }

    public final B_2.b_2 build() {
        // build() copies the list into a new array, so entries added later never reach a factory
        // already built.
        InitializerEntry[] entries = (InitializerEntry[]) ((Collection) this.initializers).toArray(new InitializerEntry[0]);
        return new ViewModelInitializerFactory(Arrays.copyOf(entries, entries.length));
    }
}
