/*
 * Holds one address both as an ORMLite table row and as a Parcelable. The parcel constructor reads
 * the fields in exactly the order writeToParcel writes them (Id, AddressText, Latitude, Longitude,
 * Neighbourhood, CommunityName), so a field added to one must be added at the same place in the
 * other. CREATOR rebuilds instances through that constructor.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Address of a property or an office. AddressText has the form "street|city, PR POSTAL" and
 * coordinates are strings, as the server sends them.
 */
@DatabaseTable
public class Address implements Parcelable {
    /**
     * Filled in by the database on insert, so an Address not yet stored keeps 0.
     */
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String AddressText;
    @DatabaseField
    public String Latitude;
    @DatabaseField
    public String Longitude;
    @DatabaseField
    public String Neighbourhood;
    @DatabaseField
    public String CommunityName;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Address() {
    }

    /**
     * Any change in read order shifts every later field into the wrong member.
     */
    protected Address(Parcel in) {
        Id = in.readInt();
        AddressText = in.readString();
        Latitude = in.readString();
        Longitude = in.readString();
        Neighbourhood = in.readString();
        CommunityName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(AddressText);
        dest.writeString(Latitude);
        dest.writeString(Longitude);
        dest.writeString(Neighbourhood);
        dest.writeString(CommunityName);
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
