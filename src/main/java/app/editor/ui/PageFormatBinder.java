/*
 * Binds the page-format controls in a layout to the header and text settings of one PageFormat, in
 * both directions. The constructor takes the header and text settings objects from the format,
 * then looks up each check box and indent field and attaches a listener that writes the control's
 * new state straight into those objects. updateViews goes the other way: it pushes every stored
 * value back into its control and converts the two indents from stored centimeters to displayed
 * inches when the format is not metric. The constructor assigns every view field, so it must run
 * before updateViews.
 */
package app.editor.ui;

import app.printlayout.HeaderSettings;
import app.printlayout.PageFormat;
import app.printlayout.TextSettings;
import app.search.AppResources;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veltetor.mobile.comicbookscriptwriter.R;

/**
 * Holds nothing but view references and the settings objects. Every edit is applied the moment it
 * happens, so there is no separate save or commit step in this class.
 */
public class PageFormatBinder {

    private Resources resources;
    private EditText dialogueIndentEdit;
    private EditText nameIndentEdit;
    private CheckBox dialogueCapCheck;
    private CheckBox dialogueNewlineCheck;
    private CheckBox charaCapCheck;
    private CheckBox charaLinenumCheck;
    private CheckBox pageCapCheck;
    private CheckBox pageBoldCheck;
    private CheckBox pageNumeralCheck;
    private CheckBox panelCapCheck;
    private CheckBox panelBoldCheck;
    private CheckBox panelNumeralCheck;
    private CheckBox panelNewlineCheck;

    private CheckBox headerNameNewlineCheck;
    private CheckBox headerIncludedCheck;
    private CheckBox headerTitleCheck;
    private CheckBox headerIssueCheck;
    private CheckBox headerNameCheck;
    private CheckBox headerPageNumCheck;

    /**
     * Supplies the unit mode and the conversion and formatting calls used for the two indent
     * fields.
     */
    private PageFormat format;
    /**
     * Captured once in the constructor. Every listener and updateViews read and write these same
     * instances.
     */
    private TextSettings textSettings;
    private HeaderSettings headerSettings;

    /**
     * Only looks up views and attaches listeners. The controls keep whatever state the layout
     * inflated with until updateViews is called.
     */
    public PageFormatBinder(View layoutView, PageFormat format, Resources resources) {
        this.resources = resources;
        this.format = format;
        this.textSettings = format.getText();
        this.headerSettings = format.getHeader();

        bindLayoutCheckBoxes(layoutView);
        bindStyleViews(layoutView);
    }

    // Refreshes all views from the current settings.
    public void updateViews() {
        // Each view is refreshed from the same setting its listener writes. For example,
        // headerIncludedCheck reads isIncluded and writes setIncluded.
        headerIncludedCheck.setChecked(headerSettings.isIncluded());
        // setChecked does not fire the OnClickListeners attached in the bind methods, because
        // those run only on clicks. This refresh therefore never writes the values back into the
        // settings.
        headerTitleCheck.setChecked(headerSettings.isShowTitle());
        headerIssueCheck.setChecked(headerSettings.isShowIssue());
        headerNameCheck.setChecked(headerSettings.isShowName());
        headerPageNumCheck.setChecked(headerSettings.isShowPageNum());
        headerNameNewlineCheck.setChecked(headerSettings.isNameNewline());

        dialogueCapCheck.setChecked(textSettings.isDialogueCap());
        dialogueNewlineCheck.setChecked(textSettings.isDialogueNewline());
        charaCapCheck.setChecked(textSettings.isCharaCap());
        charaLinenumCheck.setChecked(textSettings.isCharaLinenum());

        pageCapCheck.setChecked(textSettings.isPageCap());
        pageBoldCheck.setChecked(textSettings.isPageBold());
        pageNumeralCheck.setChecked(textSettings.isPageNumeral());

        panelCapCheck.setChecked(textSettings.isPanelCap());
        panelBoldCheck.setChecked(textSettings.isPanelBold());
        panelNumeralCheck.setChecked(textSettings.isPanelNumeral());
        panelNewlineCheck.setChecked(textSettings.isPanelNewline());

        // Indents are stored in centimeters in either unit mode; only the displayed text changes
        // unit.
        float dialogueIndent = textSettings.getDlgIndent();
        float nameIndent = textSettings.getNameIndent();

        if (!format.isMetric()) {    // Centimeters to inches
            dialogueIndent = format.toInches(dialogueIndent);
            nameIndent = format.toInches(nameIndent);
        }

        // setText fires the TextWatchers added in bindStyleViews. Each formatted string is parsed
        // back, converted to centimeters when not metric, and stored again, so the stored indent
        // ends up as whatever survives the formatLength round trip.
        dialogueIndentEdit.setText(format.formatLength(dialogueIndent));
        nameIndentEdit.setText(format.formatLength(nameIndent));
    }

