/*
 * Registers one initializer for NoteModel and checks that the factory built from the registry runs
 * it with the given creation extras, and refuses a class that has no initializer.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;

public class ViewModelInitializerFactoryTest {
    static final class NoteModel extends ViewModel {
        final Object text;

        NoteModel(Object text) {
            this.text = text;
        }
    }

    @Test
    public void factoryCreatesTheRegisteredModelFromTheExtras() {
        final CreationExtras.Key<String> key = new CreationExtras.Key<String>() {
        };
        InitializerRegistry registry = new InitializerRegistry();
        // Initializers are keyed by Kotlin class, hence getKotlinClass; the lambda casts its
        // argument to CreationExtras to read the key.
        registry.addInitializer(JvmClassMappingKt.getKotlinClass(NoteModel.class),
                extras -> new NoteModel(((CreationExtras) extras).get(key)));
        ViewModelProvider.Factory factory = registry.build();
        MutableCreationExtras extras = new MutableCreationExtras();
        extras.put(key, "draft");

        assertEquals("draft", factory.create(NoteModel.class, extras).text);
        // ViewModel itself was never registered, so create throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> factory.create(ViewModel.class, extras));
    }
}
