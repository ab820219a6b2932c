/*
 * Collects class-to-initializer pairs and turns them into a ViewModelProvider.Factory.
 * addInitializer converts each KClass to its Java class, and build hands a copy of the entries to
 * ViewModelInitializerFactory, where the last matching entry wins.
 */
package viewmodel;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class InitializerRegistry {
    private final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        initializers.add(new InitializerEntry(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        // The built factory gets its own array, so entries added after build do not reach it.
        InitializerEntry[] entries = (InitializerEntry[]) this.initializers.toArray(new InitializerEntry[0]);
        return new ViewModelInitializerFactory(Arrays.copyOf(entries, entries.length));
    }
}
