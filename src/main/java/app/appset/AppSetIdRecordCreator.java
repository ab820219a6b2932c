/*
 * Rebuilds an AppSetIdRecord from a Parcel field by field, up to the end recorded in the object
 * header; AppSetIdRecord uses it as its CREATOR.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AppSetIdRecordCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    int end = SafeParcelReader.validateObjectHeader(in);
    String id = null;
    // These defaults apply when the parcel lacks a field: a null ID and scope 0.
    int scope = 0;
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      int fieldId = SafeParcelReader.getFieldId(header);
      switch (fieldId) {
        case 1:
          id = SafeParcelReader.createString(in, header);
          break;
        case 2:
          scope = SafeParcelReader.readInt(in, header);
          break;
        // Unknown field numbers are skipped, so the parcel can carry extra fields without breaking
        // this read.
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return new AppSetIdRecord(id, scope);
  }

  @Override
  public final Object[] newArray(int size) {
      return new AppSetIdRecord[size];
  }
}
