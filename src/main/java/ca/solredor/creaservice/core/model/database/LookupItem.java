/*
 * A LookupItem is one ID/value pair belonging to a Lookup. It can be persisted with ORMLite and
 * sent through Java serialization or a Parcel. Only ID and Value cross a Parcel, so the Lookup
 * back-reference is null after unparceling. Equality and hashing depend on ID alone.
 */
package ca.solredor.creaservice.core.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "LookupItem")
public class LookupItem implements Serializable, Parcelable {

    /**
     * These are ID values for property types. They are compared as strings against ID, so "10"
     * matches only the exact text "10".
     */
    public static final String RESIDENTIAL = "1";
    public static final String RECREATIONAL = "2";
    public static final String CONDO_STRATA = "3";
    public static final String AGRICULTURE = "4";
    public static final String PARKING = "5";
    public static final String VACANT_LAND = "6";
    public static final String BUSINESS = "7";
    public static final String MULTI_FAMILY = "8";
    public static final String RETAIL = "9";
    public static final String INDUSTRIAL = "10";
    public static final String OFFICE = "11";
    public static final String HOSPITALITY = "12";
    public static final String INSTITUTIONAL = "13";
    public static final String NO_PREFERENCE = "";

    /**
     * ID is a plain column, not a declared key, so the table can hold several rows with the same
     * ID.
     */
    @DatabaseField
    public String ID;
    @DatabaseField
    public String Value;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Lookup Lookup;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LookupItem that = (LookupItem) o;

        // Value and Lookup are ignored. Two items with the same ID but different text are equal,
        // and two items with null IDs are also equal.
        return ID != null ? ID.equals(that.ID) : that.ID == null;
    }

    @Override
    public int hashCode() {
        // The hash uses ID only, which keeps it consistent with equals for hash-based collections.
        return ID != null ? ID.hashCode() : 0;
    }

    public LookupItem() {
    }

    /**
     * ID is read first and Value second, matching writeToParcel.
     */
    protected LookupItem(Parcel in) {
        ID = in.readString();
        Value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(Value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LookupItem> CREATOR = new Creator<LookupItem>() {
        @Override
        public LookupItem createFromParcel(Parcel in) {
            return new LookupItem(in);
        }

        @Override
        public LookupItem[] newArray(int size) {
            return new LookupItem[size];
        }
    };
}
