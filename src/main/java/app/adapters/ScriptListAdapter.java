/*
 * Binds plot points from a shared list into rows whose behavior depends on mainList, fixed for the
 * adapter's life. In the main list each row edits its plot point directly, opens the label picker
 * and deletes the plot point from both the editor and this list. In the link dialog the rows are
 * read-only, and any tap links the plot point to the panel given to setStoryItem, dismisses the
 * dialog given to setDialog and refreshes the editor's views. Both setters must be called before a
 * dialog row can be tapped.
 */
package app.adapters;

import app.editor.ScriptEditor;
import app.fragments.ColorSettingsFragment;
import app.fragments.ScriptListFragment;
import app.script.LabelData;
import app.script.Panel;
import app.script.PlotPoint;
import app.script.StoryItem;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.view.CBSWEditText;
import com.github.johnkil.print.PrintView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Plot point rows. In the main list the text is edited in place, the label icon opens the label
 * picker and the delete icon removes the plot point. In a panel's link dialog a tap links the plot
 * point to that panel and closes the dialog.
 */
public class ScriptListAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference: the fragments refill this same list and then notify.
     */
    private List items;
    private boolean mainList;
    /**
     * Used to inflate and build the label picker dialog.
     */
    private Context context;
    private StoryItem storyItem;
    /**
     * The link dialog that a tap dismisses; only used when mainList is false.
     */
    private AlertDialog dialog;

    /**
     * owner is the main list's fragment, or null in the link dialog, where mainList is false.
     */
    public ScriptListAdapter(List items, ScriptListFragment owner, boolean mainList, Context context) {
        this.items = items;
        this.mainList = mainList;
        this.context = context;
    }

    public static class PlotPointViewHolder extends RecyclerView.ViewHolder {
        public PrintView labelIcon;
        public CBSWEditText text;
        public PrintView deleteButton;

        public PlotPointViewHolder(View itemView) {
            super(itemView);
            labelIcon = itemView.findViewById(R.id.plot_label_icon);
            text = itemView.findViewById(R.id.plot_text);
            deleteButton = itemView.findViewById(R.id.plot_delete);
        }
    }

    /**
     * The same list object the constructor received, so callers can refill it and then notify this
     * adapter.
     */
    public List getItems() {
        return items;
    }

    // The panel that a tap links to, in the link dialog.
    public void setStoryItem(StoryItem storyItem) {
        this.storyItem = storyItem;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plot_point_item, parent, false);
        return new PlotPointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlotPointViewHolder row = (PlotPointViewHolder) holder;
        final PlotPoint plotPoint = (PlotPoint) items.get(position);
        LabelData labels = ScriptEditor.getInstance().getLabelData();

        // The icon takes the label color chosen by the plot point's index.
        row.labelIcon.setIconColor(labels.getColorValue(plotPoint.getIndex()));
        // A recycled row still has the watcher of the plot point it showed before.
        row.text.clearTextWatchers();
        row.text.setText(plotPoint.getText());

        if (mainList) {
            // The plot point is itself the text watcher, so each edit goes straight into it; the
            // clear above keeps this the row's only watcher.
            row.text.addTextChangedListener(plotPoint);
            row.labelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLabelDialog(plotPoint);
                }
            });
            row.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removed from the editor first, then from this list; notifyDataSetChanged
                    // redraws every row, since the positions after the removed one shift.
                    ScriptEditor.getInstance().removePlotPoint(plotPoint);
                    items.remove(plotPoint);
                    notifyDataSetChanged();
                }
            });
            // Returning here keeps main-list rows from getting the link-dialog setup below.
            return;
        }

        // The text cannot take focus, so a tap reaches the click listener instead of starting an
        // edit.
        row.text.setFocusable(false);
        row.deleteButton.setVisibility(View.GONE);
        View.OnClickListener linkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // storyItem is cast to Panel, so only a panel may be passed to setStoryItem.
                plotPoint.setPanel((Panel) storyItem);
                plotPoint.markChanged();
                dialog.dismiss();
                // Runs after the dialog is gone, so the editor views show the new link.
                ScriptEditor.getInstance().refreshViews();
            }
        };
        row.text.setOnClickListener(linkListener);
        // The same listener on the text and on the whole row, so a tap anywhere on the row links.
        row.itemView.setOnClickListener(linkListener);
    }

    // The label picker: the label settings layout, filled by ColorSettingsFragment.setupColorViews.
    private void showLabelDialog(PlotPoint plotPoint) {
        // Inflated with no parent, since the dialog supplies the window it is shown in.
        View view = LayoutInflater.from(context).inflate(R.layout.label_settings_fragment, null);
        AlertDialog labelDialog = new AlertDialog.Builder(context).setView(view).create();
        ColorSettingsFragment.setupColorViews(view, plotPoint, labelDialog, this);
        labelDialog.show();
    }
}
