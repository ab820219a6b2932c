/*
 * Violation for adding a fragment through a <fragment> tag; its message names the fragment and the
 * container, which is also stored.
 */
package fragment.violation;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class FragmentTagUsageViolation extends FragmentStrictModeViolation {
	private final ViewGroup container;
	public FragmentTagUsageViolation(Fragment fragment, ViewGroup viewGroup) {
		super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + viewGroup);
		this.container = viewGroup;
	}
}
