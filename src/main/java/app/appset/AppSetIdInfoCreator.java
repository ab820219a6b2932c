package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

public final class AppSetIdInfoCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    int end = ParcelReader.readObjectHeader(in);
    String id = null;
    String scope = null;
    // Reads fields until the object's end position. Fields may come in any order, unknown ids are
    // skipped, and absent fields stay null.
    while (in.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(in);
      int fieldId = ParcelReader.getFieldId(header);
      switch (fieldId) {
        case 1:
          id = ParcelReader.readString(in, header);
          break;
        case 2:
          scope = ParcelReader.readString(in, header);
          break;
        default:
          ParcelReader.skipField(in, header);
      }
    }
    ParcelReader.ensureAtEnd(in, end);
    return new AppSetIdInfo(id, scope);
  }

  @Override
  public final Object[] newArray(int size) {
      return new AppSetIdInfo[size];
  }
}
