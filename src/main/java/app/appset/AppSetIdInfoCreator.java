/*
 * Rebuilds an AppSetIdInfo from a Parcel by reading numbered fields until the end recorded in the
 * object header; AppSetIdInfo uses it as its CREATOR.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AppSetIdInfoCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    int end = SafeParcelReader.validateObjectHeader(in);
    String id = null;
    String scope = null;
    // Fields may arrive in any order. An unknown number is skipped, and a field that never appears
    // leaves its value null.
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      int fieldId = SafeParcelReader.getFieldId(header);
      switch (fieldId) {
        case 1:
          id = SafeParcelReader.createString(in, header);
          break;
        case 2:
          scope = SafeParcelReader.createString(in, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(in, header);
      }
    }
    // Checks that the parcel position matches the end taken from the header.
    SafeParcelReader.ensureAtEnd(in, end);
    return new AppSetIdInfo(id, scope);
  }

  @Override
  public final Object[] newArray(int size) {
      return new AppSetIdInfo[size];
  }
}
