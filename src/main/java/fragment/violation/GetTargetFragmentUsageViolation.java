/*
 * Target-fragment violation whose message reports an attempt to get the given fragment's target
 * fragment.
 */
package fragment.violation;

import androidx.fragment.app.Fragment;

public final class GetTargetFragmentUsageViolation extends TargetFragmentUsageViolation {
	public GetTargetFragmentUsageViolation(Fragment fragment) {
		super(fragment, "Attempting to get target fragment from fragment " + fragment);
	}
}
