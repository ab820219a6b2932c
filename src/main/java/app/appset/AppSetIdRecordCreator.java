package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

public final class AppSetIdRecordCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    int end = ParcelReader.readObjectHeader(in);
    String id = null;
    int scope = 0;
    // Fields are read by id in any order and unknown ids are skipped. A missing field leaves id
    // null or scope 0.
    while (in.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(in);
      int fieldId = ParcelReader.getFieldId(header);
      switch (fieldId) {
        case 1:
          id = ParcelReader.readString(in, header);
          break;
        case 2:
          scope = ParcelReader.readInt(in, header);
          break;
        default:
          ParcelReader.skipField(in, header);
      }
    }
    ParcelReader.ensureAtEnd(in, end);
    return new AppSetIdRecord(id, scope);
  }

  @Override
  public final Object[] newArray(int size) {
      return new AppSetIdRecord[size];
  }
}
