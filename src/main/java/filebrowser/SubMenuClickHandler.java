/*
 * Handles clicks on a row without a checkbox. The icon reports Sub_Menu for the item. A tap
 * elsewhere on the row toggles the holder's selection flag, paints the row blue or back to its
 * stored background color, and reports Select or Deselect.
 */
package filebrowser;

import android.graphics.Color;
import android.view.View;

import app.documentfile.DocumentFile;

public class SubMenuClickHandler extends ItemClickHandler {
    private com.github.johnkil.print.PrintView icon;
    private BaseItemAdapter.BaseItemViewHolder holder;
    public SubMenuClickHandler(DocumentFile item, BaseItemAdapter.BaseItemViewHolder holder, com.github.johnkil.print.PrintView icon, ItemActionListener listener)
    {
        super();
        this.item = item;
        this.holder = holder;
        this.icon = icon;
        this.actionListener = listener;

        icon.setOnClickListener(this);
        this.holder.itemView.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if (view == icon)
        {
            actionListener.onItemAction(item, ItemActionListener.ItemAction.Sub_Menu, view);
            return;
        }
        if (view == this.holder.itemView) {
            // Toggles from the flag the adapter set at bind time from the selected list, so the
            // first tap on a row bound as selected reports Deselect.
            this.holder.isSelected = !this.holder.isSelected;
            if (this.holder.isSelected) {
                this.holder.itemView.setBackgroundColor(Color.BLUE);
                actionListener.onItemAction(item, ItemActionListener.ItemAction.Select, view);

            } else {
                this.holder.itemView.setBackgroundColor(holder.backgroundColor);
                actionListener.onItemAction(item, ItemActionListener.ItemAction.Deselect, view);

            }
        }
    }
}
