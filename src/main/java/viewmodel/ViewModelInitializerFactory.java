package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class ViewModelInitializerFactory implements ViewModelProvider.Factory {
    private final InitializerEntry[] initializers;

    public ViewModelInitializerFactory(InitializerEntry... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class clazz, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(clazz, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel = null;
        // Every entry is visited and each one Intrinsics.areEqual accepts overwrites the result. The last
        // accepted entry decides, and one that yields a non-ViewModel value resets the result to null.
        for (InitializerEntry entry : initializers)
            if (Intrinsics.areEqual(entry.getClazz(), clazz)) {
                Object value = entry.getInitializer().invoke(extras);
                if (value instanceof ViewModel) {
                    viewModel = (ViewModel) value;
                } else viewModel = null;
            }
        // No accepted entry, or a last one without a ViewModel, ends in IllegalArgumentException.
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + clazz.getName());
    }

}
