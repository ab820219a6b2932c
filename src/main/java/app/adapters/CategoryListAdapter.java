/*
 * Shows each plot point of a shared list as a read-only row of three text views: the label text
 * and color, the page and panel text joined by a comma, and the plot point's own text.
 * onCreateViewHolder inflates the row and looks up its views once, and onBindViewHolder fills them
 * for each position. The label data is read from the ScriptEditor singleton on every bind, so
 * label changes show once the list is notified.
 */
package app.adapters;

import app.editor.ScriptEditor;
import app.script.LabelData;
import app.script.Page;
import app.script.Panel;
import app.script.PlotPoint;
import app.search.AppResources;

import com.veltetor.mobile.comicbookscriptwriter.R;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Read-only rows of linked plot points: the label, the page and panel it is linked to, and its
 * text.
 */
public class CategoryListAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference: the fragment refills this same list and then notifies.
     */
    private List items;
    /**
     * Resolves the accent color of the page and panel text.
     */
    private Resources.Theme theme;

    public CategoryListAdapter(List items, Resources.Theme theme) {
        this.items = items;
        this.theme = theme;
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public TextView panelView;
        public TextView textView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.category_label);
            panelView = itemView.findViewById(R.id.category_panel);
            textView = itemView.findViewById(R.id.category_text);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder row = (CategoryViewHolder) holder;
        PlotPoint plotPoint = (PlotPoint) items.get(position);
        // Fetched on every bind instead of kept, so the current label data is always used.
        LabelData labels = ScriptEditor.getInstance().getLabelData();
        // Only plot points with a panel are listed, and a panel's owner is its page.
        Panel panel = plotPoint.getPanel();
        Page page = (Page) panel.getOwner();

        // The plot point's index selects both the label's text and its color.
        row.labelView.setText(labels.getText(plotPoint.getIndex()));
        row.labelView.setTextColor(labels.getColorValue(plotPoint.getIndex()));
        // The row reads the page's toString, a comma and a space, then the panel's toString.
        row.panelView.setText(page.toString() + ", " + panel.toString());
        row.panelView.setTextColor(AppResources.getInstance().getColor(R.color.colorAccent, theme));
        row.textView.setText(plotPoint.getText());
    }
}
