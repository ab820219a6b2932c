/*
 * Edits one `PageFormat` that is shared with `ScriptFileManager`, `StyleController` and
 * `PageFormatBinder`, and shows a PDF preview of it. `onCreateView` finds the views and builds the
 * helper objects, then sets up the spinners, copies the document into the views, binds the text
 * watchers and picks which margin sections are visible. From then on, edits in the fields and
 * spinners write straight into `document`, and `syncViewsFromDocument` writes `document` back into
 * the views after a unit change or a file load. The file manager writes `document` to the selected
 * format file on pause, on tab change and before each preview.
 */
package app.editor.ui;

import app.search.AppResources;

import filebrowser.BackupManager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.export.ScriptPdfWriter;
import app.printlayout.PageFormat;
import app.script.AuthorInfo;
import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;
import app.script.StoryItem;
import app.util.DialogUtils;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The page format is edited through plain views. The file manager, style panel and options panel
 * all act on the same `document` object.
 */
public class PageSetupFragment extends Fragment {
    /**
     * Created anew in each `onCreateView`, so a recreated view starts from a fresh `PageFormat`
     * until the file manager loads a file into it.
     */
    private PageFormat document;

    private EditText fontSizeInput;

    private Spinner modeSpinner;
    /**
     * Shown only in mode 0. Any other mode shows `marginsLayout` and `paddingLayout` instead.
     */
    private RelativeLayout defaultMarginsLayout;

    private Spinner paperSizeSpinner;
    private RadioGroup unitGroup;

    private RelativeLayout marginsLayout;
    private EditText leftMarginInput;
    private EditText rightMarginInput;
    private EditText topMarginInput;
    private EditText bottomMarginInput;

    private RelativeLayout paddingLayout;

    private ImageView firstPagePreview;
    private ImageView secondPagePreview;
    /**
     * Held so that each one can be recycled before it is replaced and again when the view is
     * destroyed.
     */
    private Bitmap firstPageBitmap;
    private Bitmap secondPageBitmap;
    private RelativeLayout previewPanel;
    private LinearLayout editPanel;

    private StyleController stylePanel;
    private PageFormatBinder optionsPanel;

    /**
     * Decides which format file `document` is loaded from and saved to.
     */
    private ScriptFileManager fileManager;

    /***************************************************************************
     //module methods
     **************************************************************************/

