/*
 * Holds nullable Boolean and String search criteria and moves them three ways: Gson maps the
 * fields to and from JSON under their serialized names, ORMLite stores each one in a column of the
 * same name in a table whose DAO is EventDao, and an Android Parcel carries them between
 * components. writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the
 * same order, because a Parcel is read by position and holds no field names. The generated id is
 * not written to the Parcel, and it has no @Expose, so a Gson instance that honours @Expose leaves
 * it out of the JSON.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = EventDao.class)
public class ResSearch implements Parcelable{

    /**
     * A boxed Boolean rather than a primitive, so this and the other flags can be null; writeValue
     * and readValue carry a null through the Parcel as null rather than turning it into false.
     */
    @Expose
    @SerializedName("AC")
    @DatabaseField(columnName = "AC")
    public Boolean AC;

    @Expose
    @SerializedName("acreage")
    @DatabaseField(columnName = "acreage")
    public Boolean acreage;

    @Expose
    @SerializedName("amenitiesNearby")
    @DatabaseField(columnName = "amenitiesNearby")
    public String amenitiesNearby;

    /**
     * Counts, sizes and amounts are kept as text like this one, and the class never parses them.
     * Any string, numeric or not, passes unchanged through the JSON, the database column and the
     * Parcel.
     */
    @Expose
    @SerializedName("bathrooms")
    @DatabaseField(columnName = "bathrooms")
    public String bathrooms;

    @Expose
    @SerializedName("bedrooms")
    @DatabaseField(columnName = "bedrooms")
    public String bedrooms;

    @Expose
    @SerializedName("buildingAmenities")
    @DatabaseField(columnName = "buildingAmenities")
    public String buildingAmenities;

    @Expose
    @SerializedName("buildingSize")
    @DatabaseField(columnName = "buildingSize")
    public String buildingSize;

    @Expose
    @SerializedName("buildingSpace")
    @DatabaseField(columnName = "buildingSpace")
    public String buildingSpace;

    @Expose
    @SerializedName("buildingStyle")
    @DatabaseField(columnName = "buildingStyle")
    public String buildingStyle;

    @Expose
    @SerializedName("buildingType")
    @DatabaseField(columnName = "buildingType")
    public String buildingType;

    @Expose
    @SerializedName("crops")
    @DatabaseField(columnName = "crops")
    public String crops;

    @Expose
    @SerializedName("farmType")
    @DatabaseField(columnName = "farmType")
    public String farmType;

    @Expose
    @SerializedName("fireplace")
    @DatabaseField(columnName = "fireplace")
    public Boolean fireplace;

    @Expose
    @SerializedName("garage")
    @DatabaseField(columnName = "garage")
    public Boolean garage;

    @Expose
    @SerializedName("keywords")
    @DatabaseField(columnName = "keywords")
    public String keywords;

    @Expose
    @SerializedName("landSize")
    @DatabaseField(columnName = "landSize")
    public String landSize;

    @Expose
    @SerializedName("landUse")
    @DatabaseField(columnName = "landUse")
    public String landUse;

    @Expose
    @SerializedName("listedSince")
    @DatabaseField(columnName = "listedSince")
    public String listedSince;

    @Expose
    @SerializedName("livestock")
    @DatabaseField(columnName = "livestock")
    public String livestock;

    @Expose
    @SerializedName("location")
    @DatabaseField(columnName = "location")
    public String location;

    @Expose
    @SerializedName("measurements")
    @DatabaseField(columnName = "measurements")
    public String measurements;

    @Expose
    @SerializedName("numberOfUnits")
    @DatabaseField(columnName = "numberOfUnits")
    public String numberOfUnits;

    @Expose
    @SerializedName("openHouse")
    @DatabaseField(columnName = "openHouse")
    public Boolean openHouse;

    @Expose
    @SerializedName("ownership")
    @DatabaseField(columnName = "ownership")
    public String ownership;

    @Expose
    @SerializedName("parkingSpaces")
    @DatabaseField(columnName = "parkingSpaces")
    public String parkingSpaces;

    @Expose
    @SerializedName("parkingType")
    @DatabaseField(columnName = "parkingType")
    public String parkingType;

    @Expose
    @SerializedName("pool")
    @DatabaseField(columnName = "pool")
    public Boolean pool;

    /**
     * No ordering between priceMin and priceMax, or between rentMin and rentMax, is checked here.
     * Each value is stored and copied on its own.
     */
    @Expose
    @SerializedName("priceMax")
    @DatabaseField(columnName = "priceMax")
    public String priceMax;

    @Expose
    @SerializedName("priceMin")
    @DatabaseField(columnName = "priceMin")
    public String priceMin;

    @Expose
    @SerializedName("propertyType")
    @DatabaseField(columnName = "propertyType")
    public String propertyType;

    @Expose
    @SerializedName("propertyView")
    @DatabaseField(columnName = "propertyView")
    public String propertyView;

    @Expose
    @SerializedName("radius")
    @DatabaseField(columnName = "radius")
    public String radius;

    @Expose
    @SerializedName("rentMax")
    @DatabaseField(columnName = "rentMax")
    public String rentMax;

    @Expose
    @SerializedName("rentMin")
    @DatabaseField(columnName = "rentMin")
    public String rentMin;

    @Expose
    @SerializedName("storeys")
    @DatabaseField(columnName = "storeys")
    public String storeys;

    @Expose
    @SerializedName("waterfront")
    @DatabaseField(columnName = "waterfront")
    public Boolean waterfront;


    /**
     * ORMLite fills this in on insert, and the value 0 is read as not yet assigned. Because the
     * Parcel does not carry it, a copy rebuilt by createFromParcel has id 0 until it is saved
     * again.
     */
    @DatabaseField(generatedId = true)
    private int id;


    /**
     * ORMLite needs a no-argument constructor to build rows. createFromParcel also starts from it,
     * so any field it does not read keeps its Java default.
     */
    public ResSearch() {
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects of this
     * type.
     */
    public static final Parcelable.Creator<ResSearch> CREATOR = new Parcelable.Creator<ResSearch>() {
        @Override
        public ResSearch createFromParcel(Parcel source) {
            // The order of the reads below must match the writes in writeToParcel one for one. For
            // example, fireplace is the thirteenth value on both sides.
            ResSearch s = new ResSearch();
            // readValue returns whatever type tag writeValue stored, so the cast checks the order.
            // If a String ended up at a Boolean position, this cast would throw ClassCastException
            // rather than quietly mixing up fields.
            s.AC = (Boolean) source.readValue(Boolean.class.getClassLoader());
            s.acreage = (Boolean) source.readValue(Boolean.class.getClassLoader());
            // The String class loader is passed only to satisfy the signature. Strings and
            // Booleans are built-in Parcel types, so the tag alone decides the result.
            s.amenitiesNearby = (String) source.readValue(String.class.getClassLoader());
            s.bathrooms = (String) source.readValue(String.class.getClassLoader());
            s.bedrooms = (String) source.readValue(String.class.getClassLoader());
            s.buildingAmenities = (String) source.readValue(String.class.getClassLoader());
            s.buildingSize = (String) source.readValue(String.class.getClassLoader());
            s.buildingSpace = (String) source.readValue(String.class.getClassLoader());
            s.buildingStyle = (String) source.readValue(String.class.getClassLoader());
            s.buildingType = (String) source.readValue(String.class.getClassLoader());
            s.crops = (String) source.readValue(String.class.getClassLoader());
            s.farmType = (String) source.readValue(String.class.getClassLoader());
            s.fireplace = (Boolean) source.readValue(Boolean.class.getClassLoader());
            s.garage = (Boolean) source.readValue(Boolean.class.getClassLoader());
            s.keywords = (String) source.readValue(String.class.getClassLoader());
            s.landSize = (String) source.readValue(String.class.getClassLoader());
            s.landUse = (String) source.readValue(String.class.getClassLoader());
            s.listedSince = (String) source.readValue(String.class.getClassLoader());
            s.livestock = (String) source.readValue(String.class.getClassLoader());
            s.location = (String) source.readValue(String.class.getClassLoader());
            s.measurements = (String) source.readValue(String.class.getClassLoader());
            s.numberOfUnits = (String) source.readValue(String.class.getClassLoader());
            s.openHouse = (Boolean) source.readValue(Boolean.class.getClassLoader());
            s.ownership = (String) source.readValue(String.class.getClassLoader());
            s.parkingSpaces = (String) source.readValue(String.class.getClassLoader());
            s.parkingType = (String) source.readValue(String.class.getClassLoader());
            s.pool = (Boolean) source.readValue(Boolean.class.getClassLoader());
            s.priceMax = (String) source.readValue(String.class.getClassLoader());
            s.priceMin = (String) source.readValue(String.class.getClassLoader());
            s.propertyType = (String) source.readValue(String.class.getClassLoader());
            s.propertyView = (String) source.readValue(String.class.getClassLoader());
            s.radius = (String) source.readValue(String.class.getClassLoader());
            s.rentMax = (String) source.readValue(String.class.getClassLoader());
            s.rentMin = (String) source.readValue(String.class.getClassLoader());
            s.storeys = (String) source.readValue(String.class.getClassLoader());
            // This is the last of the values that writeToParcel writes; the read position must now
            // sit right after waterfront.
            s.waterfront = (Boolean) source.readValue(Boolean.class.getClassLoader());
            return s;
        }

        @Override
        public ResSearch[] newArray(int size) {
            // The Parcel framework uses this to size arrays of this type. The elements start as
            // null until they are filled.
            return new ResSearch[size];
        }
    };

    /**
     * flags is ignored, and every field is written the same way whatever the context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike writeString, writeValue puts a type tag before each value. That is what lets a
        // null Boolean or String survive the round trip, at the cost of a few extra bytes per
        // field.
        dest.writeValue(this.AC);
        dest.writeValue(this.acreage);
        dest.writeValue(this.amenitiesNearby);
        dest.writeValue(this.bathrooms);
        dest.writeValue(this.bedrooms);
        dest.writeValue(this.buildingAmenities);
        dest.writeValue(this.buildingSize);
        dest.writeValue(this.buildingSpace);
        dest.writeValue(this.buildingStyle);
        dest.writeValue(this.buildingType);
        dest.writeValue(this.crops);
        dest.writeValue(this.farmType);
        dest.writeValue(this.fireplace);
        dest.writeValue(this.garage);
        dest.writeValue(this.keywords);
        dest.writeValue(this.landSize);
        dest.writeValue(this.landUse);
        dest.writeValue(this.listedSince);
        dest.writeValue(this.livestock);
        dest.writeValue(this.location);
        dest.writeValue(this.measurements);
        dest.writeValue(this.numberOfUnits);
        dest.writeValue(this.openHouse);
        dest.writeValue(this.ownership);
        dest.writeValue(this.parkingSpaces);
        dest.writeValue(this.parkingType);
        dest.writeValue(this.pool);
        dest.writeValue(this.priceMax);
        dest.writeValue(this.priceMin);
        dest.writeValue(this.propertyType);
        dest.writeValue(this.propertyView);
        dest.writeValue(this.radius);
        dest.writeValue(this.rentMax);
        dest.writeValue(this.rentMin);
        dest.writeValue(this.storeys);
        dest.writeValue(this.waterfront);
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
