/*
 * Ties one button to one DocumentFile: every click reports Open for that item. Constructing it
 * registers it on the button, replacing any earlier listener.
 */
package filebrowser;

import android.view.View;
import android.widget.Button;

import app.documentfile.DocumentFile;

public class OpenClickHandler extends ItemClickHandler {
    public OpenClickHandler(DocumentFile item, Button button, ItemActionListener listener)
    {
        this.item = item;
        this.actionListener = listener;
        button.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        actionListener.onItemAction(item, ItemActionListener.ItemAction.Open, v);
    }
}
