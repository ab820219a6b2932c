/*
 * Base for the file tab pages: the host passes itself in through setParent and calls refresh() on
 * every created page when its action mode ends.
 */
package app.files.ui;

import androidx.fragment.app.Fragment;

import filebrowser.RefreshListener;

//================================================================================

public abstract class BaseTabFragment extends Fragment implements RefreshListener{
    protected CloudFilesFragment parent;

    public void setParent(CloudFilesFragment parent) {
        this.parent = parent;
    }

    abstract public void refresh();
}

//================================================================================
