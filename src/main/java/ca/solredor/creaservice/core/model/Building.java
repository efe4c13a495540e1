/*
 * Holds a building's attributes as an ORMLite table row that can also pass between Android
 * components as a Parcelable. Nearly every attribute is a String column, and the room list is
 * stored as one serialized value. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same sequence, with a presence byte ahead of the room list. CREATOR connects
 * them to Android's unparceling.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Building implements Parcelable {
    /**
     * Generated by ORMLite on insert; it is parceled too, so a copy rebuilt from a Parcel keeps
     * the stored row's id.
     */
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String BathroomTotal;
    @DatabaseField
    public String Bedrooms;
    @DatabaseField
    public String Age;
    @DatabaseField
    public String Ammenities;
    @DatabaseField
    public String Appliances;
    @DatabaseField
    public String ArchitecturalStyle;
    @DatabaseField
    public String BasementDevelopment;
    @DatabaseField
    public String BasementFeatures;
    @DatabaseField
    public String BasementType;
    @DatabaseField
    public String BomaRating;
    @DatabaseField
    public String BuiltIn;
    @DatabaseField
    public String CeilingHeight;
    @DatabaseField
    public String CeilingType;
    @DatabaseField
    public String ClearCeilingHeight;
    @DatabaseField
    public String ConstructedDate;
    @DatabaseField
    public String ConstructionMaterial;
    @DatabaseField
    public String ConstructionStatus;
    @DatabaseField
    public String ConstructionStyleAttachement;
    @DatabaseField
    public String ConstructionStyleOther;
    @DatabaseField
    public String ConstructionStyleSplitLevel;
    @DatabaseField
    public String CoolingType;
    @DatabaseField
    public String EnerguideRating;
    @DatabaseField
    public String ExteriorFinish;
    @DatabaseField
    public String Feature;
    @DatabaseField
    public String FireProtection;
    @DatabaseField
    public String FireplaceFuel;
    @DatabaseField
    public String FireplaceTotal;
    @DatabaseField
    public String FireplaceType;
    @DatabaseField
    public String FlooringType;
    /**
     * The blank line does not separate this annotation from its field; it still marks SizeInterior
     * as a column.
     */
    @DatabaseField

    public String SizeInterior;
    @DatabaseField
    public String SizeExterior;
    @DatabaseField
    public String FoundationType;
    @DatabaseField
    public String HalfBathTotal;
    @DatabaseField
    public String HeatingFuel;
    @DatabaseField
    public String HeatingType;
    @DatabaseField
    public String LeedsCategory;
    @DatabaseField
    public String LeedsRating;
    @DatabaseField
    public String RenovatedDate;
    @DatabaseField
    public String RoofMaterial;
    @DatabaseField
    public String RoofStyle;
    @DatabaseField
    public String StoriesTotal;
    @DatabaseField
    public String StoriesType;
    @DatabaseField
    public String UtilityPower;
    @DatabaseField
    public String Water;
    @DatabaseField
    public String Type;
    @DatabaseField
    public String UnitTotal;

    /**
     * DataType.SERIALIZABLE stores the whole list as one Java-serialized blob, so each element
     * must be serializable; the list may be null or empty.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Room> Room;

    /**
     * These lowercase fields are ordinary columns like the rest, and they are parceled after the
     * room list.
     */
    @DatabaseField
    public String walkScore;

    @DatabaseField
    public String multimedia;

    @DatabaseField
    public String measurements;

    @DatabaseField
    public String demographics;

    /**
     * Reads fields in the exact order writeToParcel writes them; adding a field means inserting
     * its read here and its write there at the same position, or every later field shifts.
     */
    protected Building(Parcel in) {
        Id = in.readInt();
        BathroomTotal = in.readString();
        Bedrooms = in.readString();
        Age = in.readString();
        Ammenities = in.readString();
        Appliances = in.readString();
        ArchitecturalStyle = in.readString();
        BasementDevelopment = in.readString();
        BasementFeatures = in.readString();
        BasementType = in.readString();
        BomaRating = in.readString();
        BuiltIn = in.readString();
        CeilingHeight = in.readString();
        CeilingType = in.readString();
        ClearCeilingHeight = in.readString();
        ConstructedDate = in.readString();
        ConstructionMaterial = in.readString();
        ConstructionStatus = in.readString();
        ConstructionStyleAttachement = in.readString();
        ConstructionStyleOther = in.readString();
        ConstructionStyleSplitLevel = in.readString();
        CoolingType = in.readString();
        EnerguideRating = in.readString();
        ExteriorFinish = in.readString();
        Feature = in.readString();
        FireProtection = in.readString();
        FireplaceFuel = in.readString();
        FireplaceTotal = in.readString();
        FireplaceType = in.readString();
        FlooringType = in.readString();
        SizeInterior = in.readString();
        SizeExterior = in.readString();
        FoundationType = in.readString();
        HalfBathTotal = in.readString();
        HeatingFuel = in.readString();
        HeatingType = in.readString();
        LeedsCategory = in.readString();
        LeedsRating = in.readString();
        RenovatedDate = in.readString();
        RoofMaterial = in.readString();
        RoofStyle = in.readString();
        StoriesTotal = in.readString();
        StoriesType = in.readString();
        UtilityPower = in.readString();
        Water = in.readString();
        Type = in.readString();
        UnitTotal = in.readString();
        // Flag byte: 0x01 means a list follows and any other value means none, which keeps null
        // apart from empty; e.g. an empty list writes 0x01 and zero items and reads back as an
        // empty list, not null.
        if (in.readByte() == 0x01) {
            Room = new ArrayList<Room>();
            // Items are read with the Room class loader, so the element types written by writeList
            // must be loadable through it.
            in.readList(Room, Room.class.getClassLoader());
        } else {
            Room = null;
        }
        walkScore = in.readString();
        multimedia = in.readString();
        measurements = in.readString();
        demographics = in.readString();
    }

    /**
     * No-arg constructor that ORMLite uses to create instances when it reads rows.
     */
    public Building(){}
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(BathroomTotal);
        dest.writeString(Bedrooms);
        dest.writeString(Age);
        dest.writeString(Ammenities);
        dest.writeString(Appliances);
        dest.writeString(ArchitecturalStyle);
        dest.writeString(BasementDevelopment);
        dest.writeString(BasementFeatures);
        dest.writeString(BasementType);
        dest.writeString(BomaRating);
        dest.writeString(BuiltIn);
        dest.writeString(CeilingHeight);
        dest.writeString(CeilingType);
        dest.writeString(ClearCeilingHeight);
        dest.writeString(ConstructedDate);
        dest.writeString(ConstructionMaterial);
        dest.writeString(ConstructionStatus);
        dest.writeString(ConstructionStyleAttachement);
        dest.writeString(ConstructionStyleOther);
        dest.writeString(ConstructionStyleSplitLevel);
        dest.writeString(CoolingType);
        dest.writeString(EnerguideRating);
        dest.writeString(ExteriorFinish);
        dest.writeString(Feature);
        dest.writeString(FireProtection);
        dest.writeString(FireplaceFuel);
        dest.writeString(FireplaceTotal);
        dest.writeString(FireplaceType);
        dest.writeString(FlooringType);
        dest.writeString(SizeInterior);
        dest.writeString(SizeExterior);
        dest.writeString(FoundationType);
        dest.writeString(HalfBathTotal);
        dest.writeString(HeatingFuel);
        dest.writeString(HeatingType);
        dest.writeString(LeedsCategory);
        dest.writeString(LeedsRating);
        dest.writeString(RenovatedDate);
        dest.writeString(RoofMaterial);
        dest.writeString(RoofStyle);
        dest.writeString(StoriesTotal);
        dest.writeString(StoriesType);
        dest.writeString(UtilityPower);
        dest.writeString(Water);
        dest.writeString(Type);
        dest.writeString(UnitTotal);
        // A null list writes only 0x00 and no list data, and the reader maps that back to null.
        if (Room == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList stores each element through Parcel's generic value writing, so each Room
            // must be a type it supports, such as Parcelable or Serializable.
            dest.writeList(Room);
        }
        dest.writeString(walkScore);
        dest.writeString(multimedia);
        dest.writeString(measurements);
        dest.writeString(demographics);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to unparcel a Building through the protected Parcel constructor and to
     * create typed arrays.
     */
    public static final Creator<Building> CREATOR = new Creator<Building>() {
        @Override
        public Building createFromParcel(Parcel in) {
            return new Building(in);
        }

        @Override
        public Building[] newArray(int size) {
            return new Building[size];
        }
    };

}
