/*
 * Callback that BackupManager invokes after it reloads its backup or download list.
 */
package filebrowser;

public interface RefreshListener
{
    void onRefresh();
}
