package view;

import androidx.customview.poolingcontainer.PoolingContainerListener;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class DisposableHolder {
    private final ArrayList disposables = new ArrayList();

    public DisposableHolder() {
    }

    public final void dispose() {
        int index = CollectionsKt.getLastIndex(this.disposables);
        while (-1 < index) {
            ((PoolingContainerListener) this.disposables.get(index)).onRelease();
            index--;
        }
    }
}
