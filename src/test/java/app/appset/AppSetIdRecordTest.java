/*
 * Writes an AppSetIdRecord to a Parcel, reads it back through CREATOR, and checks that the id and
 * the scope both survive.
 */
package app.appset;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSetIdRecordTest {
    @Test
    public void recordWrittenToAParcelReadsBack() {
        Parcel parcel = Parcel.obtain();
        new AppSetIdRecord("app-set-1", 2).writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound before reading.
        parcel.setDataPosition(0);

        AppSetIdRecord read = AppSetIdRecord.CREATOR.createFromParcel(parcel);

        assertEquals("app-set-1", read.getId());
        assertEquals(2, read.getScope());
    }
}
