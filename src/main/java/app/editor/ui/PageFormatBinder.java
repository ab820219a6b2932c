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
 * Connects the page layout controls to a PageFormat's text and header settings. Lengths are stored
 * in centimetres and shown in inches when the format is not metric. Each control writes its
 * setting as soon as it changes, and updateViews copies the settings into the views.
 */
public class PageFormatBinder {

    private Resources resources;
    private EditText marginEdit;
    private EditText indentEdit;
    private CheckBox headerCheck;
    private CheckBox footerCheck;
    private CheckBox boldCheck;
    private CheckBox strikeCheck;
    private CheckBox dialogueCheck;
    private CheckBox parentheticalCheck;
    private CheckBox transitionsCheck;
    private CheckBox centeredCheck;
    private CheckBox dualDialogueCheck;
    private CheckBox italicCheck;
    private CheckBox underlineCheck;

    private CheckBox hideTitlesCheck;
    private CheckBox showNumbersCheck;
    private CheckBox pageBreaksCheck;
    private CheckBox continuedCheck;
    private CheckBox smartQuotesCheck;
    private CheckBox sceneNumbersCheck;

    private PageFormat unitConverter;
    private TextSettings layoutOptions;
    private HeaderSettings formatFlags;

    /**
     * The constructor only finds views and attaches listeners. updateViews must be called to show
     * the current values.
     */
    public PageFormatBinder(View layoutView, PageFormat options, Resources resources) {
        this.resources = resources;
        this.unitConverter = options;
        this.layoutOptions = options.getText();
        this.formatFlags = options.getHeader();

        bindLayoutCheckBoxes(layoutView);
        bindStyleViews(layoutView);
    }

    // Refreshes all views from the current settings.
    public void updateViews() {
        // Each view is refreshed from the same setting its listener writes. For example,
        // showNumbersCheck reads isIncluded and writes setIncluded.
        showNumbersCheck.setChecked(formatFlags.isIncluded());
        pageBreaksCheck.setChecked(formatFlags.isShowTitle());
        continuedCheck.setChecked(formatFlags.isShowIssue());
        smartQuotesCheck.setChecked(formatFlags.isShowName());
        sceneNumbersCheck.setChecked(formatFlags.isShowPageNum());
        hideTitlesCheck.setChecked(formatFlags.isNameNewline());

        headerCheck.setChecked(layoutOptions.isDialogueCap());
        footerCheck.setChecked(layoutOptions.isDialogueNewline());
        boldCheck.setChecked(layoutOptions.isCharaCap());
        strikeCheck.setChecked(layoutOptions.isCharaLinenum());

        dialogueCheck.setChecked(layoutOptions.isPageCap());
        parentheticalCheck.setChecked(layoutOptions.isPageBold());
        transitionsCheck.setChecked(layoutOptions.isPageNumeral());

        centeredCheck.setChecked(layoutOptions.isPanelCap());
        dualDialogueCheck.setChecked(layoutOptions.isPanelBold());
        italicCheck.setChecked(layoutOptions.isPanelNumeral());
        underlineCheck.setChecked(layoutOptions.isPanelNewline());

        float marginWidth = layoutOptions.getDlgIndent();
        float indentWidth = layoutOptions.getNameIndent();

        if (!unitConverter.isMetric()) {    // Centimeters to inches
            marginWidth = unitConverter.toInches(marginWidth);
            indentWidth = unitConverter.toInches(indentWidth);
        }

        // setText fires the text watchers below, so the shown length is stored again, converted
        // back to centimetres when the format is not metric.
        marginEdit.setText(unitConverter.formatLength(marginWidth));
        indentEdit.setText(unitConverter.formatLength(indentWidth));
    }

