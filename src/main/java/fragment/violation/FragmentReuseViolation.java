/*
 * Strict-mode violation for reusing a fragment, whose message names the fragment and the previous
 * ID that is also stored.
 */
package fragment.violation;

import androidx.fragment.app.Fragment;

public final class FragmentReuseViolation extends FragmentStrictModeViolation {
	private final String previousFragmentId;

	public FragmentReuseViolation(Fragment fragment, String previousFragmentId) {
		super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
		this.previousFragmentId = previousFragmentId;
	}
}
