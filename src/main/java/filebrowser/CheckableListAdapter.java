/*
 * Binds DocumentFile rows that have a title, an icon and a checkbox. The highlight comes from the
 * shared selected list, and clicks go through CheckableItemClickHandler. For local sources the
 * checkbox marks the backup that BackupManager has selected.
 */
package filebrowser;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.documentfile.DocumentFile;
import app.editor.SettingsManager;

import com.github.johnkil.print.PrintView;

import java.util.List;

public class CheckableListAdapter extends BaseItemAdapter
{
    public CheckableListAdapter(List items, List selected, ItemActionListener actionListener, int iconColor)
    {
        super(items, selected, actionListener, iconColor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseItemViewHolder) holder, position);
    }

    public void bindItem(BaseItemViewHolder holder, int position)
    {
        DocumentFile item = (DocumentFile)items.get(position);
        TextView textView = holder.itemView.findViewById(R.id.txtItemTitle);
        textView.setText(item.getName());

        CheckBox checkBox = holder.itemView.findViewById(R.id.cbSelect);
        PrintView v = holder.itemView.findViewById(R.id.pvIcon);
        // Only the dark theme recolors the icon; in other themes it keeps the layout's color.
        if (SettingsManager.getInstance().getTheme() == SettingsManager.Theme.Dark)
            v.setIconColor(iconColor);

        holder.clickHandler = new CheckableItemClickHandler(item, checkBox, holder,v, actionListener);

        // Uses contains, so matching follows whatever equals DocumentFile defines rather than row
        // position.
        holder.isSelected = selected.contains(item);
        if (holder.isSelected)
        {
            holder.itemView.setBackgroundColor(Color.BLUE);
        }
        else
        {
            holder.itemView.setBackgroundColor(holder.backgroundColor);
        }

        SettingsManager settings = SettingsManager.getInstance();
        // Reset first because rows are recycled: without it a checkbox disabled for an earlier
        // item would stay that way.
        checkBox.setEnabled(true);
        checkBox.setChecked(false);
        // For local sources the row whose item is BackupManager's selected object gets a checked,
        // disabled checkbox, so its Open action cannot fire; for Drive sources every checkbox
        // stays enabled and unchecked.
        if(!settings.isFromDrive())
        {
            boolean isDisabled = BackupManager.getInstance().getSelectedItem() == item;
            checkBox.setEnabled(!isDisabled);
            checkBox.setChecked(isDisabled);
        }
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_chkitem, parent, false);
        BaseItemViewHolder viewHolder = new BaseItemViewHolder(v);
        viewHolder.backgroundColor = v.getSolidColor();
        return viewHolder;
    }
}
