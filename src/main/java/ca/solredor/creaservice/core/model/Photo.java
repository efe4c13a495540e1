/*
 * Holds one listing photo as an ORMLite child row and as a Parcelable. The three paths and the
 * Description are written and read in the same order after Id. Because property does not travel, a
 * Photo rebuilt by CREATOR has a null property. It must be given its owner again before it is
 * stored as a child row.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One listing photo in three sizes. Stored as a child row of its Property; the property
 * reference is not parcelled.
 */
@DatabaseTable
public class Photo implements Parcelable {
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String HighResPath;
    @DatabaseField
    public String MedResPath;
    @DatabaseField
    public String LowResPath;
    @DatabaseField
    public String Description;
    /**
     * Stores the owning property's id in this row.
     */
    @DatabaseField(foreign = true)
    public Property property;

    public Photo() {
    }

    protected Photo(Parcel in) {
        Id = in.readInt();
        HighResPath = in.readString();
        MedResPath = in.readString();
        LowResPath = in.readString();
        Description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(HighResPath);
        dest.writeString(MedResPath);
        dest.writeString(LowResPath);
        dest.writeString(Description);
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
