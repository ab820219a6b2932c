/*
 * Binds DocumentFile rows that show only a title and an icon. The highlight comes from the
 * selected list, and SubMenuClickHandler turns icon taps into Sub_Menu and row taps into Select or
 * Deselect.
 */
package filebrowser;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.documentfile.DocumentFile;
import app.editor.SettingsManager;

import java.util.List;

public class SimpleListAdapter extends BaseItemAdapter{

    public SimpleListAdapter(List items, List selected, ItemActionListener actionListener, int iconColor)
    {
        super(items, selected, actionListener, iconColor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseItemAdapter.BaseItemViewHolder) holder, position);
    }

    public void bindItem(BaseItemAdapter.BaseItemViewHolder holder, int position)
    {
        DocumentFile item = (DocumentFile)items.get(position);
        String itemName = item.getName();
        TextView textView = holder.itemView.findViewById(R.id.txtDrvItemTitle);
        textView.setText(itemName);
        com.github.johnkil.print.PrintView v = holder.itemView.findViewById(R.id.pvIcon);
        // Only the dark theme recolors the icon; otherwise it keeps the layout's color.
        if (SettingsManager.getInstance().getTheme() == SettingsManager.Theme.Dark)
            v.setIconColor(iconColor);

        // Recomputed on every bind because holders are recycled; a toggle made by the click
        // handler lasts only if the listener also updates selected.
        holder.isSelected = selected.contains(item);
        if (holder.isSelected)
        {
            holder.itemView.setBackgroundColor(Color.BLUE);
        }
        else
        {
            holder.itemView.setBackgroundColor(holder.backgroundColor);
        }
        // A new handler per bind re-registers on the icon and the row, so clicks report the item
        // the row now shows.
        holder.clickHandler = new SubMenuClickHandler(item, holder, v, actionListener);


    }

    @Override
    public BaseItemAdapter.BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_item, parent, false);
        BaseItemAdapter.BaseItemViewHolder viewHolder = new BaseItemAdapter.BaseItemViewHolder(v);
        // This captured color is what deselecting restores.
        viewHolder.backgroundColor = v.getSolidColor();
        return viewHolder;
    }

}
