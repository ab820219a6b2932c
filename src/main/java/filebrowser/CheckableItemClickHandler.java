/*
 * Routes clicks from one checkable row: the checkbox reports Open, the icon reports Sub_Menu, and
 * a tap on the row toggles its selection, paints it blue or back to its stored color, and reports
 * Select or Deselect.
 */
package filebrowser;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import app.documentfile.DocumentFile;

import com.github.johnkil.print.PrintView;

public class CheckableItemClickHandler extends ItemClickHandler {
    private CheckBox checkBox;
    private PrintView icon;
    private BaseItemAdapter.BaseItemViewHolder holder;
    public CheckableItemClickHandler(DocumentFile item, CheckBox checkBox, BaseItemAdapter.BaseItemViewHolder holder, PrintView icon, ItemActionListener listener)
    {
        super();
        this.item = item;
        this.checkBox = checkBox;
        this.holder = holder;
        this.icon = icon;
        this.actionListener = listener;

        // Registering on all three views makes this handler the click target for the whole row,
        // replacing whatever handler an earlier bind attached.
        checkBox.setOnClickListener(this);
        icon.setOnClickListener(this);
        this.holder.itemView.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if (view == checkBox)
        {
            actionListener.onItemAction(item, ItemActionListener.ItemAction.Open, view);
            return;
        }
        if (view == icon)
        {
            actionListener.onItemAction(item, ItemActionListener.ItemAction.Sub_Menu, view);
            return;
        }
        if (view == this.holder.itemView) {
            // Only the holder flag changes here; CheckableListAdapter recomputes it from the
            // selected list on the next bind, so the highlight survives recycling only if the
            // listener updates that list.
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
