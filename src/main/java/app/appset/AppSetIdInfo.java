package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

public final class AppSetIdInfo extends ParcelableBase {
  private final String id;

  private final String scope;

  public AppSetIdInfo(String id, String scope) {
    this.id = id;
    this.scope = scope;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Field ids 1 and 2 must match the cases in AppSetIdInfoCreator. The start position returned
    // here is passed to finishObject.
    int start = ParcelWriter.beginObject(dest);
    ParcelWriter.writeString(dest, 1, id, false);
    ParcelWriter.writeString(dest, 2, scope, false);
    ParcelWriter.finishObject(dest, start);
  }
  public static final Parcelable.Creator<AppSetIdInfo> CREATOR = new AppSetIdInfoCreator();
}
