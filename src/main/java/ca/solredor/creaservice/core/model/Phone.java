/*
 * Holds one phone number as an ORMLite child row and as a Parcelable. Only Id, AreaCode,
 * PhoneNumber and PhoneTypeId travel, in that order in both writeToParcel and the parcel
 * constructor. As a result, an unparcelled Phone has null individual and organization, and it
 * cannot be traced back to its owner.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.model.database.Individual;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A phone number of a realtor or an office. PhoneTypeId: 1 general, 4 fax, 5 toll-free.
 * Stored as a child row of its Individual or Organization; those references are not parcelled.
 */
@DatabaseTable
public class Phone implements Parcelable {
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String AreaCode;
    @DatabaseField
    public String PhoneNumber;
    @DatabaseField
    public int PhoneTypeId;
    /**
     * A foreign field keeps only the owner's id in this row. Usually only one of the two owners is
     * set.
     */
    @DatabaseField(foreign = true)
    public Individual individual;
    @DatabaseField(foreign = true)
    public Organization organization;

    public Phone() {
    }

    protected Phone(Parcel in) {
        Id = in.readInt();
        AreaCode = in.readString();
        PhoneNumber = in.readString();
        // Read as an int to match writeInt in writeToParcel.
        PhoneTypeId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(AreaCode);
        dest.writeString(PhoneNumber);
        dest.writeInt(PhoneTypeId);
    }

    public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel in) {
            return new Phone(in);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };
}
