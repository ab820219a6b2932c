/*
 * Lazily created singleton that syncs one tracked Drive file with its local cache copy and
 * notifies observers. loadFromDrive downloads the file into the cache copy. uploadBackup sends the
 * cache copy back over the same Drive file, at most once per save interval unless forced. The
 * tracked file is either set directly or found once, by SettingsManager's last file name, in the
 * wrapper's cached listing, and is then kept. setContext must come first, since the wrapper opens
 * streams through the context.
 */
package app.drive;

import app.documentfile.DocumentFile;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;

import app.sync.SocketSyncManager;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.model.File;

import filebrowser.BackupManager;

import java.util.ArrayList;
import java.util.List;

public class DriveSyncManager {
	private static DriveSyncManager instance;
	private File driveFile;
	private List<SyncObserver> listeners;
	private Context context;

	private DriveSyncManager() {
		listeners = new ArrayList<>();
	}

	/**
	 * Creates the instance on the first call, without locking.
	 */
	public static DriveSyncManager getInstance() {
		if (instance == null)
			instance = new DriveSyncManager();
		return instance;
	}

	/**
	 * Ignores a listener already present, as judged by equals.
	 */
	public void addListener(SyncObserver listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Both early exits call failureListener with a null exception, so it must accept null.
	 */
	public void loadFromDrive(OnSuccessListener listener, OnFailureListener failureListener) {
		if (!DriveAuthManager.getInstance().isConnected()) {
			if (failureListener != null)
				failureListener.onFailure(null);
			return;
		}
		DriveServiceWrapper wrapper = DriveAuthManager.getInstance().getDriveService();
		if (driveFile == null)
			driveFile = wrapper.findFileByName(SettingsManager.getInstance().getLastFile());
		if (driveFile == null) {
			if (failureListener != null)
				failureListener.onFailure(null);
			return;
		}
		// toCache true writes into BackupManager's cache file, not the backup location.
		Task task = wrapper.downloadFile(driveFile, true, context);
		if (listener != null)
			task = task.addOnSuccessListener(listener);
		if (failureListener != null)
			task.addOnFailureListener(failureListener);
	}

	public void setContext(Context ctx) {
		this.context = ctx;
	}

	public void setDriveFile(File file) {
		this.driveFile = file;
	}

	/**
	 * Example: with a 60000 ms interval and the last upload at 100000, now=160000 gives 60000 <=
	 * 60000 and returns silently, while now=160001 proceeds. A skipped upload never reaches
	 * failureListener.
	 */
	public void uploadBackup(OnFailureListener failureListener, boolean force) {
		int interval = SettingsManager.getInstance().getDriveSaveIntervalMillis();
		long now = ScriptEditor.getInstance().getCurrentTime();
		long lastUpload = SocketSyncManager.getInstance().getLastUploadTime();
		// Upload only once the save interval has passed, unless forced
		if (now - lastUpload <= interval && !force)
			return;
		DriveServiceWrapper wrapper = DriveAuthManager.getInstance().getDriveService();
		if (driveFile == null)
			driveFile = wrapper.findFileByName(SettingsManager.getInstance().getLastFile());
		if (driveFile == null) {
			if (failureListener != null)
				failureListener.onFailure(null);
			return;
		}
		// The cache copy is found by the Drive file's name. Passing a non-null driveFile makes the
		// wrapper update that file rather than create one.
		DocumentFile backupFile = DocumentFile.fromFile(BackupManager.getInstance().findCachedFile(driveFile.getName()));
		Task task = wrapper.uploadFile(backupFile, driveFile, context);
		// A failed upload fails the wrapper's task, so observers are told only of uploads that
		// went through.
		task.addOnSuccessListener(new OnSuccessListener() {
			// The uploaded file is not used; each observer is told in list order.
			public void notifyListeners(File file) {
				for (SyncObserver observer : listeners)
					observer.notifyUserUploaded();
			}

			@Override
			public void onSuccess(Object o) {
				notifyListeners((File) o);
			}
		});
		if (failureListener != null)
			task.addOnFailureListener(failureListener);
	}
}
