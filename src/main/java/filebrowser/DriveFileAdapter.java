/*
 * Binds Drive file models to rows with a title, an icon and a checkbox. Selection is tracked by
 * file ID in selectedIds rather than by object, and each row gets a DriveItemClickHandler that
 * reports through onDriveItemAction. When settings say the document came from Drive, the row whose
 * ID matches the stored Drive file ID gets a checked, disabled checkbox. Its holder type mirrors
 * BaseItemViewHolder but is separate, since this adapter does not extend BaseItemAdapter.
 */
package filebrowser;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.SettingsManager;

import com.github.johnkil.print.PrintView;
import com.google.api.services.drive.model.File;

import java.util.List;

public class DriveFileAdapter extends RecyclerView.Adapter {
    private List items;
    /**
     * Holds ID strings, compared with item.getId() on each bind.
     */
    private List selectedIds;
    private ItemActionListener actionListener;
    private int iconColor;
    public DriveFileAdapter(List items, List selectedIds, ItemActionListener actionListener, int iconColor)
    {
        this.items = items;
        this.selectedIds = selectedIds;
        this.iconColor = iconColor;
        this.actionListener = actionListener;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DriveItemViewHolder) holder, position);
    }
    public void bindItem(DriveItemViewHolder holder, int position)
    {
        File item = (File) items.get(position);
        TextView textView = holder.itemView.findViewById(R.id.txtDrvItemTitle);
        textView.setText(item.getName());
        SettingsManager settings = SettingsManager.getInstance();
        PrintView v = holder.itemView.findViewById(R.id.pvIcon);
        if (settings.getTheme() == SettingsManager.Theme.Dark)
            v.setIconColor(iconColor);

        // Reset before the scan because holders are recycled; the loop is linear in the number of
        // selected IDs and stops at the first match.
        holder.isSelected = false;
        for(String id: (List<String>)selectedIds)
        {
            if(id.equals(item.getId()))
            {
                holder.isSelected = true;
                break;
            }
        }
        if (holder.isSelected)
        {
            holder.itemView.setBackgroundColor(Color.BLUE);
        }
        else
        {
            holder.itemView.setBackgroundColor(holder.backgroundColor);
        }
        CheckBox checkBox = holder.itemView.findViewById(R.id.drvSelect);
        holder.clickHandler = new DriveItemClickHandler(v, item, checkBox, holder, actionListener);
        // Only ".cbw" names show the checkbox; INVISIBLE keeps its space, so every row keeps the
        // same layout.
        if (item.getName().endsWith(".cbw"))
        {
            holder.itemView.findViewById(R.id.drvSelect).setVisibility(View.VISIBLE);
        }
        else
        {
            holder.itemView.findViewById(R.id.drvSelect).setVisibility(View.INVISIBLE);
        }

        // Reset for recycled rows before the Drive-only case below may disable one.
        checkBox.setEnabled(true);
        checkBox.setChecked(false);
        SettingsManager settingsManager = SettingsManager.getInstance();
        if (settingsManager.isFromDrive())
        {
            // Only the file matching getGFileId() is locked, so its Open action cannot fire from
            // this row.
            boolean isDisabled = item.getId().equals(settingsManager.getGFileId());
            checkBox.setEnabled(!isDisabled);
            checkBox.setChecked(isDisabled);
        }
    }
    @Override
    public DriveItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_drive_item, parent, false);
        DriveItemViewHolder viewHolder = new DriveItemViewHolder(v);
        // Captured once per holder and restored on deselect, or when a recycled row is bound
        // unselected.
        viewHolder.backgroundColor = v.getSolidColor();
        return viewHolder;
    }
    public static class DriveItemViewHolder extends RecyclerView.ViewHolder
    {
        public ItemClickHandler clickHandler;
        public int backgroundColor;
        public boolean isSelected = false;

        public DriveItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
