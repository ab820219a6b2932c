/*
 * Unchecked base for fragment strict-mode violations, keeping the offending fragment beside the
 * message for getFragment.
 */
package fragment.violation;

import androidx.fragment.app.Fragment;

public abstract class FragmentStrictModeViolation extends RuntimeException {
	private final Fragment fragment;

	public FragmentStrictModeViolation(Fragment fragment, String message) {
		super(message);
		this.fragment = fragment;
	}

	public final Fragment getFragment() {
		return this.fragment;
	}
}
