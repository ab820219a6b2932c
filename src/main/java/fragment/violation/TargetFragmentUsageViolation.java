/*
 * Abstract grouping for target-fragment violations that hands the fragment and message straight to
 * the base.
 */
package fragment.violation;

import androidx.fragment.app.Fragment;

public abstract class TargetFragmentUsageViolation extends FragmentStrictModeViolation {
    public TargetFragmentUsageViolation(Fragment fragment, String message) {
        super(fragment, message);
    }
}
