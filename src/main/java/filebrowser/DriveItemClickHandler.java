/*
 * Same click routing as CheckableItemClickHandler, but for Drive rows: the checkbox reports Open,
 * the icon Sub_Menu, and a row tap toggles the highlight and reports Select or Deselect. All of
 * these go through onDriveItemAction with the Drive file model.
 */
package filebrowser;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.google.api.services.drive.model.File;

public class DriveItemClickHandler extends ItemClickHandler
{
    private com.github.johnkil.print.PrintView icon;
    /**
     * Held here because the inherited item field is typed DocumentFile and stays unset for Drive
     * rows.
     */
    private File file;
    private CheckBox checkBox;
    private DriveFileAdapter.DriveItemViewHolder holder;
    /**
     * This private field hides the inherited actionListener; onClick uses this one.
     */
    private ItemActionListener actionListener;

    public DriveItemClickHandler(com.github.johnkil.print.PrintView icon, File file, CheckBox checkBox, DriveFileAdapter.DriveItemViewHolder holder, ItemActionListener actionListener)
    {
        this.icon = icon;
        this.holder = holder;
        this.actionListener = actionListener;
        this.file = file;
        this.checkBox = checkBox;
        this.icon.setOnClickListener(this);
        this.checkBox.setOnClickListener(this);
        this.holder.itemView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v == checkBox)
        {
            actionListener.onDriveItemAction(file, ItemActionListener.ItemAction.Open, v);
            return;
        }
        if (v == icon)
        {
            actionListener.onDriveItemAction(file, ItemActionListener.ItemAction.Sub_Menu, v);
            return;
        }
        if (v == this.holder.itemView) {
            // The flag is replaced on the next bind by the selectedIds check, so the listener has
            // to keep selectedIds in step for the highlight to persist.
            this.holder.isSelected = !this.holder.isSelected;
            if (this.holder.isSelected) {
                this.holder.itemView.setBackgroundColor(Color.BLUE);
                actionListener.onDriveItemAction(file, ItemActionListener.ItemAction.Select, v);

            } else {
                this.holder.itemView.setBackgroundColor(this.holder.backgroundColor);
                actionListener.onDriveItemAction(file, ItemActionListener.ItemAction.Deselect, v);

            }
        }
    }
}
