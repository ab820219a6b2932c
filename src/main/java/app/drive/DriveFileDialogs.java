/*
 * Wraps Drive downloads and uploads in progress dialogs, and asks before anything with the same
 * name is replaced. Downloads go to the local backup location rather than the cache. On success
 * they re-sort and rebuild the BackupManager lists. Uploads are refused once the local file
 * reaches the chunk limit. When the wrapper's cached listing already holds the name, the upload
 * updates that Drive file in place instead of creating a second one. A successful upload fires the
 * wrapper's refresh callback.
 */
package app.drive;

import app.documentfile.DocumentFile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.model.File;

import filebrowser.BackupManager;

import app.util.DialogUtils;

public final class DriveFileDialogs {

    /**
     * The progress dialog is shown before the listeners are attached. Both listeners dismiss it,
     * so it closes whether the task succeeds or fails.
     */
    private void downloadWithDialog(final File file, final Context context) {
		DriveServiceWrapper wrapper = DriveAuthManager.getInstance().getDriveService();
		Task task = wrapper.downloadFile(file, false, context);
		androidx.appcompat.app.AlertDialog dialog = DialogUtils.showProgress(R.string.DOWNLOADING, R.string.ALERT_INFO);
		task.addOnSuccessListener(new OnSuccessListener() {
				// onSuccess only receives an Object, so it casts the result and forwards it here.
				public void handleResult(final DocumentFile result) {
					dialog.dismiss();
					// A failed download fails the task; a null result is reported the same way.
					if (result == null) {
						DialogUtils.showMessage(R.string.ERR_DOWNLOAD_FILE, R.string.ALERT_INFO, null, false);
					} else {
						BackupManager.getInstance().sortAndRefresh();
						BackupManager.getInstance().rebuildDownloads();
					}
				}
				@Override
				public void onSuccess(Object result) {
					this.handleResult((DocumentFile) result);
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception error) {
					dialog.dismiss();
					DialogUtils.showMessage(R.string.ERR_DOWNLOAD_FILE, R.string.ALERT_INFO, null, false);
				}
			});
    }

    /**
     * The Drive request is posted to the main looper 500 ms after the dialog appears. The request
     * itself runs on the wrapper's worker thread. A null driveFile creates a new file; a non-null
     * one is updated.
     */
    private void uploadWithDialog(final DocumentFile file, final File driveFile, final Context context) {
		final androidx.appcompat.app.AlertDialog dialog = DialogUtils.showProgress(R.string.UPLOADING, R.string.ALERT_INFO);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					DriveAuthManager.getInstance().getDriveService().uploadFile(file, driveFile, context)
						.addOnSuccessListener(new OnSuccessListener() {
							public void handleResult(File result) {
								dialog.dismiss();
								if (result == null) {
									DialogUtils.showMessage(R.string.ERR_UPLOAD_FILE, R.string.ALERT_INFO, null, false);
								} else {
									// Fires the wrapper's RefreshListener, if one is set.
									DriveAuthManager.getInstance().getDriveService().notifyCallback();
								}
							}

							@Override
							public void onSuccess(Object result) {
								handleResult((File) result);
							}
						}).addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception error) {
								dialog.dismiss();
								DialogUtils.showMessage(R.string.ERR_UPLOAD_FILE, R.string.ALERT_INFO, null, false);
							}
						});
				}
			}, 500);
    }

    /**
     * Compares the Drive file's name with the local documents. The download starts from the
     * dialog's click handler when a match exists, and right away otherwise.
     */
    public void confirmAndDownload(final File file, final Context context) {
        if (BackupManager.getInstance().existsInDocuments(file.getName())) {
            DialogUtils.showMessage(R.string.REPLACE_FILE_Q, R.string.ALERT_INFO, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadWithDialog(file, context);
					}
				}, true);
		} else {
            downloadWithDialog(file, context);
		}
    }

    public void confirmAndUpload(final DocumentFile file, final Context context) {
        // The size limit is checked before any Drive lookup: 4 chunks passes, while 5 or more is
        // refused.
        if (BackupManager.getInstance().getChunkCount(file) >= 5L) {
            DialogUtils.showMessage(R.string.ERR_MAX_BACKUP_SIZE, R.string.ALERT_INFO, null, false);
		} else if (DriveAuthManager.getInstance().getDriveService().hasFileNamed(file.getName())) {
            DialogUtils.showMessage(R.string.REPLACE_FILE_Q, R.string.ALERT_INFO, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is looked up again when the user confirms. If the entry has
						// left the cache since then, null is passed and a new file is created
						// instead.
						File replaceFile = DriveAuthManager.getInstance().getDriveService().findFileByName(file.getName());
						uploadWithDialog(file, replaceFile, context);
					}
				}, true);
		} else {
            uploadWithDialog(file, null, context);
		}
    }
}
