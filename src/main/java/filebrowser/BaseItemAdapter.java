/*
 * Shared base for the DocumentFile list adapters: it holds the item list, the selected list, the
 * action listener and the dark-theme icon color, and reports items.size() as the row count while
 * subclasses create and bind rows.
 */
package filebrowser;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseItemAdapter extends RecyclerView.Adapter {
    protected List items;
    protected List selected;
    protected ItemActionListener actionListener;
    protected int iconColor;
    public BaseItemAdapter(List items, List selected, ItemActionListener actionListener, int iconColor)
    {
        this.items = items;
        this.selected = selected;
        this.actionListener = actionListener;
        this.iconColor = iconColor;
    }

    public static class BaseItemViewHolder extends RecyclerView.ViewHolder
    {
        public ItemClickHandler clickHandler;
        /**
         * Filled by subclasses at creation from the row's solid color and restored when a row is
         * deselected.
         */
        public int backgroundColor;
        /**
         * Overwritten on every bind from the selected list and toggled by the click handlers in
         * between.
         */
        public boolean isSelected = false;
        public BaseItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
