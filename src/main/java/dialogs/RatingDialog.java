package dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.editor.SettingsManager;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

/**
 * Asks the user to rate the app. The settings (with the start counter) are saved here, whatever
 * the choice; rating or "never" stops the question.
 */
public class RatingDialog {

    public static void show(final MainActivity activity, final SettingsManager settings) {
        // Saved before the dialog appears, so the settings are stored even when the dialog is
        // dismissed with no button pressed.
        settings.saveSettings();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setPositiveButton(R.string.rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared and saved before the store is started, so it is
                        // already stored when the user leaves the app.
                        settings.setShowDialog(false);
                        settings.saveSettings();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rating_later, null)
                .setNegativeButton(R.string.rating_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.setShowDialog(false);
                        settings.saveSettings();
                    }
                })
                .show();
    }
}
