package app.appset;

import com.google.android.gms.tasks.Task;

/**
 * Interface to the App Set ID API.
 */
public interface AppSetIdClientApi {
  /**
   * Returns a task for obtaining the App Set ID info.
   */
  public abstract Task getAppSetIdInfo();
}
