/*
 * Holds pooling-container listeners for one view and releases them on dispose, calling onRelease
 * from the last one added back to the first.
 */
package view;

import androidx.customview.poolingcontainer.PoolingContainerListener;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class DisposableHolder {
    private final ArrayList listeners = new ArrayList();

    public DisposableHolder() {
    }

    public final void dispose() {
        int index = CollectionsKt.getLastIndex(this.listeners);
        while (-1 < index) {
            ((PoolingContainerListener) this.listeners.get(index)).onRelease();
            index--;
        }
    }
}
