/*
 * Keeps pooling-container state in view tags: one key marks a view as a pooling container, another
 * holds a per-view DisposableHolder created on first use. The dispose methods release holders
 * either for a view and all its descendants or only for a group's direct children.
 */
package view;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;

public abstract class ViewTagsKt {
	private static final int disposableTagKey;
	private static final int poolingContainerTagKey;

	static {
		disposableTagKey = ResourceIds.disposableTagKey;
		poolingContainerTagKey = ResourceIds.poolingContainerTagKey;
	}

	public static final void disposeDescendants(View view) {
		Intrinsics.checkNotNullParameter(view, "<this>");
		for (Iterator iterator = ViewKt.getAllViews(view).iterator(); iterator.hasNext();) {
			View view2 = (View)iterator.next();
			// Every visited view gets a holder even if it had none, so the holder tag ends up set
			// on each one.
			getOrCreateHolder(view2).dispose();
		}
	}

	public static final void disposeChildren(ViewGroup viewGroup) {
		Intrinsics.checkNotNullParameter(viewGroup, "<this>");
		for (Iterator iterator = ViewGroupKt.getChildren(viewGroup).iterator(); iterator.hasNext();) {
			View view = (View)iterator.next();
			getOrCreateHolder(view).dispose();
		}
	}

	private static final DisposableHolder getOrCreateHolder(View view) {
		DisposableHolder disposableHolder = (DisposableHolder)view.getTag(disposableTagKey);
		if (disposableHolder == null) {
			disposableHolder = new DisposableHolder();
			view.setTag(disposableTagKey, disposableHolder);
		}
		return disposableHolder;
	}

	public static final void setPoolingContainer(View view, boolean isPoolingContainer) {
		Intrinsics.checkNotNullParameter(view, "<this>");
		// Stored as a Boolean under its own key, separate from the holder tag.
		view.setTag(poolingContainerTagKey, Boolean.valueOf(isPoolingContainer));
	}
}
