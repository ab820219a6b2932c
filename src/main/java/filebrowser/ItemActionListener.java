/*
 * Receives row actions from the list click handlers, with separate callbacks for local
 * DocumentFile rows and Drive file rows, each passing the clicked view.
 */
package filebrowser;

import android.view.View;

import app.documentfile.DocumentFile;

import com.google.api.services.drive.model.File;

public interface ItemActionListener {
    public enum ItemAction
    {
        Open, Select, Deselect, Sub_Menu;
    }
    void onItemAction(DocumentFile item, ItemAction action, View view);
    void onDriveItemAction(File item, ItemAction action, View view);
}
