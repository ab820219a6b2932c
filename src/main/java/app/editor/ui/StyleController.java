/*
 * Builds and drives the title page section of the page setup. The constructor inflates one
 * title_line_row per LineField before Max and wires a checkbox, an alignment spinner and a row
 * field to that field's LineSettings in the given PageFormat. The three view arrays hold those
 * controls by ordinal, so refresh can walk them in the same order. The listeners write straight
 * into the document, so refresh must be called after the document changes, such as after a load,
 * to bring the views back in step.
 */
package app.editor.ui;

import app.printlayout.LineSettings;
import app.printlayout.PageFormat;
import app.search.AppResources;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.veltetor.mobile.comicbookscriptwriter.R;

/**
 * The title page panel of the page setup: whether the format prints a title page, and for each
 * title line (title, issue, date, name, address, phone, email) whether it prints, its alignment
 * and its row. Each control writes its setting as soon as it changes, and refresh copies the
 * settings into the views.
 */
public class StyleController {

    private PageFormat document;
    private CheckBox titlePageCheck;
    /**
     * One row of views per line, indexed by LineField ordinal.
     */
    private CheckBox[] includedChecks = new CheckBox[PageFormat.LineField.Max.ordinal()];
    /**
     * All three arrays are sized by Max's ordinal, so Max acts as a count and gets no row of its
     * own.
     */
    private Spinner[] alignSpinners = new Spinner[PageFormat.LineField.Max.ordinal()];
    private EditText[] rowEdits = new EditText[PageFormat.LineField.Max.ordinal()];

    /**
     * Keeps the document it is given; PageFormat.load changes that object in place.
     */
    public StyleController(View layoutView, PageFormat document) {
        this.document = document;

        titlePageCheck = (CheckBox)layoutView.findViewById(R.id.titlePageCheck);
        // Click listeners, so setChecked in refresh does not write the values back.
        titlePageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StyleController.this.document.setTitleIncluded(titlePageCheck.isChecked());
            }
        });

        LinearLayout linesLayout = (LinearLayout)layoutView.findViewById(R.id.titleLinesLayout);
        LayoutInflater inflater = LayoutInflater.from(layoutView.getContext());
        PageFormat.LineField[] fields = PageFormat.LineField.values();

        // fields[i] matches array index i because the arrays are indexed by ordinal.
        for (int i = 0; i < includedChecks.length; i++) {
            // Inflated with attachToRoot false and then added, so the row gets the parent's layout
            // params.
            View row = inflater.inflate(R.layout.title_line_row, linesLayout, false);
            linesLayout.addView(row);
            bindLine(row, fields[i], i);
        }
    }

    private void bindLine(View row, final PageFormat.LineField field, int index) {
        final CheckBox includedCheck = (CheckBox)row.findViewById(R.id.lineIncludedCheck);
        // The field's enum name is used as the checkbox label.
        includedCheck.setText(field.name());
        includedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                document.getLine(field).setIncluded(includedCheck.isChecked());
            }
        });
        includedChecks[index] = includedCheck;

        // Positions are Alignment ordinals.
        final LineSettings.Alignment[] alignments = LineSettings.Alignment.values();
        String[] items = new String[alignments.length];

        for (int i = 0; i < alignments.length; i++)
            items[i] = alignments[i].name();

        Spinner alignSpinner = (Spinner)row.findViewById(R.id.lineAlignSpinner);
        // Spinner positions follow Alignment.values(), which is why onItemSelected can index
        // alignments by position and refresh can select by ordinal.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(row.getContext(), android.R.layout.simple_spinner_item, items);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alignSpinner.setAdapter(adapter);
        alignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                document.getLine(field).setAlignment(alignments[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        alignSpinners[index] = alignSpinner;

        EditText rowEdit = (EditText)row.findViewById(R.id.lineRowEdit);
        // Input that does not start with a digit, or is no whole number, stores row 0.
        rowEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                int value = 0;

                // When startsWithDigit passes, "12" stores 12, while "12a" or an int overflow such
                // as "99999999999" makes parseInt throw and leaves 0.
                if (AppResources.getInstance().startsWithDigit(input))
                    try { value = Integer.parseInt(input); } catch (NumberFormatException e) { }

                // Written on every text change, including an empty field, which stores 0.
                document.getLine(field).setY(value);
            }
        });
        rowEdits[index] = rowEdit;
    }

    // Refreshes all views from the current settings.
    public void refresh() {
        titlePageCheck.setChecked(document.isTitleIncluded());

        PageFormat.LineField[] fields = PageFormat.LineField.values();

        for (int i = 0; i < includedChecks.length; i++) {
            LineSettings line = document.getLine(fields[i]);

            includedChecks[i].setChecked(line.isIncluded());
            // Unlike the checkbox clicks, setSelection and setText can fire the spinner and text
            // listeners, which then store the same values just read.
            alignSpinners[i].setSelection(line.getAlignment().ordinal());
            rowEdits[i].setText(Integer.toString(line.getY()));
        }
    }
}