    private void bindLayoutCheckBoxes(View layoutView) {
        showNumbersCheck = (CheckBox)layoutView.findViewById(R.id.numberCheck);
        // Click listeners are used rather than checked-change listeners, so setChecked in
        // updateViews does not write the values back.
        showNumbersCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatFlags.setIncluded(showNumbersCheck.isChecked());
            }
        });

        pageBreaksCheck = (CheckBox)layoutView.findViewById(R.id.titleCheck);
        pageBreaksCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatFlags.setShowTitle(pageBreaksCheck.isChecked());
            }
        });

        continuedCheck = (CheckBox)layoutView.findViewById(R.id.issueCheck);
        continuedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatFlags.setShowIssue(continuedCheck.isChecked());
            }
        });

        smartQuotesCheck = (CheckBox)layoutView.findViewById(R.id.nameCheck);
        smartQuotesCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatFlags.setShowName(smartQuotesCheck.isChecked());
            }
        });

        sceneNumbersCheck = (CheckBox)layoutView.findViewById(R.id.pagenumCheck);
        sceneNumbersCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatFlags.setShowPageNum(sceneNumbersCheck.isChecked());
            }
        });

        hideTitlesCheck = (CheckBox)layoutView.findViewById(R.id.newlineCheck);
        hideTitlesCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatFlags.setNameNewline(hideTitlesCheck.isChecked());
            }
        });
    }

    private void bindStyleViews(View layoutView) {
        marginEdit = (EditText)layoutView.findViewById(R.id.marginEdit);
        marginEdit.addTextChangedListener(new TextWatcher() {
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
                        indentVal = Float.parseFloat(indentStr);
                    } catch (NumberFormatException e) {}
                }

                if (!unitConverter.isMetric()) {    // Inches to centimeters
                    indentVal = unitConverter.toCentimeters(indentVal);
                }

                // The margin field is stored as the dialogue indent; the indent field below sets
                // the name indent.
                layoutOptions.setDlgIndent(indentVal);
            }
        });

        indentEdit = (EditText)layoutView.findViewById(R.id.indentEdit);
        indentEdit.addTextChangedListener(new TextWatcher() {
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

                if (!unitConverter.isMetric()) {    // Inches to centimeters
                    indentVal = unitConverter.toCentimeters(indentVal);
                }

                layoutOptions.setNameIndent(indentVal);
            }
        });

        headerCheck = (CheckBox)layoutView.findViewById(R.id.headerCheck);
        headerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setDialogueCap(headerCheck.isChecked());
            }
        });

        footerCheck = (CheckBox)layoutView.findViewById(R.id.footerCheck);
        footerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setDialogueNewline(footerCheck.isChecked());
            }
        });

        boldCheck = (CheckBox)layoutView.findViewById(R.id.boldCharaCheck);
        boldCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setCharaCap(boldCheck.isChecked());
            }
        });

        strikeCheck = (CheckBox)layoutView.findViewById(R.id.strikeCharaCheck);
        strikeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setCharaLinenum(strikeCheck.isChecked());
            }
        });

        dialogueCheck = (CheckBox)layoutView.findViewById(R.id.boldDialoCheck);
        dialogueCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setPageCap(dialogueCheck.isChecked());
            }
        });

        parentheticalCheck = (CheckBox)layoutView.findViewById(R.id.boldParenCheck);
        parentheticalCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setPageBold(parentheticalCheck.isChecked());
            }
        });

        transitionsCheck = (CheckBox)layoutView.findViewById(R.id.transitionsCheck);
        transitionsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setPageNumeral(transitionsCheck.isChecked());
            }
        });

        centeredCheck = (CheckBox)layoutView.findViewById(R.id.boldCenterCheck);
        centeredCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setPanelCap(centeredCheck.isChecked());
            }
        });

        dualDialogueCheck = (CheckBox)layoutView.findViewById(R.id.boldDualCheck);
        dualDialogueCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setPanelBold(dualDialogueCheck.isChecked());
            }
        });

        italicCheck = (CheckBox)layoutView.findViewById(R.id.italicsCheck);
        italicCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setPanelNumeral(italicCheck.isChecked());
            }
        });

        underlineCheck = (CheckBox)layoutView.findViewById(R.id.underlineCheck);
        underlineCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutOptions.setPanelNewline(underlineCheck.isChecked());
            }
        });
    }
}
