package filebrowser;

import android.view.View;
import android.widget.Button;

/**
 * Every click reports Open with the item captured at bind time, not with the row's current
 * position.
 */
public class OpenClickHandler extends ItemClickHandler {
    public OpenClickHandler(K.a_2 item, Button button, ItemActionListener listener)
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
