/*
 * Lists the editor's plot points and lets the user add new ones. A spinner filters the list (all,
 * without a panel, with a panel), and six label checkboxes, whose ticked states are kept as
 * SettingsManager flags, narrow it further. applyFilter refills filteredPlotPoints, the list the
 * adapter was built over, after each checkbox change, spinner choice, added plot point, sync
 * change and importer callback. The static setupLinkViews and filterPlotPoints build the same list
 * and filters inside a dialog that links a plot point to a story item. While resumed, the fragment
 * listens to the importer and to socket sync and runs an autosave timer on a main-thread Handler;
 * onPause stops all three and saves.
 */
package app.fragments;

import app.adapters.ScriptListAdapter;
import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.script.LabelData;
import app.script.PlotPoint;
import app.script.StoryItem;
import app.screenplay.ui.ScriptEditorFragment;
import app.sync.ScriptImporter;
import app.sync.SocketSyncManager;
import app.sync.SyncCallback;
import app.sync.SyncListener;

import com.veltetor.mobile.comicbookscriptwriter.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.johnkil.print.PrintView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScriptListFragment extends Fragment implements AdapterView.OnItemSelectedListener, SyncListener, SyncCallback {
    /**
     * Set in onCreateView; the callbacks that touch views or save the script check it first.
     */
    private boolean viewCreated = false;
    private ScriptListAdapter listAdapter;
    private Spinner filterSpinner;
    /**
     * Taken from the editor in onCreateView; applyFilter reads it and addPlotPoint appends to it.
     */
    private List allPlotPoints;
    /**
     * Refilled in place by applyFilter; listAdapter is constructed over it.
     */
    private List filteredPlotPoints = new ArrayList();
    /**
     * Position i holds the checkbox for label i, which is how applyFilter and addPlotPoint look up
     * whether a label is ticked.
     */
    private List checkBoxes = new ArrayList();
    /**
     * Created in onCreateView on the main looper, so the autosave runs and saves happen on the UI
     * thread.
     */
    private Handler handler;
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            // Each run saves and then posts the next run, so the task repeats until onPause removes it.
            ScriptListFragment.this.scheduleAutoSave();
        }
    };

    private void addPlotPoint() {
        PlotPoint plotPoint = new PlotPoint();
        // The plot point goes into the editor's own list, since allPlotPoints is that list.
        allPlotPoints.add(plotPoint);
        // Flags the whole script as modified, in addition to marking the new plot point changed
        // below.
        ScriptEditor.getInstance().setModified(true);

        // The new plot point takes the first label whose checkbox is ticked.
        for(int i = 0; i < checkBoxes.size(); i++) {
            if(((CheckBox) checkBoxes.get(i)).isChecked()) {
                // Example: with boxes 0 and 1 unticked and box 2 ticked, the plot point gets index
                // 2. If no box is ticked, setIndex is never called and the plot point keeps the
                // index it was constructed with.
                plotPoint.setIndex(i);
                break;
            }
        }
        plotPoint.markChanged();
    }

    // Sets up the plot point list in a dialog for the given story item.
    public static void setupLinkViews(View view, Context context, final StoryItem storyItem, final androidx.appcompat.app.AlertDialog dialog) {
        // The adapter starts on an empty list. filterPlotPoints fills the list returned by
        // adapter.getItems, and this adapter gets null and false where the fragment's own adapter
        // gets the fragment and viewCreated.
        final ScriptListAdapter adapter = new ScriptListAdapter(new ArrayList(), null, false, context);
        int[] checkIds = new int[] {
            R.id.checkbox_1, R.id.checkbox_2, R.id.checkbox_3,
            R.id.checkbox_4, R.id.checkbox_5, R.id.checkbox_6
        };
        // Filled by the loop below; the listeners only read the array when they fire.
        final CheckBox[] boxes = new CheckBox[6];
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_filter);
        String[] dropDownItems = new String[] {
            context.getString(R.string.all_labels),
            context.getString(R.string.no_panel),
            context.getString(R.string.has_panel)
        };
        ArrayAdapter dropDownAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, dropDownItems);
        dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dropDownAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View itemView, int position, long id) {
                ScriptListFragment.filterPlotPoints(spinner, boxes, adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {}
        });

        LabelData labels = ScriptEditor.getInstance().getLabelData();
        final SettingsManager settings = SettingsManager.getInstance();

        for (int i = 0; i < 6; i++) {
            CheckBox checkBox = (CheckBox) view.findViewById(checkIds[i]);
            boxes[i] = checkBox;
            checkBox.setText(labels.getText(i));
            checkBox.setTextColor(labels.getColorValue(i));
            // Ticks are read from, and written back to, the same SettingsManager flags the list
            // tab reads when it builds its checkboxes. setChecked runs before the listener is
            // attached, so restoring a tick does not fire it.
            checkBox.setChecked(settings.isFlagSet(i));

            final int index = i;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setFlag(index, isChecked);
                    ScriptListFragment.filterPlotPoints(spinner, boxes, adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.label_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // Fills the adapter's list before the adapter is attached, so the dialog opens already
        // filtered.
        filterPlotPoints(spinner, boxes, adapter);
        recyclerView.setAdapter(adapter);
        adapter.setStoryItem(storyItem);
        adapter.setDialog(dialog);
        ((Button) view.findViewById(R.id.remove_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Unlinks the first plot point attached to the story item.
                for (PlotPoint plotPoint : ScriptEditor.getInstance().getPlotPoints()) {
                    // Compares by reference, so only a plot point linked to this exact story item
                    // object matches.
                    if (plotPoint.getPanel() == storyItem) {
                        plotPoint.setPanel(null);
                        plotPoint.markChanged();
                        ScriptEditor.getInstance().refreshViews();
                        break;
                    }
                }
                // Closes the dialog whether or not a linked plot point was found.
                dialog.dismiss();
            }
        });
        ((PrintView) view.findViewById(R.id.add_label_button)).setVisibility(View.GONE);
    }

    /**
     * Refills filteredPlotPoints in place. The spinner positions map as follows: 0 keeps every plot
     * point, 1 keeps those without a panel, and any other position keeps those with a panel.
     */
    private void applyFilter() {
        int dropDownIndex = filterSpinner.getSelectedItemPosition();
        filteredPlotPoints.clear();
        Iterator i = allPlotPoints.iterator();

        while(i.hasNext()) {
            PlotPoint plotPoint = (PlotPoint) i.next();
            int labelIndex = plotPoint.getIndex();

            // Each plot point's label index must fall within the checkbox count, 0 to 5. A plot
            // point whose label is unticked is dropped whatever the spinner shows.
            if(((CheckBox) checkBoxes.get(labelIndex)).isChecked()) {
                if(dropDownIndex == 0) {
                    filteredPlotPoints.add(plotPoint);
                } else {
                    StoryItem panel = plotPoint.getPanel();
                    if(dropDownIndex == 1) {
                        if(panel == null) {
                            filteredPlotPoints.add(plotPoint);
                        }
                    } else if(panel != null) {
                        filteredPlotPoints.add(plotPoint);
                    }
                }
            }
        }
    }

    // Fills the adapter's list with the plot points that match the spinner and the ticked labels.
    public static void filterPlotPoints(Spinner spinner, CheckBox[] boxes, ScriptListAdapter adapter) {
        // Mirrors applyFilter but reads a dialog's spinner and checkbox array and writes into the
        // adapter's own list, so it needs no fragment. Example: with the spinner at position 2 and
        // only box 3 ticked, it keeps plot points with label 3 that are linked to a panel.
        int dropDownIndex = spinner.getSelectedItemPosition();
        List allPlotPoints = ScriptEditor.getInstance().getPlotPoints();
        List shownPlotPoints = adapter.getItems();
        // This method does not notify the adapter; the dialog's listeners do that after each call.
        shownPlotPoints.clear();

        for (PlotPoint plotPoint : (List<PlotPoint>) allPlotPoints) {
            if (!boxes[plotPoint.getIndex()].isChecked()) {
                continue;
            }
            if (dropDownIndex == 0) {
                shownPlotPoints.add(plotPoint);
                continue;
            }
            StoryItem panel = plotPoint.getPanel();
            if (dropDownIndex == 1) {
                if (panel == null) {
                    shownPlotPoints.add(plotPoint);
                }
                continue;
            }
            if (panel != null) {
                shownPlotPoints.add(plotPoint);
            }
        }
    }

    private void refreshLabels() {
        LabelData labels = ScriptEditor.getInstance().getLabelData();

        // Only text and color are reloaded; ticked states are left as they are.
        for(int i = 0; i < checkBoxes.size(); i++) {
            CheckBox checkBox = (CheckBox) checkBoxes.get(i);
            checkBox.setText(labels.getText(i));
            checkBox.setTextColor(labels.getColorValue(i));
        }
    }

    // Saves the script periodically; the task reschedules itself.
    public void scheduleAutoSave() {
        SettingsManager settings = SettingsManager.getInstance();
        // 180000 ms is three minutes. It is replaced by getDriveSaveIntervalMillis when
        // settings.isFromDrive() is true.
        long intervalMillis = 180000;

        if(settings.isFromDrive()) {
            intervalMillis = settings.getDriveSaveIntervalMillis();
        }
        // Every call posts one more run. Only the removeCallbacks in onPause stops them, so calling
        // this twice without that call leaves two cycles running.
        handler.postDelayed(this.autoSaveTask, intervalMillis);

        if(viewCreated) {
            // The save runs after the next run is posted, and only once a view exists.
            ScriptEditorFragment.saveScript(getContext(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.script_list_fragment, container, false);
        // Set first, so the adapter created below receives true.
        viewCreated = true;
        allPlotPoints = ScriptEditor.getInstance().getPlotPoints();
        filterSpinner = (Spinner) view.findViewById(R.id.spinner_filter);
        String[] dropDownItems = new String[] {
            getString(R.string.all_labels),
            getString(R.string.no_panel),
            getString(R.string.has_panel)
        };
        ArrayAdapter dropDownAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, dropDownItems);
        dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(dropDownAdapter);
        filterSpinner.setOnItemSelectedListener(this);

        LabelData labels = ScriptEditor.getInstance().getLabelData();
        int[] checkIds = new int[] {
            R.id.checkbox_1, R.id.checkbox_2, R.id.checkbox_3,
            R.id.checkbox_4, R.id.checkbox_5, R.id.checkbox_6
        };
        SettingsManager settings = SettingsManager.getInstance();

        // A new view replaces the checkboxes of an earlier one.
        checkBoxes.clear();
        for (int i = 0; i < checkIds.length; i++) {
            CheckBox checkBox = (CheckBox) view.findViewById(checkIds[i]);
            checkBoxes.add(checkBox);
            checkBox.setText(labels.getText(i));
            checkBox.setTextColor(labels.getColorValue(i));
            // The tick is restored before the listener is attached, so restoring it neither calls
            // setFlag nor starts a filter pass.
            checkBox.setChecked(settings.isFlagSet(i));

            final int index = i;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setFlag(index, isChecked);
                    // listAdapter is created further down in onCreateView, before any tap can
                    // reach this listener.
                    ScriptListFragment.this.applyFilter();
                    ScriptListFragment.this.listAdapter.notifyDataSetChanged();
                }
            });
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.label_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // checkBoxes must be filled above first, since applyFilter looks up each plot point's
        // label there.
        applyFilter();
        listAdapter = new ScriptListAdapter(filteredPlotPoints, this, viewCreated, getContext());
        recyclerView.setAdapter(listAdapter);
        PrintView addButton = (PrintView) view.findViewById(R.id.add_label_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScriptListFragment.this.addPlotPoint();
                ScriptListFragment.this.applyFilter();
                ScriptListFragment.this.listAdapter.notifyDataSetChanged();
            }
        });
        ((Button) view.findViewById(R.id.remove_button)).setVisibility(View.GONE);
        // Only the dark theme recolors the add button.
        if(SettingsManager.getInstance().getTheme() == SettingsManager.Theme.Dark) {
            addButton.setIconColorRes(R.color.colorAccent);
        }
        // Created last; onResume and onPause use it, and both run only after onCreateView.
        handler = new Handler(Looper.getMainLooper());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        ScriptImporter.getInstance().removeListener(this);
        SocketSyncManager.getInstance().removeListener(this);
        // Cancels the pending autosave, so no timed save runs while the fragment is paused.
        handler.removeCallbacks(autoSaveTask);
        if(viewCreated) {
            // Saves with true here, whereas the timer's saves pass false.
            ScriptEditorFragment.saveScript(getContext(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScriptImporter.getInstance().addListener(this);
        SocketSyncManager.getInstance().addListener(this);
        if(viewCreated) {
            // Labels may have been renamed or recolored in the settings tab while this tab was
            // paused.
            refreshLabels();
            listAdapter.notifyDataSetChanged();
            // Restarts the timer that onPause cancelled. This also saves once right away.
            scheduleAutoSave();
        }
    }

    @Override
    public void onDataChanged() {
        if(!viewCreated) {
            return;
        }
        // Labels are refreshed before filtering, so the checkboxes show current names when the
        // list redraws.
        refreshLabels();
        applyFilter();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onComplete() {
        if(!viewCreated) {
            return;
        }
        refreshLabels();
        applyFilter();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Runs on each spinner choice; the selected position picks the panel filter applied by
        // applyFilter.
        applyFilter();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {}
}
