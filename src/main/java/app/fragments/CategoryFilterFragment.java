/*
 * Shows the editor's plot points that are linked to a panel, sorted in script order and narrowed
 * by a spinner to one label or to all labels. applyCategoryFilter does the work. It refills
 * visiblePlotPoints from the editor's list, sorts it with comparePlotPoints and notifies the list
 * adapter built over that list. It runs when the view is built, on every spinner selection, and on
 * each sync change while the fragment is registered between onResume and onPause.
 */
package app.fragments;

import app.adapters.CategoryListAdapter;
import app.editor.ScriptEditor;
import app.script.LabelData;
import app.script.Page;
import app.script.Panel;
import app.script.PlotPoint;
import app.sync.SocketSyncManager;
import app.sync.SyncListener;

import com.veltetor.mobile.comicbookscriptwriter.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CategoryFilterFragment extends Fragment implements AdapterView.OnItemSelectedListener, SyncListener {
    private Spinner categorySpinner;
    private CategoryListAdapter categoryAdapter;
    /**
     * Rebuilt on each filter pass; onCreateView constructs the list adapter over this list.
     */
    private List visiblePlotPoints = new ArrayList();

    private void applyCategoryFilter() {
        // Position 0 is the "all" entry added in onCreateView, so position p selects label p - 1.
        int categoryIndex = categorySpinner.getSelectedItemPosition();
        visiblePlotPoints.clear();
        Iterator i = ScriptEditor.getInstance().getPlotPoints().iterator();

        while(i.hasNext()) {
            PlotPoint plotPoint = (PlotPoint) i.next();
            Panel panel = plotPoint.getPanel();
            if(panel != null) {
                // Example: with the spinner at position 3, only plot points with label index 2
                // stay; at position 0, every linked plot point stays.
                if(categoryIndex == 0 || plotPoint.getIndex() == categoryIndex - 1) {
                    visiblePlotPoints.add(plotPoint);
                }
            }
        }
        // comparePlotPoints assumes every item has a panel, which the null check above ensures.
        Collections.sort((List<PlotPoint>) this.visiblePlotPoints, (pointA, pointB) -> comparePlotPoints(pointA, pointB));
        // categoryAdapter must already exist, which is why onCreateView creates it before the
        // first call.
        categoryAdapter.notifyDataSetChanged();
    }

    // Orders plot points by the page of their panel, then by the panel's place on that page.
    private static int comparePlotPoints(PlotPoint pointA, PlotPoint pointB) {
        Panel panelA = pointA.getPanel();
        Panel panelB = pointB.getPanel();
        // The cast to Page throws if a panel's owner is anything else.
        Page pageA = (Page) panelA.getOwner();
        Page pageB = (Page) panelB.getOwner();
        ScriptEditor editor = ScriptEditor.getInstance();
        int pageIndexA = editor.indexOfPage(pageA);
        int pageIndexB = editor.indexOfPage(pageB);
        if (pageIndexA == pageIndexB) {
            return pageA.indexOf(panelA) - pageA.indexOf(panelB);
        }
        // A negative result puts pointA first; for example, page indexes 1 and 3 give -2.
        return pageIndexA - pageIndexB;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_filter_fragment, container, false);
        categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);
        LabelData labels = ScriptEditor.getInstance().getLabelData();
        // One slot more than the label count, since slot 0 holds the "all" entry and label i moves
        // to slot i + 1.
        String[] dropDownItems = new String[labels.getCount() + 1];
        dropDownItems[0] = this.getString(R.string.category_all);

        for (int i = 0; i < labels.getCount(); i++) {
            dropDownItems[i + 1] = labels.getText(i);
        }
        ArrayAdapter dropDownAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, dropDownItems);
        dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(dropDownAdapter);
        categorySpinner.setOnItemSelectedListener(this);
        RecyclerView plotPointList = (RecyclerView) view.findViewById(R.id.categoryScriptDisplay);
        plotPointList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        plotPointList.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryListAdapter(this.visiblePlotPoints, getContext().getTheme());
        // Runs before setAdapter, so the list already holds its filtered content when it is first
        // shown.
        applyCategoryFilter();
        plotPointList.setAdapter(categoryAdapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this call, sync changes no longer refilter the list while the fragment is paused.
        SocketSyncManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilters, since plot points may have been linked, relabelled or deleted elsewhere.
        applyCategoryFilter();
        SocketSyncManager.getInstance().addListener(this);
    }

    @Override
    public void onDataChanged() {
        this.applyCategoryFilter();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        applyCategoryFilter();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {}
}
