package view;

import P5.n_2;

import java.util.ArrayList;

final class DisposableHolder {
    private final ArrayList disposables = new ArrayList();

    public DisposableHolder() {
    }

    public final void dispose() {
        int index = n_2.f(this.disposables);
        if (-1 < index) {
            android.support.v4.media.session.b_2.a(this.disposables.get(index));
            throw null;
        }
    }
}
