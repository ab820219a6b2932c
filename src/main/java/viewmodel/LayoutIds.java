/*
 * Exposes the lifecycle-viewmodel resource id view_tree_view_model_store_owner as a static int
 * constant.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.R;

public abstract class LayoutIds {
    public static final int viewTreeViewModelStoreOwnerId;
    static {
        viewTreeViewModelStoreOwnerId = R.id.view_tree_view_model_store_owner;
    }
}
