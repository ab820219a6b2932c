/*
 * Republishes three view-tag IDs from the androidx.fragment resource class as int constants under
 * other names.
 */
package res2;

import androidx.fragment.R;

public abstract class ResourceIds {
    public static final int fragmentContainerViewTagId = R.id.fragment_container_view_tag;
    public static final int specialEffectsControllerViewTagId = R.id.special_effects_controller_view_tag;
    public static final int visibleRemovingFragmentViewTagId = R.id.visible_removing_fragment_view_tag;
}
