/*
 * Checks three things about StringPair: it survives a Parcel round trip, a null second string
 * comes back null, and its reader, given an object written with SafeParcelWriter that has extra
 * field ids, keeps the field it knows and skips the rest.
 */
package parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringPairTest {
    /**
     * Rewinds to the start before reading and recycles the parcel afterwards, so a caller must not
     * use that parcel again.
     */
    private static StringPair readBack(Parcel parcel) {
        parcel.setDataPosition(0);
        StringPair pair = StringPair.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return pair;
    }

    @Test
    public void roundTripKeepsBothStringsAndLeavesAMissingOneNull() {
        Parcel parcel = Parcel.obtain();
        new StringPair("AAPL", "NASDAQ").writeToParcel(parcel, 0);
        StringPair pair = readBack(parcel);
        assertEquals("AAPL", pair.first);
        assertEquals("NASDAQ", pair.second);

        parcel = Parcel.obtain();
        new StringPair("AAPL", null).writeToParcel(parcel, 0);
        pair = readBack(parcel);
        assertEquals("AAPL", pair.first);
        assertNull(pair.second);
    }

    @Test
    public void unknownFieldsAreSkipped() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves the header and returns its position. finishObjectHeader later
        // writes the object's size there, which the reader uses to know where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field id 7, and the int with id 9, are unknown to StringPair. Id 2 is read as second,
        // and first, which is never written, stays null.
        SafeParcelWriter.writeString(parcel, 7, "from a newer writer", false);
        SafeParcelWriter.writeString(parcel, 2, "second", false);
        SafeParcelWriter.writeInt(parcel, 9, 42);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        StringPair pair = readBack(parcel);
        assertNull(pair.first);
        assertEquals("second", pair.second);
    }
}
