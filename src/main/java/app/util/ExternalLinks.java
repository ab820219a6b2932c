/*
 * Static helpers that send the user outside the app. show builds the start-up dialog whose buttons
 * open the user guide or save a cleared tutorial flag. The guide and privacy policy open through a
 * VIEW intent on a fixed web address, and copyLink puts a Drive file's link on the clipboard.
 * shareFile builds a SEND intent for a document, chooses its MIME type and share event from the
 * file's extension and lets the user choose the receiving app.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.documentfile.DocumentFile;
import app.editor.SettingsManager;
import filebrowser.CheckableListAdapter;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

/**
 * Links that leave the app: the user guide, the privacy policy, a Drive file's link and sharing a
 * document with another app.
 */
public class ExternalLinks {

    private static final String USER_GUIDE_URL = "https://help.example/user-guide";
    private static final String PRIVACY_POLICY_URL = "https://help.example/privacy-policy";

    /**
     * The links dialog shown at start while the tutorial flag is set. Only its "don't show again"
     * button clears the flag.
     */
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.links_title)
                .setMessage(R.string.links_message)
                .setPositiveButton(R.string.links_open_guide, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUserGuide(activity);
                    }
                })
                .setNeutralButton(R.string.links_dont_show, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsManager.getInstance().setShowTutorial(false);
                        // Saved right after the change, so the cleared flag is kept.
                        SettingsManager.getInstance().saveSettings();
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    public static void openUserGuide(Activity activity) {
        // With no app able to view the link, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(USER_GUIDE_URL)));
    }

    public static void openPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)));
    }

    public static void copyLink(Activity activity, com.google.api.services.drive.model.File file) {
        String link = file.getWebViewLink();
        // When Drive gives no web view link, one is built from the file id.
        if(link == null) link = "https://drive.google.com/file/d/" + file.getId() + "/view";
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The file name is the clip's label and the link its text.
        clipboard.setPrimaryClip(ClipData.newPlainText(file.getName(), link));
    }

    /**
     * Sends one document to another app; by e-mail, its name is the subject.
     */
    public static void shareFile(MainActivity activity, DocumentFile file, CheckableListAdapter adapter, boolean email) {
        String filename = file.getName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, file.getUri());
        if (filename.endsWith(".cbw") || filename.endsWith(".fdx"))
            intent.setType("text/xml");
        else if (filename.endsWith(".pdf"))
            intent.setType("application/pdf");
        else if (filename.endsWith(".txt"))
            intent.setType("text/plain");
        else
            intent.setType("*/*");

        // Uses the same suffixes as above, so for example "issue1.fdx" is sent as text/xml and
        // logs FD_Share.
        if (filename.endsWith(".txt"))
            activity.logShareEvent(MainActivity.ShareAction.Report_Text_Share);
        else if (filename.endsWith(".pdf"))
            activity.logShareEvent(MainActivity.ShareAction.PDF_Share);
        else if (filename.endsWith(".cbw"))
            activity.logShareEvent(MainActivity.ShareAction.CBSW_Share);
        else if (filename.endsWith(".fdx"))
            activity.logShareEvent(MainActivity.ShareAction.FD_Share);
        else
            activity.logShareEvent(MainActivity.ShareAction.Other_File_Share);

        if (email) intent.putExtra(Intent.EXTRA_SUBJECT, filename);
        // Gives the receiving app read access to the Uri; setFlags replaces any flags set before.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the receiving app each time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }
}
