/*
 * CreationExtras that can take new entries through put after construction, optionally starting
 * with a copy of another extras object's entries.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras() {
        // Passes mask 1, so the bridge constructor replaces the null argument with Empty.INSTANCE.
        this(null, 1, null);
    }

    public final void put(CreationExtras.Key key, Object element) {
        Intrinsics.checkNotNullParameter(key, "key");
        getMap$lifecycle_viewmodel_release().put(key, element);
    }

    @Override
    public Object get(CreationExtras.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return getMap$lifecycle_viewmodel_release().get(key);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // putAll copies each mapping of initialExtras into this object's map.
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask marks the argument as omitted: mask 1 ignores initialExtras and uses
        // Empty.INSTANCE, while mask 0 keeps it.
        this((mask & 1) != 0 ? Empty.INSTANCE : initialExtras);
    }
}
