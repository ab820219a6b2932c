/*
 * Checks two things: disposing a view tree tags the parent and each child with a DisposableHolder,
 * and a later disposeChildren keeps the child's existing holder instead of replacing it.
 */
package view;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTagsKtTest {
    @Test
    public void disposalGivesEachViewOfTheTreeOneHolder() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(parent.getContext());
        parent.addView(child);

        ViewTagsKt.disposeDescendants(parent);
        // The child's holder is captured between the two calls, so that assertSame below can prove
        // the second call reused it.
        Object holder = child.getTag(ResourceIds.disposableTagKey);
        ViewTagsKt.disposeChildren(parent);

        assertTrue(parent.getTag(ResourceIds.disposableTagKey) instanceof DisposableHolder);
        assertTrue(holder instanceof DisposableHolder);
        assertSame(holder, child.getTag(ResourceIds.disposableTagKey));
    }
}
