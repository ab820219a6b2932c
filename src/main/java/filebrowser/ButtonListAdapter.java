/*
 * Shows each DocumentFile as a name next to an open button; pressing the button reports an Open
 * action through OpenClickHandler, and rows get no selection highlight.
 */
package filebrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.documentfile.DocumentFile;

import java.util.List;

public class ButtonListAdapter extends BaseItemAdapter{

    public ButtonListAdapter(List items, List selected, ItemActionListener actionListener, int iconColor)
    {
        super(items, selected, actionListener, iconColor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BaseItemViewHolder.
        bindItem((BaseItemAdapter.BaseItemViewHolder) holder, position);
    }

    public void bindItem(BaseItemAdapter.BaseItemViewHolder holder, int position)
    {
        DocumentFile item = (DocumentFile)items.get(position);
        TextView textView = holder.itemView.findViewById(R.id.textView);
        textView.setText(item.getName());
        Button button = holder.itemView.findViewById(R.id.open);
        // A new handler is made on every bind and registers itself on the button, so a recycled
        // row reports the item it now shows rather than the old one.
        holder.clickHandler = new OpenClickHandler(item, button, actionListener);
    }

    @Override
    public BaseItemAdapter.BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_single_button, parent, false);
        BaseItemAdapter.BaseItemViewHolder viewHolder = new BaseItemAdapter.BaseItemViewHolder(v);
        viewHolder.backgroundColor = v.getSolidColor();
        return viewHolder;
    }

}
