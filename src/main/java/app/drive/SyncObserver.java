/*
 * A single-method callback, so any screen can react to a finished upload.
 */
package app.drive;

/**
 * Told by DriveSyncManager after the open Drive document has been uploaded.
 */
public interface SyncObserver {
    void notifyUserUploaded();
}
