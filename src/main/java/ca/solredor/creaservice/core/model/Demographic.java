/*
 * Carries one demographics section through a Parcel. A marker byte comes before the list so that a
 * null list survives the trip: writeToParcel writes 0x00 for null, or 0x01 followed by the list.
 * The parcel constructor leaves value null unless it reads 0x01.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One section of the neighbourhood demographics: an empty key marks the overview table, any other
 * key titles a chart.
 */
public class Demographic implements Parcelable {
    public String key;
    public ArrayList<DemographicEntry> value;

    public Demographic() {
    }

    protected Demographic(Parcel in) {
        key = in.readString();
        if (in.readByte() == 0x01) {
            value = new ArrayList<DemographicEntry>();
            // The entries are Serializable, so writeList stores them as serialized values, and the
            // class loader lets readList resolve DemographicEntry.
            in.readList(value, DemographicEntry.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        if (value == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(value);
        }
    }

    public static final Parcelable.Creator<Demographic> CREATOR = new Parcelable.Creator<Demographic>() {
        @Override
        public Demographic createFromParcel(Parcel in) {
            return new Demographic(in);
        }

        @Override
        public Demographic[] newArray(int size) {
            return new Demographic[size];
        }
    };
}
