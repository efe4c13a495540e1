/*
 * Holds one user's residential search filters as a flat record that is filled in three ways. Gson
 * maps each JSON key named in @SerializedName onto a field, ORMLite stores the same fields as
 * columns of one table, and Android's Parcel machinery copies the object between components.
 * writeToParcel writes all 36 fields with writeValue in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order into a fresh instance, so the two
 * lists must always change together. Yes/no filters use the Boolean wrapper, so a key missing from
 * the JSON or row stays null and survives the parcel round trip as null.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Sub-section of the User section which stores every search settings
 * for the GSON en / de serialization
 */
@DatabaseTable
public class ResSearch implements Parcelable {

    /**
     * A Boolean wrapper rather than boolean: null marks a filter that the JSON or row did not set,
     * which a primitive would silently turn into false. The same holds for acreage, fireplace,
     * garage, openHouse, pool and waterfront.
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
     * Counts such as bathrooms and bedrooms are kept as text, so no numeric parsing or range check
     * happens here; code that compares or sorts them must parse the String itself and handle null
     * or non-numeric values.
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
     * Kept as a String; Gson's default String handling also accepts a JSON number here and stores
     * its text, so 450000 becomes "450000". Nothing ties priceMax to priceMin, so a maximum below
     * the minimum passes through unchanged.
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
     * Android looks up this public static field by name when it unparcels a ResSearch, including
     * when the object is nested in another parcel through readValue, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<ResSearch> CREATOR = new Parcelable.Creator<ResSearch>() {


        @Override
        public ResSearch createFromParcel(Parcel parcel) {
            // Starts from the no-argument constructor, so every field is null until the reads
            // below fill it.
            ResSearch res = new ResSearch();
            // Each readValue consumes the next type tag and value in the parcel, so this sequence
            // must match writeToParcel one for one. Swapping two lines would put, for example, the
            // acreage value into AC and shift every later field. The class loader matters only for
            // values whose class must be looked up, not for Strings or Booleans.
            res.AC = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            res.acreage = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            // If the order drifts, these casts fail with a ClassCastException as soon as a Boolean
            // lands where a String is expected; a drift between two String fields fails silently
            // instead.
            res.amenitiesNearby = (String) parcel.readValue(String.class.getClassLoader());
            res.bathrooms = (String)parcel.readValue(String.class.getClassLoader());
            res.bedrooms = (String)parcel.readValue(String.class.getClassLoader());
            res.buildingAmenities = (String) parcel.readValue(String.class.getClassLoader());
            res.buildingSize = (String) parcel.readValue(String.class.getClassLoader());
            res.buildingSpace = (String) parcel.readValue(String.class.getClassLoader());
            res.buildingStyle = (String) parcel.readValue(String.class.getClassLoader());
            res.buildingType = (String) parcel.readValue(String.class.getClassLoader());
            res.crops = (String) parcel.readValue(String.class.getClassLoader());
            res.farmType = (String)parcel.readValue(String.class.getClassLoader());
            res.fireplace = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            res.garage = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            res.keywords = (String) parcel.readValue(String.class.getClassLoader());
            res.landSize = (String) parcel.readValue(String.class.getClassLoader());
            res.landUse = (String) parcel.readValue(String.class.getClassLoader());
            res.listedSince = (String) parcel.readValue(String.class.getClassLoader());
            res.livestock = (String)parcel.readValue(String.class.getClassLoader());
            res.location = (String)parcel.readValue(String.class.getClassLoader());
            res.measurements = (String) parcel.readValue(String.class.getClassLoader());
            res.numberOfUnits = (String)parcel.readValue(String.class.getClassLoader());
            res.openHouse = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            res.ownership = (String) parcel.readValue(String.class.getClassLoader());
            res.parkingSpaces = (String)parcel.readValue(String.class.getClassLoader());
            res.parkingType = (String) parcel.readValue(String.class.getClassLoader());
            res.pool = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            res.priceMax = (String) parcel.readValue(String.class.getClassLoader());
            res.priceMin = (String)parcel.readValue(String.class.getClassLoader());
            res.propertyType = (String)parcel.readValue(String.class.getClassLoader());
            res.propertyView = (String)parcel.readValue(String.class.getClassLoader());
            res.radius = (String) parcel.readValue(String.class.getClassLoader());
            res.rentMax = (String)parcel.readValue(String.class.getClassLoader());
            res.rentMin = (String)parcel.readValue(String.class.getClassLoader());
            res.storeys = (String)parcel.readValue(String.class.getClassLoader());
            res.waterfront = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            return res;
        }

        @Override
        public ResSearch[] newArray(int i) {
            // Parcel calls this when it rebuilds typed arrays of ResSearch; it returns an array of
            // the requested length whose slots are all null.
            return new ResSearch[i];
        }
    };

    /**
     * Needed by createFromParcel, and also by Gson and ORMLite, which create instances
     * reflectively before setting fields.
     */
    public ResSearch(){

    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor, which is the only special
        // content this value reports.
        return 0;
    }

    /**
     * flags is not consulted; writeValue tags each value with its runtime type, and that tag is
     * what lets nulls and Booleans round-trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order is the wire format that CREATOR.createFromParcel reads. A new field must be
        // added at the same position in both places, or every later value is read into the wrong
        // field.
        dest.writeValue(AC);
        dest.writeValue(acreage);
        dest.writeValue(amenitiesNearby);
        dest.writeValue(bathrooms);
        dest.writeValue(bedrooms);
        dest.writeValue(buildingAmenities);
        dest.writeValue(buildingSize);
        dest.writeValue(buildingSpace);
        dest.writeValue(buildingStyle);
        dest.writeValue(buildingType);
        dest.writeValue(crops);
        dest.writeValue(farmType);
        dest.writeValue(fireplace);
        dest.writeValue(garage);
        dest.writeValue(keywords);
        dest.writeValue(landSize);
        dest.writeValue(landUse);
        dest.writeValue(listedSince);
        dest.writeValue(livestock);
        dest.writeValue(location);
        dest.writeValue(measurements);
        dest.writeValue(numberOfUnits);
        dest.writeValue(openHouse);
        dest.writeValue(ownership);
        dest.writeValue(parkingSpaces);
        dest.writeValue(parkingType);
        dest.writeValue(pool);
        dest.writeValue(priceMax);
        dest.writeValue(priceMin);
        dest.writeValue(propertyType);
        dest.writeValue(propertyView);
        dest.writeValue(radius);
        dest.writeValue(rentMax);
        dest.writeValue(rentMin);
        dest.writeValue(storeys);
        // waterfront is written last and read last, so a field appended after it needs a matching
        // read after the waterfront read.
        dest.writeValue(waterfront);
    }

}
