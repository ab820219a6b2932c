/*
 * Builds the settings screen: it inflates the layout, fills each control from SettingsManager and
 * shows purchase options from BillingManager. The theme and drive save interval are saved as soon
 * as they change. The export-format radio group and the dialogue-caps box are written back only in
 * onPause, and the format spinner's choice is persisted by that same save. The purchase sections
 * are drawn in onCreateView and redrawn through onProductPurchased, which this fragment receives
 * only between registering in onStart and unregistering in onStop. onResume lists the format files
 * again each time the screen returns.
 */
package app.editor.ui;

import filebrowser.BackupManager;

import app.documentfile.DocumentFile;
import app.drive.DriveAuthManager;
import app.editor.PurchaseInfo;
import app.editor.SettingsManager;
import app.util.ExternalLinks;

import billing.BillingManager;
import billing.ProductListener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements ProductListener {

    private View rootView;
    private RadioButton customFormatRadio;
    private RadioGroup formatGroup;
    /**
     * Raw list of DocumentFile objects in the same order as the spinner entries, so spinner
     * positions index into it directly.
     */
    private List formatFiles;
    private Spinner formatSpinner;
    /**
     * Read only in onPause; toggling it has no effect until then.
     */
    private CheckBox dialogueCapsCheck;

    /**
     * Rebuilds the format spinner from the files BackupManager lists. Without persisted write
     * access it returns at once, leaving formatFiles and the adapter as they were, so the spinner
     * keeps its previous contents.
     */
    private void populateFormatSpinner() {
        if (!MainActivity.hasPersistedWriteAccess(getContext())) {
            return;
        }

        // Replaced on every call, so each resume picks up files added or removed since the last
        // listing.
        formatFiles = BackupManager.getInstance().listCbwfFiles();

        List items = new ArrayList();
        String formatSetting = SettingsManager.getInstance().getFormatFile();
        // Stays 0 when no file name equals the stored setting, so the first file is preselected.
        // With duplicate names the last match wins, because later indexes overwrite earlier ones.
        // Example: files A, B, C with setting B give index 1.
        int selectedIndex = 0;

        for (int i = 0; i < formatFiles.size(); i++) {
            DocumentFile documentFile = (DocumentFile)formatFiles.get(i);
            items.add(documentFile.getName());

            if (documentFile.getName().equals(formatSetting)) {
                selectedIndex = i;
            }
        }

        ArrayAdapter itemAdapter = new ArrayAdapter(getContext(),
            android.R.layout.simple_spinner_item,
            (CharSequence[])items.toArray(new String[items.size()]));
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(itemAdapter);

        // If no style located, disable custom options.
        if (formatFiles.isEmpty()) {
            customFormatRadio.setEnabled(false);
            formatSpinner.setEnabled(false);
        }
        else {
            customFormatRadio.setEnabled(true);
            formatSpinner.setEnabled(true);
            formatSpinner.setSelection(selectedIndex);
        }
    }


    /**
     * Builds the Play Store subscription-management address from one sku and this app's package
     * name. The sku is appended unencoded; the only callers pass the fixed ids pro_monthly and
     * pro_yearly.
     */
    private String buildSubscriptionUrl(String sku) {
        return "https://play.google.com/store/account/subscriptions?sku=" + sku
            + "&package=" + getContext().getPackageName();
    }


    /**
     * Shows the ad-removal block once in-app products have been queried; until then the block is
     * made INVISIBLE, which keeps its layout space. onProductPurchased calls this again, and each
     * call re-sets the views and replaces the buy button's listener.
     */
    private void bindNoAdsSection() {
        final Activity activity = getActivity();
        final BillingManager billing = BillingManager.getInstance();

        View noadsTable = rootView.findViewById(R.id.noadsTable);

        if (!billing.isInAppQueried()) {
            noadsTable.setVisibility(View.INVISIBLE);
            return;
        }
        noadsTable.setVisibility(View.VISIBLE);

        CheckBox noadsActive = (CheckBox)rootView.findViewById(R.id.noadsActive);
        final RelativeLayout noadsOptions = (RelativeLayout)rootView.findViewById(R.id.noadsOptions);

        PurchaseInfo products = billing.findPurchasedProduct("no_ads");
        // Any non-null purchase record for no_ads counts as owned, with no check of its
        // acknowledgement state.
        boolean alreadyOwned = (products != null);

        // Toggle between prompt-to-purchase and info about what has been purchased.
        if (alreadyOwned) {
            noadsOptions.setVisibility(View.INVISIBLE);
            noadsActive.setVisibility(View.VISIBLE);
        }
        else {
            noadsOptions.setVisibility(View.VISIBLE);
            noadsActive.setVisibility(View.INVISIBLE);
        }

        // Setup the Ad Free buy button, plus UI for displaying iap info.
        final Button buyAdsFreeBtn = rootView.findViewById(R.id.buyAdsFreeBtn);
        buyAdsFreeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { billing.launchNoAdsPurchase(activity); }
        });

        PurchaseInfo info = billing.findProduct("no_ads");

        TextView productName = rootView.findViewById(R.id.noadsProduct);
        // The label comes from the product id that findProduct returns, looked up whether or not
        // the product is owned.
        String descriptionStr = info.getProductId();

        // Show the name without any trailing parenthesised part.
        if (descriptionStr.indexOf('(') < 0) {
            productName.setText(descriptionStr);
        }
        else {
            // Cuts at the first '(' and keeps everything before it, including any space: "Remove
            // ads (extra)" becomes "Remove ads " with a trailing space.
            productName.setText(descriptionStr.substring(0, descriptionStr.indexOf('(')));
        }

        TextView noadsCurrency = rootView.findViewById(R.id.noadsCurrency);
        noadsCurrency.setText(info.getCurrency());

        TextView noadsPrice = rootView.findViewById(R.id.noadsPrice);
        noadsPrice.setText(info.getPrice());
    }


    /**
     * Draws the monthly and yearly pro subscription rows once subscriptions have been queried.
     * Each row has a buy button, a manage button that opens the subscription page, and an
     * alternate buy button; the final block decides which of them are visible.
     */
    private void bindProSection() {
        final Activity activity = getActivity();
        final BillingManager billing = BillingManager.getInstance();

        View dashboard = rootView.findViewById(R.id.proTable);

        if (!billing.isSubsQueried()) {
            dashboard.setVisibility(View.INVISIBLE);
            return;
        }
        dashboard.setVisibility(View.VISIBLE);

        PurchaseInfo proMonthlyPurchase = billing.findPurchasedProduct("pro_monthly");
        PurchaseInfo proYearlyPurchase = billing.findPurchasedProduct("pro_yearly");
        boolean proMonthlyActive = (proMonthlyPurchase != null);
        // Both flags are computed before any view changes, and together they choose one of the
        // three visibility states at the end.
        boolean proYearlyActive = (proYearlyPurchase != null);

        final Button buyMonthBtn = rootView.findViewById(R.id.buyMonthBtn);
        buyMonthBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { billing.launchProMonthlyPurchase(activity); }
        });

        final Button manageMonthBtn = rootView.findViewById(R.id.manageMonthBtn);
        manageMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page through an ACTION_VIEW intent, so changing the subscription
                // happens in the store app or a browser.
                String subUrl = buildSubscriptionUrl("pro_monthly");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subUrl));
                startActivity(intent);
            }
        });

        // Also launches the monthly purchase. It is shown only while the yearly plan is active,
        // where it serves as the way to take the other plan.
        final Button buyMonthAltBtn = rootView.findViewById(R.id.buyMonthAltBtn);
        buyMonthAltBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { billing.launchProMonthlyPurchase(activity); }
        });

        PurchaseInfo info = billing.findProduct("pro_monthly");

        TextView monthProduct = rootView.findViewById(R.id.monthProduct);
        String descriptionStr = info.getProductId();

        // Show the name without any trailing parenthesised part.
        if (descriptionStr.indexOf('(') < 0) {
            monthProduct.setText(descriptionStr);
        }
        else {
            monthProduct.setText(descriptionStr.substring(0, descriptionStr.indexOf('(')));
        }

        TextView monthCurrency = rootView.findViewById(R.id.monthCurrency);
        monthCurrency.setText(info.getCurrency());

        TextView monthPrice = rootView.findViewById(R.id.monthPrice);
        monthPrice.setText(info.getPrice());


        final Button buyYearBtn = rootView.findViewById(R.id.buyYearBtn);
        buyYearBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { billing.launchProYearlyPurchase(activity); }
        });

        final Button manageYearBtn = rootView.findViewById(R.id.manageYearBtn);
        manageYearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subUrl = buildSubscriptionUrl("pro_yearly");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subUrl));
                startActivity(intent);
            }
        });

        // Mirrors the monthly alternate button: it launches the yearly purchase and is shown only
        // while the monthly plan is active.
        final Button buyYearAltBtn = rootView.findViewById(R.id.buyYearAltBtn);
        buyYearAltBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { billing.launchProYearlyPurchase(activity); }
        });

        PurchaseInfo yearInfo = billing.findProduct("pro_yearly");

        TextView yearProduct = rootView.findViewById(R.id.yearProduct);
        // Reuses descriptionStr for the yearly product, cut at the first '(' the same way.
        descriptionStr = yearInfo.getProductId();

        if (descriptionStr.indexOf('(') < 0) {
            yearProduct.setText(descriptionStr);
        }
        else {
            yearProduct.setText(descriptionStr.substring(0, descriptionStr.indexOf('(')));
        }

        TextView yearCurrency = rootView.findViewById(R.id.yearCurrency);
        yearCurrency.setText(yearInfo.getCurrency());

        TextView yearPrice = rootView.findViewById(R.id.yearPrice);
        yearPrice.setText(yearInfo.getPrice());

        // With neither plan active, only the two plain buy buttons show.
        if (!proMonthlyActive && !proYearlyActive) {
            manageMonthBtn.setVisibility(View.INVISIBLE);
            buyMonthAltBtn.setVisibility(View.INVISIBLE);
            manageYearBtn.setVisibility(View.INVISIBLE);
            buyYearAltBtn.setVisibility(View.INVISIBLE);
            buyMonthBtn.setVisibility(View.VISIBLE);
            buyYearBtn.setVisibility(View.VISIBLE);
        }
        else if (proMonthlyActive) {
            buyMonthBtn.setVisibility(View.INVISIBLE);
            buyMonthAltBtn.setVisibility(View.INVISIBLE);
            manageYearBtn.setVisibility(View.INVISIBLE);
            buyYearBtn.setVisibility(View.INVISIBLE);
            manageMonthBtn.setVisibility(View.VISIBLE);
            buyYearAltBtn.setVisibility(View.VISIBLE);

            // An unacknowledged monthly purchase shows the txt_resume string in place of the
            // price.
            if (!proMonthlyPurchase.isAcknowledged()) {
                monthPrice.setText(getString(R.string.txt_resume));
            }
        }
        else {
            // Yearly only: the yearly manage button plus the alternate monthly buy, the mirror of
            // the monthly case.
            buyMonthBtn.setVisibility(View.INVISIBLE);
            manageMonthBtn.setVisibility(View.INVISIBLE);
            buyYearBtn.setVisibility(View.INVISIBLE);
            buyYearAltBtn.setVisibility(View.INVISIBLE);
            buyMonthAltBtn.setVisibility(View.VISIBLE);
            manageYearBtn.setVisibility(View.VISIBLE);

            if (!proYearlyPurchase.isAcknowledged()) {
                yearPrice.setText(getString(R.string.txt_resume));
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because a fragment returns its view and the framework
        // attaches it to container.
        rootView = inflater.inflate(R.layout.frag_settings, container, false);

        customFormatRadio = (RadioButton)rootView.findViewById(R.id.formatCustomRadio);
        formatGroup = (RadioGroup)rootView.findViewById(R.id.formatRadioGroup);

        final SettingsManager settings = SettingsManager.getInstance();

        SettingsManager.ExportOption exportFormat = settings.getExportOption();

        // Generic and any unlisted value both check the generic radio; onPause maps the group back
        // to options with the same fallback.
        switch (exportFormat) {
            case Generic:
            default:
                formatGroup.check(R.id.formatGenericRadio); break;
            case Screenplay_Style:
                formatGroup.check(R.id.formatScreenplayRadio); break;
            case Dark_Horse:
                formatGroup.check(R.id.formatDarkHorseRadio); break;
            case Custom:
                formatGroup.check(R.id.formatCustomRadio); break;
        }

        dialogueCapsCheck = (CheckBox)rootView.findViewById(R.id.autocapsCheck);
        dialogueCapsCheck.setChecked(settings.getDialogueCaps() ? true : false);

        // Both purchase sections are drawn now and again on each onProductPurchased. If billing
        // has not been queried yet, they stay invisible until a later redraw.
        bindNoAdsSection();
        bindProSection();

        final MainActivity mainActivity = (MainActivity)getActivity();

        CheckBox darkModeCheck = (CheckBox)rootView.findViewById(R.id.editorDarkThemeCheck);
        // Set before the listener is attached, so this initial state does not trigger the
        // save-and-recreate below.
        if (settings.getTheme() == SettingsManager.Theme.Dark) {
            darkModeCheck.setChecked(true);
        }

        darkModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settings.setTheme(SettingsManager.Theme.Dark);
                }
                else {
                    settings.setTheme(SettingsManager.Theme.Light);
                }

                // Saved before recreate, so the rebuilt activity and this fragment start from the
                // new theme setting.
                settings.saveSettings();

                mainActivity.recreate();
            }
        });

        final Button suggestBtn = (Button)rootView.findViewById(R.id.suggestBtn);
        suggestBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String suggestUrl = "https://docs.google.com/document/d/e"
                    + "/SUGGESTIONS_DOCUMENT_ID"
                    + "/pub";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(suggestUrl));
                startActivity(intent);
            }
        });

        final Activity activity = getActivity();
        final Button helpBtn = (Button)rootView.findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { ExternalLinks.openUserGuide(activity); }
        });

        final Button privacyBtn = (Button)rootView.findViewById(R.id.privacyBtn);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { ExternalLinks.openPrivacyPolicy(activity); }
        });

        // Entries are the strings "1" through "20", so position p shows p+1.
        List options = new ArrayList();
        for (int i = 0; i < 20; i++) {
            options.add(Integer.toString(i+1));
        }

        Spinner intervalSpinner = (Spinner)rootView.findViewById(R.id.intervalSpinner);
        ArrayAdapter intervalAdapter = new ArrayAdapter(getContext(),
            android.R.layout.simple_spinner_item,
            (CharSequence[])options.toArray(new String[options.size()]));
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(intervalAdapter);

        int intervalOption = settings.getDriveSaveInterval();

        // Out-of-range stored values are clamped to the list: 0 selects "1" at index 0, and 25
        // selects "20" at index 19.
        if (intervalOption < 1) {
            intervalOption = 1;
        }
        else if (intervalOption > 20) {
            intervalOption = 20;
        }

        intervalSpinner.setSelection(intervalOption-1);

        intervalSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // Maps the position back to the shown number, for example index 4 stores 5. It
                  // saves at once, unlike the options saved in onPause.
                  SettingsManager.getInstance().setDriveSaveInterval(position+1);
                  SettingsManager.getInstance().saveSettings();
              }

              @Override
              public void onNothingSelected(AdapterView<?> parent) {
              }
          });

        formatSpinner = (Spinner)rootView.findViewById(R.id.formatSpinner);
        formatSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the in-memory setting changes here; it reaches storage through
                    // saveSettings in onPause. Position indexes formatFiles, so the adapter items
                    // must stay in the same order as that list.
                    SettingsManager.getInstance().setFormatFile(((DocumentFile)formatFiles.get(position)).getName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        // Runs only after formatSpinner is assigned and its listener set, because
        // populateFormatSpinner uses the field and its selection reports back through that
        // listener.
        populateFormatSpinner();

        final Button bugBtn = (Button)rootView.findViewById(R.id.bugBtn);

        bugBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the drive account is connected, BackupManager's selected item is cleared
                // only if settings came from the drive. fromDrive is then reset and saved before
                // signing out, and all of this happens before the email is composed.
                if (DriveAuthManager.getInstance().isConnected()) {
                    if (SettingsManager.getInstance().isFromDrive()) {
                        BackupManager.getInstance().setSelectedItem(null);
                    }

                    SettingsManager.getInstance().setFromDrive(false);
                    SettingsManager.getInstance().saveSettings();
                    DriveAuthManager.getInstance().signOut(null, null);
                }

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/xml");

                // Configure email to be sent to developer address.
                final String FEEDBACK_ADDRESS = "feedback@studio.example";
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {FEEDBACK_ADDRESS});
                String subject = mainActivity.getString(R.string.txt_dialog_title);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

                // Attempt to send email.
                if (emailIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
                    mainActivity.startActivity(emailIntent);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        SettingsManager settings = SettingsManager.getInstance();

        switch (formatGroup.getCheckedRadioButtonId()) {
            case R.id.formatScreenplayRadio:
                settings.setExportOption(SettingsManager.ExportOption.Screenplay_Style); break;
            case R.id.formatDarkHorseRadio:
                settings.setExportOption(SettingsManager.ExportOption.Dark_Horse); break;
            case R.id.formatCustomRadio:
                settings.setExportOption(SettingsManager.ExportOption.Custom); break;
            default:
                settings.setExportOption(SettingsManager.ExportOption.Generic);
        }

        settings.setDialogueCaps(dialogueCapsCheck.isChecked() ? true : false);

        settings.saveSettings();
    }


    @Override
    public void onResume() {
        // Runs after onCreateView, so formatSpinner and customFormatRadio are assigned when the
        // format list is rebuilt here.
        super.onResume();

        refreshFormats();
    }

    @Override
    public void onStart() {
        super.onStart();

        // If user purchases, update UI.
        BillingManager billingManager = BillingManager.getInstance();
        billingManager.setListener(this);

        // The listener is set before the query, so any callback the query produces finds this
        // fragment registered.
        billingManager.queryPurchases();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cleared so BillingManager stops calling back into this fragment while it is stopped.
        BillingManager.getInstance().setListener(null);
    }

    /**
     * Public entry for rebuilding the format list. It does nothing while persisted write access is
     * missing.
     */
    public void refreshFormats() {
        populateFormatSpinner();
    }

    @Override
    public void onProductPurchased(PurchaseInfo purchaseInfo) {
        bindNoAdsSection();
        bindProSection();
    }
}