    private void bindTextWatchers() {
        // The fontSizeInput value is passed to setFontSize. Input that does not start with a
        // digit, or is no whole number, stores 0.
        this.fontSizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                int fontSize = 0;

                if(AppResources.getInstance().startsWithDigit(input))
                    try { fontSize = Integer.parseInt(input); } catch(NumberFormatException e) { }

                // Every edit, including clearing the field, is written at once. For example, "12"
                // stores 12, "" stores 0, and "12a" starts with a digit but fails to parse, so it
                // stores 0.
                document.setFontSize(fontSize);
            }
        });

        // Each margin field writes its own side. Input that does not start with a digit, or is no
        // number, stores 0.0.
        this.leftMarginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                float value = 0.0f;

                if(AppResources.getInstance().startsWithDigit(input))
                    try { value = Float.parseFloat(input); } catch(NumberFormatException e) { }

                // For example, "1.5" stores 1.5 and ".5" stores 0.0, because it does not start
                // with a digit.
                document.setMargin(PageFormat.Side.Left, value);
            }
        });

        this.rightMarginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                float value = 0.0f;

                if(AppResources.getInstance().startsWithDigit(input))
                    try { value = Float.parseFloat(input); } catch(NumberFormatException e) { }

                document.setMargin(PageFormat.Side.Right, value);
            }
        });

        this.topMarginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                float value = 0.0f;

                if(AppResources.getInstance().startsWithDigit(input))
                    try { value = Float.parseFloat(input); } catch(NumberFormatException e) { }

                document.setMargin(PageFormat.Side.Top, value);
            }
        });

        this.bottomMarginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                float value = 0.0f;

                if(AppResources.getInstance().startsWithDigit(input))
                    try { value = Float.parseFloat(input); } catch(NumberFormatException e) { }

                document.setMargin(PageFormat.Side.Bottom, value);
            }
        });
    }

    /**
     * Builds a fixed one-page sample script from string resources and exports it to a cache PDF,
     * using the current format file as the custom format. It then renders page 0, and page 1 when a
     * title page is included, into the preview views.
     */
    private void generatePdfPreview()  {
        // Saves the current edits. The export below refers to that file by name.
        fileManager.saveToFile();

        // The same cache file is reused for every preview. Opening it in "wt" mode truncates the
        // old content.
        File file = BackupManager.getInstance().getCacheFile("pdfPreview.pdf");
        ScriptPdfWriter writer = new ScriptPdfWriter();
        AuthorInfo info = new AuthorInfo();
        AppResources resources = AppResources.getInstance();

        info.setTitle(resources.getString(R.string.txt_comic));
        info.setIssue(resources.getString(R.string.txt_test_issue));
        info.setDate(resources.getString(R.string.txt_test_date));
        info.setName(resources.getString(R.string.txt_test_name));
        info.setAddress(resources.getString(R.string.txt_test_address));
        info.setPhone(resources.getString(R.string.txt_test_phone));
        info.setEmail(resources.getString(R.string.txt_test_email));

        List items = new ArrayList();
        // A one-page sample script: a page holding one panel, which holds a character line and a
        // sound effect. Each child is linked to its owner and also added to it.
        Page page = new Page(ScriptEditor.getInstance());

        items.add(page);

        Panel panel = new Panel();

        panel.setOwner(page);
        page.addItem(panel);
        panel.setText(resources.getString(R.string.txt_test_normal));

        CharacterElement character = new CharacterElement();

        character.setOwner(panel);
        panel.addChild(character);

        character.setName(resources.getString(R.string.txt_test_character));
        character.setBalloon(resources.getString(R.string.txt_test_balloon));
        character.setText(resources.getString(R.string.txt_test_speech));

        StoryItem item = new SoundEffect();

        item.setOwner(panel);
        panel.addChild(item);
        item.setText(resources.getString(R.string.txt_test_sound));

        // The writer takes no format argument. The export option and format file in settings are
        // switched to this file for the write and put back right after it.
        String customFormat = SettingsManager.getInstance().getFormatFile();
        SettingsManager.ExportOption exportOption = SettingsManager.getInstance().getExportOption();

        SettingsManager.getInstance().setExportOption(SettingsManager.ExportOption.Custom);
        SettingsManager.getInstance().setFormatFile(fileManager.getCurrentFile().getName());

        try {
            ContentResolver resolver = getContext().getContentResolver();
            OutputStream output = resolver.openOutputStream(Uri.fromFile(file), "wt");

            // A `FileNotFoundException` is ignored. The load below then reads whatever the cache
            // file holds, or fails into the `IOException` branch.
            writer.write(output, getContext(), items, info);
        } catch(FileNotFoundException e) {
        }

        SettingsManager.getInstance().setExportOption(exportOption);
        SettingsManager.getInstance().setFormatFile(customFormat);

        try {
            // An `IOException` while loading or rendering is only printed, and the preview views
            // keep what they showed before.
            PDDocument pdf = PDDocument.load(file);
            PDFRenderer renderer = new PDFRenderer(pdf);

            if(firstPageBitmap != null)
                firstPageBitmap.recycle();
            firstPageBitmap = renderer.renderImage(0);
            firstPagePreview.setImageBitmap(firstPageBitmap);

            // renderImage(1) is requested only when the document includes a title page. Otherwise
            // the second view is hidden.
            if(document.isTitleIncluded()) {
                if(secondPageBitmap != null)
                    secondPageBitmap.recycle();
                secondPagePreview.setVisibility(View.VISIBLE);
                secondPageBitmap = renderer.renderImage(1);
                secondPagePreview.setImageBitmap(secondPageBitmap);
            } else
                secondPagePreview.setVisibility(View.GONE);
            // Closed after rendering, because the bitmaps no longer depend on the open document.
            pdf.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    private void setupSpinners(View view) {
        /***************************************************************************
         //the page layout mode spinner
         **************************************************************************/

        modeSpinner = view.findViewById(R.id.modeSpinner);

        // Position 0 is the comic mode and 1 the manuscript mode. `updateSectionVisibility` tests
        // position 0.
        String[] values = {getString(R.string.txt_comic), getString(R.string.txt_manuscript)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, values);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        modeSpinner.setAdapter(adapter);
        // The listener only changes which margin sections show. It writes nothing into `document`.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSectionVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        /***************************************************************************
         //the paper size spinner
         **************************************************************************/

        paperSizeSpinner = view.findViewById(R.id.paperSizeSpinner);

        // Lists the page sizes from the first one up to and including A6, in enum order. For
        // example, if A6 had ordinal 5, six names would be shown.
        int count = PageFormat.PageSize.A6.ordinal() + 1;
        String[] items = new String[count];
        PageFormat.PageSize[] sizes = PageFormat.PageSize.values();

        for(int i=0; i<count; i++)
            items[i] = sizes[i].name();

        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);

        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paperSizeSpinner.setAdapter(sizeAdapter);
        paperSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position equals the enum ordinal, because the items were built from
                // `values()` starting at index 0. `syncViewsFromDocument` uses the same mapping
                // when it selects by ordinal.
                PageFormat.PageSize[] sizes = PageFormat.PageSize.values();

                document.setPageSize(sizes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Mode 0 shows only the default margins. Every other mode shows the editable margin fields and
     * the padding section.
     */
    private void updateSectionVisibility() {
        if(modeSpinner.getSelectedItemPosition() == 0) {
            defaultMarginsLayout.setVisibility(View.VISIBLE);
            marginsLayout.setVisibility(View.GONE);
            paddingLayout.setVisibility(View.GONE);
        } else {
            defaultMarginsLayout.setVisibility(View.GONE);
            marginsLayout.setVisibility(View.VISIBLE);
            paddingLayout.setVisibility(View.VISIBLE);
        }
    }

    /***************************************************************************
     //public methods
     **************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_setup, container, false);

        document = new PageFormat();

        /***************************************************************************
         //the measurement unit radio buttons
         **************************************************************************/

        unitGroup = view.findViewById(R.id.orientationGroup);
        // A unit change stores the new unit, then re-syncs every view so the margins are shown
        // again through `formatLength`.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the metric button counts as metric. Any other id, including -1 when nothing
                // is checked, selects English units.
                boolean isMetric = checkedId == R.id.metricButton;

                document.setMetric(isMetric);
                syncViewsFromDocument();
            }
        });

        /***************************************************************************
         //numeric input fields
         **************************************************************************/

        fontSizeInput = view.findViewById(R.id.pageCountInput);

        defaultMarginsLayout = view.findViewById(R.id.defaultMarginsLayout);
        marginsLayout = view.findViewById(R.id.marginsLayout);
        paddingLayout = view.findViewById(R.id.paddingLayout);

        leftMarginInput = view.findViewById(R.id.leftMarginInput);
        rightMarginInput = view.findViewById(R.id.rightMarginInput);
        topMarginInput = view.findViewById(R.id.topMarginInput);
        bottomMarginInput = view.findViewById(R.id.bottomMarginInput);

        /***************************************************************************
         //panel builders
         **************************************************************************/

        fileManager = new ScriptFileManager(view, getResources(), document, getContext(), this);
        stylePanel = new StyleController(view, document);
        optionsPanel = new PageFormatBinder(view, document, getResources());

        /***************************************************************************
         //the print preview view
         **************************************************************************/

        previewPanel = view.findViewById(R.id.previewPanel);
        editPanel = view.findViewById(R.id.editPanel);
        // The preview panel starts hidden. Only the preview button shows it, and the close button
        // hides it again.
        previewPanel.setVisibility(View.GONE);
        firstPagePreview = view.findViewById(R.id.firstPagePreview);
        secondPagePreview = view.findViewById(R.id.secondPagePreview);

        final Context context = getContext();
        Button previewButton = view.findViewById(R.id.previewButton);

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without persisted write access the button does nothing, because the preview
                // depends on saving the format file.
                if(!MainActivity.hasPersistedWriteAccess(context))
                    return;

                final androidx.appcompat.app.AlertDialog progress = DialogUtils.showProgress(R.string.msg_generate_preview, R.string.btn_ok);
                final Handler timer = new Handler(Looper.getMainLooper());

                // `generatePdfPreview` runs on the main thread. The 200 ms delay gives the
                // progress dialog a chance to appear before that work blocks the thread, and the
                // dialog is dismissed after the panels are swapped.
                timer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generatePdfPreview();
                        previewPanel.setVisibility(View.VISIBLE);
                        editPanel.setVisibility(View.GONE);
                        progress.dismiss();
                    }
                }, 200);
            }
        });

        Button closeButton = view.findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only swaps the panels. The rendered bitmaps stay until the next preview or until
                // the view is destroyed.
                previewPanel.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
            }
        });

        /***************************************************************************
         //update the views
         **************************************************************************/

        setupSpinners(view);
        // The spinners are set up first because this call selects the paper size. The watchers are
        // bound only after this first sync, so its `setText` calls do not write back into
        // `document`.
        syncViewsFromDocument();
        bindTextWatchers();
        // Runs last, once the mode spinner has its adapter and a selection.
        updateSectionVisibility();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each bitmap is recycled and then nulled, so the null checks in `generatePdfPreview`
        // never recycle the same bitmap twice.
        if(firstPageBitmap != null) {
            firstPageBitmap.recycle();
            firstPageBitmap = null;
        }

        if(secondPageBitmap != null) {
            secondPageBitmap.recycle();
            secondPageBitmap = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the current format file.
        this.saveCurrentFormat();
    }

    /**
     * Called from `onPause` and by the tab host on each tab change. `saveToFile` blocks for up to
     * ten seconds while the write finishes.
     */
    public void saveCurrentFormat() {
        fileManager.saveToFile();
    }

    /**
     * Once the watchers are bound, each `setText` here fires them, so the formatted margins and
     * font size are parsed back into `document`. Selecting the paper size also re-sends that same
     * size through the spinner listener.
     */
    public void syncViewsFromDocument() {
        boolean isMetric = this.document.isMetric();

        paperSizeSpinner.setSelection(this.document.getPageSize().ordinal());

        // The check fires the unit listener only when the checked button changes. That listener
        // sets the same unit and syncs once more, and on that pass the check changes nothing.
        if(isMetric)
            unitGroup.check(R.id.metricButton);
        else
            unitGroup.check(R.id.englishButton);

        float leftMargin = this.document.getMargin(PageFormat.Side.Left);
        float rightMargin = this.document.getMargin(PageFormat.Side.Right);
        float topMargin = this.document.getMargin(PageFormat.Side.Top);
        float bottomMargin = this.document.getMargin(PageFormat.Side.Bottom);

        leftMarginInput.setText(this.document.formatLength(leftMargin));
        rightMarginInput.setText(this.document.formatLength(rightMargin));
        topMarginInput.setText(this.document.formatLength(topMargin));
        bottomMarginInput.setText(this.document.formatLength(bottomMargin));

        // The font size is shown as a plain integer, which the font-size watcher parses back
        // unchanged.
        fontSizeInput.setText(Integer.toString(this.document.getFontSize()));

        // Creates a file only if no format file is selected yet.
        fileManager.saveIfUnset();
        // The style and options panels read their values from the same `document`.
        stylePanel.refresh();
        optionsPanel.updateViews();
    }
}
