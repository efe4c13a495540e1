/*
 * Holds the property details of a listing, storing a small subset in an ORMLite table and carrying
 * the full set through Android parcels. Only Id, Price, LeaseRent, TypeId, Address and the photo
 * collection are backed by the database. The other descriptive fields exist only in memory and in
 * parcels. The parcel constructor and writeToParcel must walk the fields in the same order, with
 * presence bytes before lists and a three-state byte for the nullable Lockbox.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Property implements Parcelable {
    /**
     * Assigned by the database on insert; a new Property holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String Price;
    /**
     * Parceled but not stored, so ORMLite leaves it unset on a query. The same applies to Type and
     * to every field below that has no database annotation.
     */
    public String BusinessType;
    @DatabaseField
    public String LeaseRent;
    public String Type;
    @DatabaseField
    public String TypeId;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Address Address;
    /**
     * Photos read eagerly from the database land here, while the parcel carries the separate Photo
     * list. This class never copies one into the other.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Photo> PhotoCollection;

    public ArrayList<Photo> Photo;
    public ArrayList<Parking> Parking;
    public String AmmenitiesNearBy;
    public String Block;
    public String CommunicationType;
    public String CommunityFeatures;
    public String Crop;
    public String DocumentType;
    public String EquipmentType;
    public String Easement;
    public String FarmType;
    public String Features;
    public String IrrigationType;
    public String LeaseTermRemaining;
    public String LiveStockType;
    public String LoadingType;
    public String LocationDescription;
    /**
     * Boxed so it can be unknown as well as true or false. The parcel encodes null as 0x02, true
     * as 0x01 and false as 0x00.
     */
    public Boolean Lockbox;
    public String Lot;
    public String MaintenanceFee;
    public String ManagementCompany;
    public String OwnershipType;
    public String ParkingSpaceTotal;
    public String PoolType;
    public String PoolFeatures;
    public String RentalEquipmentType;
    public String RightType;
    public String Rights;
    public String RoadType;
    public String StorageType;
    public String Structure;
    public String SignType;
    public String TotalBuildings;
    public String TransactionType;
    public ArrayList<UtilitiesAvailable> UtilitiesAvailable;
    public String ViewType;
    public String WaterFrontType;
    public String WaterFrontName;
    public String LegalDescription;
    public String AdditionalInformationIndicator;
    public String ZoningDescription;
    public String ZoningType;
    /**
     * Read order mirrors writeToParcel exactly. Adding a field means adding its read and its write
     * at the same position in both methods.
     */
    protected Property(Parcel in) {
        Id = in.readInt();
        Price = in.readString();
        BusinessType = in.readString();
        LeaseRent = in.readString();
        Type = in.readString();
        TypeId = in.readString();
        Address = (Address) in.readValue(Address.class.getClassLoader());
        // 0x01 means a list follows; 0x00 restores null rather than an empty list.
        if (in.readByte() == 0x01) {
            Photo = new ArrayList<Photo>();
            in.readList(Photo, Photo.class.getClassLoader());
        } else {
            Photo = null;
        }
        if (in.readByte() == 0x01) {
            Parking = new ArrayList<Parking>();
            in.readList(Parking, Parking.class.getClassLoader());
        } else {
            Parking = null;
        }
        AmmenitiesNearBy = in.readString();
        Block = in.readString();
        CommunicationType = in.readString();
        CommunityFeatures = in.readString();
        Crop = in.readString();
        DocumentType = in.readString();
        EquipmentType = in.readString();
        Easement = in.readString();
        FarmType = in.readString();
        Features = in.readString();
        IrrigationType = in.readString();
        LeaseTermRemaining = in.readString();
        LiveStockType = in.readString();
        LoadingType = in.readString();
        LocationDescription = in.readString();
        byte lockboxVal = in.readByte();
        // 0x02 is checked first so the unknown case is not turned into true by the nonzero test.
        Lockbox = lockboxVal == 0x02 ? null : lockboxVal != 0x00;
        Lot = in.readString();
        MaintenanceFee = in.readString();
        ManagementCompany = in.readString();
        OwnershipType = in.readString();
        ParkingSpaceTotal = in.readString();
        PoolType = in.readString();
        PoolFeatures = in.readString();
        RentalEquipmentType = in.readString();
        RightType = in.readString();
        Rights = in.readString();
        RoadType = in.readString();
        StorageType = in.readString();
        Structure = in.readString();
        SignType = in.readString();
        TotalBuildings = in.readString();
        TransactionType = in.readString();
        if (in.readByte() == 0x01) {
            UtilitiesAvailable = new ArrayList<UtilitiesAvailable>();
            in.readList(UtilitiesAvailable, UtilitiesAvailable.class.getClassLoader());
        } else {
            UtilitiesAvailable = null;
        }
        ViewType = in.readString();
        WaterFrontType = in.readString();
        WaterFrontName = in.readString();
        LegalDescription = in.readString();
        AdditionalInformationIndicator = in.readString();
        ZoningDescription = in.readString();
        ZoningType = in.readString();
    }

    /**
     * Public no-argument constructor, used by ORMLite and by Listing's minimal constructors.
     */
    public Property() {

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Id is parceled, so a copy keeps the database key of the row it came from.
        dest.writeInt(Id);
        dest.writeString(Price);
        dest.writeString(BusinessType);
        dest.writeString(LeaseRent);
        dest.writeString(Type);
        dest.writeString(TypeId);
        dest.writeValue(Address);
        if (Photo == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Photo);
        }
        if (Parking == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Parking);
        }
        dest.writeString(AmmenitiesNearBy);
        dest.writeString(Block);
        dest.writeString(CommunicationType);
        dest.writeString(CommunityFeatures);
        dest.writeString(Crop);
        dest.writeString(DocumentType);
        dest.writeString(EquipmentType);
        dest.writeString(Easement);
        dest.writeString(FarmType);
        dest.writeString(Features);
        dest.writeString(IrrigationType);
        dest.writeString(LeaseTermRemaining);
        dest.writeString(LiveStockType);
        dest.writeString(LoadingType);
        dest.writeString(LocationDescription);
        // Null is written as 0x02, outside the 0/1 range, so the reader can tell it apart from
        // false.
        if (Lockbox == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (Lockbox ? 0x01 : 0x00));
        }
        dest.writeString(Lot);
        dest.writeString(MaintenanceFee);
        dest.writeString(ManagementCompany);
        dest.writeString(OwnershipType);
        dest.writeString(ParkingSpaceTotal);
        dest.writeString(PoolType);
        dest.writeString(PoolFeatures);
        dest.writeString(RentalEquipmentType);
        dest.writeString(RightType);
        dest.writeString(Rights);
        dest.writeString(RoadType);
        dest.writeString(StorageType);
        dest.writeString(Structure);
        dest.writeString(SignType);
        dest.writeString(TotalBuildings);
        dest.writeString(TransactionType);
        // Uses the same presence-byte scheme as Photo and Parking.
        if (UtilitiesAvailable == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(UtilitiesAvailable);
        }
        dest.writeString(ViewType);
        dest.writeString(WaterFrontType);
        dest.writeString(WaterFrontName);
        dest.writeString(LegalDescription);
        dest.writeString(AdditionalInformationIndicator);
        dest.writeString(ZoningDescription);
        dest.writeString(ZoningType);
    }

    /**
     * Parcel uses this creator to rebuild Property values, such as the ones Listing reads with
     * readValue.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
        public Property createFromParcel(Parcel in) {
            return new Property(in);
        }

        public Property[] newArray(int size) {
            return new Property[size];
        }
    };
}
