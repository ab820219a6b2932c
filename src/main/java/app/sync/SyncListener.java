/*
 * Callback that SocketSyncManager runs on the main thread after processing each received file
 * update for its topic.
 */
package app.sync;

public interface SyncListener {
    /**
     * Also called when processing failed and a full sync was requested.
     */
    void onDataChanged();
}
