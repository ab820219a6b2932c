package viewmodel;

import a6.g_2;
import a6.k_2;

public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras() {
        this(null, 1, null);
    }

    public final void put(ExtrasKey key, Object element) {
        k_2.e(key, "key");
        a().put(key, element);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        k_2.e(initialExtras, "initialExtras");
        a().putAll(initialExtras.a());
    }

    /**
     * When bit 0 of mask is set, initialExtras is replaced by Empty.INSTANCE. The no-arg
     * constructor passes mask 1, so it starts empty.
     */
    public MutableCreationExtras(CreationExtras initialExtras, int mask, g_2 marker) {
        this((mask & 1) != 0 ? Empty.INSTANCE : initialExtras);
    }
}
