package view;

import a6.k_2;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.a0_2;
import androidx.core.view.b0_2;

import java.util.Iterator;

public abstract class ViewTagsKt {
	private static final int disposableTagKey;
	private static final int flagTagKey;

	static {
		disposableTagKey = ResourceIds.disposableTagKey;
		flagTagKey = ResourceIds.flagTagKey;
	}

	public static final void disposeDescendants(View view) {
		k_2.e(view, "<this>");
		for (Iterator iterator = b0_2.a(view).iterator(); iterator.hasNext();) {
			View view2 = (View)iterator.next();
			getOrCreateHolder(view2).dispose();
		}
	}

	public static final void disposeChildren(ViewGroup viewGroup) {
		k_2.e(viewGroup, "<this>");
		for (Iterator iterator = a0_2.a(viewGroup).iterator(); iterator.hasNext();) {
			View view = (View)iterator.next();
			getOrCreateHolder(view).dispose();
		}
	}

	private static final DisposableHolder getOrCreateHolder(View view) {
		int i = disposableTagKey;
		DisposableHolder disposableHolder = (DisposableHolder)view.getTag(i);
		if (disposableHolder == null) {
			disposableHolder = new DisposableHolder();
			view.setTag(i, disposableHolder);
		}
		return disposableHolder;
	}

	public static final void setFlagTag(View view, boolean z) {
		k_2.e(view, "<this>");
		view.setTag(flagTagKey, Boolean.valueOf(z));
	}
}
