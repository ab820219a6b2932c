/*
 * Lets the user edit the six labels' colors and texts, and offers a static helper that builds a
 * read-only label picker for giving one plot point a label. Edits go straight into the editor's
 * shared LabelData and mark it changed. Text changes arrive through a ColorTextWatcher on each
 * field, and color changes through a picker dialog. colorViews and textViews keep the views built
 * in onCreateView, so onDataChanged can reload them from LabelData when a sync arrives. The script
 * is saved on each pause, and the sync listener is registered only between onResume and onPause.
 */
package app.fragments;

import app.adapters.ScriptListAdapter;
import app.editor.ScriptEditor;
import app.screenplay.ui.ScriptEditorFragment;
import app.script.LabelData;
import app.script.PlotPoint;
import app.sync.SocketSyncManager;
import app.sync.SyncListener;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.view.CBSWEditText;
import com.github.johnkil.print.PrintView;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ColorSettingsFragment extends Fragment implements SyncListener {
    /**
     * Guards onDataChanged, which reads colorViews and textViews; these are filled only in
     * onCreateView.
     */
    private boolean viewCreated = false;
    /**
     * Holds the PrintView icons; position i is label i.
     */
    private List colorViews = new ArrayList();
    /**
     * Holds the CBSWEditText fields; position i is label i.
     */
    private List textViews = new ArrayList();

    // Writes edits of a label's text back to the label data.
    private class ColorTextWatcher implements TextWatcher {
        /**
         * The label slot this watcher writes to, fixed at construction.
         */
        private int index;

        public ColorTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            LabelData labels = ScriptEditor.getInstance().getLabelData();
            // Runs on every change, so each keystroke rewrites the label text and marks the label
            // data changed.
            labels.setText(index, editable.toString());
            labels.markChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    }

    private void showColorPicker(PrintView icon, int colorValue, int index) {
        // The same name string is passed to setPreferenceName below.
        com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager.getInstance(getContext())
            .setColor("MyColorPickerDialog", colorValue);

        // Confirming recolors the icon and stores the chosen color as a hex string in label slot
        // index. Cancelling only closes the dialog.
        final com.skydoves.colorpickerview.ColorPickerDialog.Builder dialog = new com.skydoves.colorpickerview.ColorPickerDialog.Builder(getContext());
        dialog.setTitle("ColorPicker Dialog")
            .setPreferenceName("MyColorPickerDialog")
            .setPositiveButton(getString(R.string.ok), new com.skydoves.colorpickerview.listeners.ColorEnvelopeListener() {
                @Override
                public void onColorSelected(com.skydoves.colorpickerview.ColorEnvelope envelope, boolean fromUser) {
                    icon.setIconColor(envelope.getColor());
                    LabelData labels = ScriptEditor.getInstance().getLabelData();
                    String colorHex = envelope.getHexCode();
                    labels.setColor(index, colorHex);
                    labels.markChanged();
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .attachAlphaSlideBar(false)
            .attachBrightnessSlideBar(true)
            .setBottomSpace(12)
            .show();
    }

    /**
     * Fills a dialog layout with the six label icons. Tapping one gives plotPoint that label
     * index, marks it changed, closes the dialog and tells adapter to redraw. It needs no fragment
     * instance.
     */
    public static void setupColorViews(View view, final PlotPoint plotPoint, final androidx.appcompat.app.AlertDialog dialog, final ScriptListAdapter adapter) {
        int[] iconIds = new int[] {
            R.id.label_icon_1, R.id.label_icon_2, R.id.label_icon_3,
            R.id.label_icon_4, R.id.label_icon_5, R.id.label_icon_6
        };
        int[] textIds = new int[] {
            R.id.label_text_1, R.id.label_text_2, R.id.label_text_3,
            R.id.label_text_4, R.id.label_text_5, R.id.label_text_6
        };
        LabelData labels = ScriptEditor.getInstance().getLabelData();

        for(int i = 0; i < iconIds.length; i++) {
            PrintView icon = (PrintView) view.findViewById(iconIds[i]);
            icon.setIconColor(labels.getColorValue(i));
            final int index = i;
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plotPoint.setIndex(index);
                    plotPoint.markChanged();
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });

            EditText text = (EditText) view.findViewById(textIds[i]);
            text.setText(labels.getText(i));
            // Here the texts only show label names; they are edited in the settings tab built by
            // onCreateView.
            text.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.label_settings_fragment, container, false);
        viewCreated = true;
        int[] iconIds = new int[] {
            R.id.label_icon_1, R.id.label_icon_2, R.id.label_icon_3,
            R.id.label_icon_4, R.id.label_icon_5, R.id.label_icon_6
        };
        int[] textIds = new int[] {
            R.id.label_text_1, R.id.label_text_2, R.id.label_text_3,
            R.id.label_text_4, R.id.label_text_5, R.id.label_text_6
        };
        LabelData labels = ScriptEditor.getInstance().getLabelData();

        // A new view replaces the views of an earlier one.
        colorViews.clear();
        textViews.clear();
        for(int i = 0; i < iconIds.length; i++) {
            final PrintView icon = (PrintView) view.findViewById(iconIds[i]);
            icon.setIconColor(labels.getColorValue(i));
            final int index = i;
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the color again on each tap, so the picker opens on the current value
                    // rather than the value from when the view was created.
                    showColorPicker(icon, labels.getColorValue(index), index);
                }
            });
            colorViews.add(icon);

            ColorTextWatcher watcher = new ColorTextWatcher(i);
            CBSWEditText text = (CBSWEditText) view.findViewById(textIds[i]);
            // Text is set before the watcher is attached, because setText fires attached watchers
            // and would write the same text back and mark the labels changed.
            text.setText(labels.getText(i));
            text.addTextChangedListener(watcher);
            textViews.add(text);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves any label edits made in this tab when it leaves the screen.
        ScriptEditorFragment.saveScript(getContext(), true);
        SocketSyncManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SocketSyncManager.getInstance().addListener(this);
    }

    @Override
    public void onDataChanged() {
        if(!viewCreated) {
            return;
        }
        LabelData labels = ScriptEditor.getInstance().getLabelData();

        // Only as many slots as were stored in onCreateView are reloaded.
        for(int i = 0; i < colorViews.size(); i++) {
            ((PrintView) colorViews.get(i)).setIconColor(labels.getColorValue(i));
            ColorTextWatcher watcher = new ColorTextWatcher(i);
            CBSWEditText text = (CBSWEditText) textViews.get(i);
            // setText fires attached TextWatchers, so the watchers are cleared first and a new one
            // is attached afterwards. This keeps synced text from being written back and marked
            // changed again.
            text.clearTextWatchers();
            text.setText(labels.getText(i));
            text.addTextChangedListener(watcher);
        }
    }
}