    /**
     * Looks up the six header check boxes and gives each a click listener that copies its checked
     * state into headerSettings. Which setting a box drives is fixed by the setter in its
     * listener, not by its layout id.
     */
    private void bindLayoutCheckBoxes(View layoutView) {
        headerIncludedCheck = (CheckBox)layoutView.findViewById(R.id.numberCheck);
        headerIncludedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before calling its click listener, so isChecked
                // already holds the new state here.
                headerSettings.setIncluded(headerIncludedCheck.isChecked());
            }
        });

        headerTitleCheck = (CheckBox)layoutView.findViewById(R.id.titleCheck);
        headerTitleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerSettings.setShowTitle(headerTitleCheck.isChecked());
            }
        });

        headerIssueCheck = (CheckBox)layoutView.findViewById(R.id.issueCheck);
        headerIssueCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerSettings.setShowIssue(headerIssueCheck.isChecked());
            }
        });

        headerNameCheck = (CheckBox)layoutView.findViewById(R.id.nameCheck);
        headerNameCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerSettings.setShowName(headerNameCheck.isChecked());
            }
        });

        headerPageNumCheck = (CheckBox)layoutView.findViewById(R.id.pagenumCheck);
        headerPageNumCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerSettings.setShowPageNum(headerPageNumCheck.isChecked());
            }
        });

        headerNameNewlineCheck = (CheckBox)layoutView.findViewById(R.id.newlineCheck);
        headerNameNewlineCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerSettings.setNameNewline(headerNameNewlineCheck.isChecked());
            }
        });
    }

    /**
     * Wires the two indent fields with TextWatchers and the eleven text-style boxes with click
     * listeners, all writing into textSettings.
     */
    private void bindStyleViews(View layoutView) {
        dialogueIndentEdit = (EditText)layoutView.findViewById(R.id.marginEdit);
        dialogueIndentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String indentStr = editable.toString();
                float indentVal = 0.0f;

                // Text that is no number, such as an empty field, stores 0 rather than keeping the
                // previous value.
                if (AppResources.getInstance().startsWithDigit(indentStr)) {
                    try {
                        // Text that passes startsWithDigit can still fail to parse, for example
                        // "1.2.3". The exception is swallowed and indentVal stays 0.
                        indentVal = Float.parseFloat(indentStr);
                    } catch (NumberFormatException e) {}
                }

                // In non-metric mode the field holds inches, so the value is turned back into
                // centimeters before storing and storage stays in one unit.
                if (!format.isMetric()) {    // Inches to centimeters
                    indentVal = format.toCentimeters(indentVal);
                }

                textSettings.setDlgIndent(indentVal);
            }
        });

        nameIndentEdit = (EditText)layoutView.findViewById(R.id.indentEdit);
        nameIndentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String indentStr = editable.toString();
                float indentVal = 0.0f;

                if (AppResources.getInstance().startsWithDigit(indentStr)) {
                    try {
                        indentVal = Float.parseFloat(indentStr);
                    } catch (NumberFormatException e) {}
                }

                if (!format.isMetric()) {    // Inches to centimeters
                    indentVal = format.toCentimeters(indentVal);
                }

                textSettings.setNameIndent(indentVal);
            }
        });

        // From here on, each box writes one boolean of textSettings when clicked, and updateViews
        // reads the matching getter. Adding a box means adding both sides.
        dialogueCapCheck = (CheckBox)layoutView.findViewById(R.id.headerCheck);
        dialogueCapCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setDialogueCap(dialogueCapCheck.isChecked());
            }
        });

        dialogueNewlineCheck = (CheckBox)layoutView.findViewById(R.id.footerCheck);
        dialogueNewlineCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setDialogueNewline(dialogueNewlineCheck.isChecked());
            }
        });

        charaCapCheck = (CheckBox)layoutView.findViewById(R.id.boldCharaCheck);
        charaCapCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setCharaCap(charaCapCheck.isChecked());
            }
        });

        charaLinenumCheck = (CheckBox)layoutView.findViewById(R.id.strikeCharaCheck);
        charaLinenumCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setCharaLinenum(charaLinenumCheck.isChecked());
            }
        });

        pageCapCheck = (CheckBox)layoutView.findViewById(R.id.boldDialoCheck);
        pageCapCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setPageCap(pageCapCheck.isChecked());
            }
        });

        pageBoldCheck = (CheckBox)layoutView.findViewById(R.id.boldParenCheck);
        pageBoldCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setPageBold(pageBoldCheck.isChecked());
            }
        });

        pageNumeralCheck = (CheckBox)layoutView.findViewById(R.id.transitionsCheck);
        pageNumeralCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setPageNumeral(pageNumeralCheck.isChecked());
            }
        });

        panelCapCheck = (CheckBox)layoutView.findViewById(R.id.boldCenterCheck);
        panelCapCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setPanelCap(panelCapCheck.isChecked());
            }
        });

        panelBoldCheck = (CheckBox)layoutView.findViewById(R.id.boldDualCheck);
        panelBoldCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setPanelBold(panelBoldCheck.isChecked());
            }
        });

        panelNumeralCheck = (CheckBox)layoutView.findViewById(R.id.italicsCheck);
        panelNumeralCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setPanelNumeral(panelNumeralCheck.isChecked());
            }
        });

        panelNewlineCheck = (CheckBox)layoutView.findViewById(R.id.underlineCheck);
        panelNewlineCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSettings.setPanelNewline(panelNewlineCheck.isChecked());
            }
        });
    }
}
