/*
 * Keeps one static Context and uses it for every dialog it builds, so setContext must run before
 * any show call, and the context used is whichever was set last. Both show paths hand the show
 * step to runOnMain. That runs it at once on the main thread and otherwise posts it to the main
 * Looper.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds and shows the app's alert dialogs on the context given to setContext. Dialogs are always
 * shown on the main thread, since some callers run on worker threads.
 */
public class DialogUtils {

    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static void showMessage(int message, int title, DialogInterface.OnClickListener okListener, boolean withCancel) {
        // Resolves the string resource with the stored context, then uses the String overload.
        showMessage(context.getString(message), title, okListener, withCancel);
    }

    /**
     * The OK button calls okListener (when given); withCancel adds a Cancel button that only
     * closes the dialog.
     */
    public static void showMessage(final String message, final int title, final DialogInterface.OnClickListener okListener, final boolean withCancel) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, okListener);
                // A null listener on Cancel only dismisses the dialog.
                if(withCancel) builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });
    }

    /**
     * A non-cancelable dialog with a ProgressBar; the caller dismisses it.
     */
    public static AlertDialog showProgress(int message, int title) {
        // Built on the calling thread and shown on the main thread, so a worker thread may get the
        // dialog back before it is showing.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .create();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return dialog;
    }

    private static void runOnMain(Runnable task) {
        // Comparing Loopers tells whether this is the main thread; a thread without a Looper gets
        // null and takes the post path.
        if(Looper.myLooper() == Looper.getMainLooper()) task.run();
        else new Handler(Looper.getMainLooper()).post(task);
    }
}
