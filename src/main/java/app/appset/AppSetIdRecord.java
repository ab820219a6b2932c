package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

public final class AppSetIdRecord extends ParcelableBase {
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
    // Field 1 holds id and field 2 holds scope. These ids must stay in step with
    // AppSetIdRecordCreator.
    int start = ParcelWriter.beginObject(dest);
    ParcelWriter.writeString(dest, 1, id, false);
    ParcelWriter.writeInt(dest, 2, scope);
    ParcelWriter.finishObject(dest, start);
  }
  public static final Parcelable.Creator<AppSetIdRecord> CREATOR = new AppSetIdRecordCreator();
}
