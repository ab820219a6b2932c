package app.appset;

import android.content.Context;

import com.google.android.gms.internal.appset.zzr;

/**
 * Factory for the App Set ID client.
 */
public abstract class AppSetIdClient {
  /**
   * Creates a new client for reading the App Set ID info.
   */
  public static com.google.android.gms.appset.AppSetIdClient create(Context context) {
      // Each call returns a new client; none is shared.
      return new zzr(context);
  }
}
