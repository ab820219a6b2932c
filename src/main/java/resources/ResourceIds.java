/*
 * Copies the lifecycle runtime's view tree owner id into a static field.
 */
package resources;

import androidx.lifecycle.runtime.R;

public abstract class ResourceIds {
    public static final int viewTreeLifecycleOwnerId;

    static {
        viewTreeLifecycleOwnerId = R.id.view_tree_lifecycle_owner;
    }
}
