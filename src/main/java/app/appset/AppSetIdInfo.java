/*
 * Carries an ID string and a scope string across a Parcel as a safe-parcelable object.
 * AppSetIdInfoCreator is its CREATOR and reads back what writeToParcel writes.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class AppSetIdInfo extends AbstractSafeParcelable {
  private final String id;

  private final String scope;

  public AppSetIdInfo(String id, String scope) {
    this.id = id;
    this.scope = scope;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Field numbers 1 and 2 must match the cases in AppSetIdInfoCreator. The object header lets
    // that reader find where this object ends.
    int start = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, id, false);
    SafeParcelWriter.writeString(dest, 2, scope, false);
    SafeParcelWriter.finishObjectHeader(dest, start);
  }
  public static final Parcelable.Creator<AppSetIdInfo> CREATOR = new AppSetIdInfoCreator();
}
