/*
 * Carries an ID string and an integer scope across a Parcel, with getters for both.
 * AppSetIdRecordCreator is its CREATOR and reads back the fields writeToParcel writes.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class AppSetIdRecord extends AbstractSafeParcelable {
  private final String id;

  private final int scope;

  public AppSetIdRecord(String id, int scope) {
    this.id = id;
    this.scope = scope;
  }

  public final int getScope() {
      return scope;
  }

  public final String getId() {
      return id;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Field 1 holds the ID and field 2 the scope; these numbers must match the switch cases in
    // AppSetIdRecordCreator.
    int start = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, id, false);
    SafeParcelWriter.writeInt(dest, 2, scope);
    SafeParcelWriter.finishObjectHeader(dest, start);
  }
  public static final Parcelable.Creator<AppSetIdRecord> CREATOR = new AppSetIdRecordCreator();
}
