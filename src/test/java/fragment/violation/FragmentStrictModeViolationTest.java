/*
 * Checks that two fragment strict-mode violations build their messages from the fragment's string
 * form, plus the previous ID for reuse, and hand the same fragment back.
 */
package fragment.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;

import org.junit.Test;

public class FragmentStrictModeViolationTest {
    @Test
    public void violationsNameTheFragment() {
        Fragment fragment = new Fragment();
        // The reuse violation is held through its FragmentStrictModeViolation supertype.
        FragmentStrictModeViolation reuse = new FragmentReuseViolation(fragment, "old-id");

        assertEquals("Attempting to reuse fragment " + fragment + " with previous ID old-id", reuse.getMessage());
        assertSame(fragment, reuse.getFragment());
        assertEquals("Attempting to get target fragment from fragment " + fragment,
                new GetTargetFragmentUsageViolation(fragment).getMessage());
    }
}
