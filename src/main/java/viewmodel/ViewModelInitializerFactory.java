package viewmodel;

import a6.k_2;

import androidx.lifecycle.A_2;
import androidx.lifecycle.B_2;

public final class ViewModelInitializerFactory implements B_2.b_2 {
    private final InitializerEntry[] initializers;

    public ViewModelInitializerFactory(InitializerEntry... initializers) {
        k_2.e(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public A_2 b(Class clazz, CreationExtras extras) {
        k_2.e(clazz, "modelClass");
        k_2.e(extras, "extras");
        A_2 viewModel = null;
        // Every entry is visited and each one k_2.a accepts overwrites the result. The last
        // accepted entry decides, and one that yields a non-A_2 value resets the result to null.
        for (InitializerEntry entry : initializers)
            if (k_2.a(entry.getClazz(), clazz)) {
                Object value = entry.getInitializer().invoke(extras);
                if (value instanceof A_2) {
                    viewModel = (A_2) value;
                } else viewModel = null;
            }
        // No accepted entry, or a last one without an A_2, ends in IllegalArgumentException.
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + clazz.getName());
    }

}
