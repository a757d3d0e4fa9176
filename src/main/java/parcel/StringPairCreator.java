package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class StringPairCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        String str = null;
        String str2 = null;
        // Reads field headers until the object's end. Unknown ids are skipped, and a field that
        // never appears stays null.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    ParcelReader.skipField(parcel, header);
                } else {
                    str2 = ParcelReader.readString(parcel, header);
                }
            } else {
                str = ParcelReader.readString(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the recorded end of the object.
        ParcelReader.ensureAtEnd(parcel, end);
        return new StringPair(str, str2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new StringPair[i];
    }
}
