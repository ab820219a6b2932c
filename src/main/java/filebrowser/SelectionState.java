/*
 * Keeps three separate selection lists. They are public and final, so callers change their
 * contents directly.
 */
package filebrowser;

import app.documentfile.DocumentFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection of one files screen, shared by its tabs: Drive files by id, local scripts and the
 * other local files (downloads). CloudFilesFragment deletes and shares from these lists.
 */
public class SelectionState {
    public final List<String> selectedIds = new ArrayList<String>();
    public final List<DocumentFile> selectedItems = new ArrayList<DocumentFile>();
    public final List<DocumentFile> downloads = new ArrayList<DocumentFile>();

    public int getSelectedCount() {
        // The lists are counted independently and may hold duplicates, e.g. 2 ids, 1 script and 0
        // downloads give 3.
        return selectedIds.size() + selectedItems.size() + downloads.size();
    }

    public void clear() {
        selectedIds.clear();
        selectedItems.clear();
        downloads.clear();
    }
}
