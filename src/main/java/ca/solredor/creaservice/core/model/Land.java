/*
 * Describes a property's land as a Parcelable whose ORMLite table maps only Id and SizeTotal; the
 * other fields pass through Parcels but are not stored as columns. Reading and writing follow one
 * shared field order that differs from the declaration order.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Land implements Parcelable{
    @DatabaseField(generatedId = true)
    public int Id;
    public String Access;
    public Boolean Acreage;
    public String ClearedTotal;
    public String CurrentUse;
    public String Divisible;
    public String FenceTotal;
    public String FenceType;
    public String FrontsOn;
    public String LandDisposition;
    public String LandscapeFeatures;
    public String PastureTotal;
    public String Sewer;
    public String SizeDepth;
    public String SizeFrontage;
    @DatabaseField
    public String SizeTotal;
    public String SurfaceWater;
    public String Topography;

    /**
     * This order must match writeToParcel, not the declarations; for example, FenceTotal comes
     * before Divisible and SizeDepth before Sewer.
     */
    protected Land(Parcel in) {
        Id = in.readInt();
        SizeTotal = in.readString();
        SizeFrontage = in.readString();
        Access = in.readString();
        // Acreage is decoded from a three-state byte: 0x02 gives null, 0x00 gives false, and any
        // other value gives true; Boolean.FALSE writes 0x00 and reads back as false.
        byte AcreageVal = in.readByte();
        Acreage = AcreageVal == 0x02 ? null : AcreageVal != 0x00;
        ClearedTotal = in.readString();
        CurrentUse = in.readString();
        FenceTotal = in.readString();
        Divisible = in.readString();
        FenceType = in.readString();
        FrontsOn = in.readString();
        LandDisposition = in.readString();
        LandscapeFeatures = in.readString();
        PastureTotal = in.readString();
        SizeDepth = in.readString();
        Sewer = in.readString();
        SurfaceWater = in.readString();
        Topography = in.readString();
    }

    /**
     * No-arg constructor that ORMLite uses to create instances from rows.
     */
    public Land(){}
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(SizeTotal);
        dest.writeString(SizeFrontage);
        dest.writeString(Access);
        // A null Acreage needs its own marker, 0x02, because a byte of only 0 or 1 could not tell
        // null apart from false.
        if (Acreage == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (Acreage ? 0x01 : 0x00));
        }
        dest.writeString(ClearedTotal);
        dest.writeString(CurrentUse);
        dest.writeString(FenceTotal);
        dest.writeString(Divisible);
        dest.writeString(FenceType);
        dest.writeString(FrontsOn);
        dest.writeString(LandDisposition);
        dest.writeString(LandscapeFeatures);
        dest.writeString(PastureTotal);
        dest.writeString(SizeDepth);
        dest.writeString(Sewer);
        dest.writeString(SurfaceWater);
        dest.writeString(Topography);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android unparcels Land through this, which calls the protected Parcel constructor.
     */
    public static final Creator<Land> CREATOR = new Creator<Land>() {
        @Override
        public Land createFromParcel(Parcel in) {
            return new Land(in);
        }

        @Override
        public Land[] newArray(int size) {
            return new Land[size];
        }
    };
}
