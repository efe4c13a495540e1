/*
 * Saved set of search filters, covering price and rent ranges, building, land and business
 * attributes and yes/no features, that Gson reads from JSON, ORMLite stores via EventDao and
 * Android copies through a Parcel. Flags are Boolean objects and sizes, prices and counts are
 * strings, so every field can be null. writeToParcel emits all thirty-three fields in declaration
 * order and the CREATOR reads them back in that same order; the generated id is outside that
 * stream.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite instantiates EventDao as the DAO for this table, so reads and writes of these rows go
 * through it.
 */
@DatabaseTable(daoClass = EventDao.class)
public class ComSearch implements Parcelable {

    /**
     * Boolean rather than boolean, so null can mark a flag that was never set, distinct from
     * false; Gson leaves it null when the key is absent.
     */
    @DatabaseField(columnName = "AC")
    @SerializedName("AC")
    @Expose
    public Boolean AC;
    @DatabaseField(columnName = "acreage")
    @SerializedName("acreage")
    @Expose
    public Boolean acreage;
    @DatabaseField(columnName = "amenitiesNearby")
    @SerializedName("amenitiesNearby")
    @Expose
    public String amenitiesNearby;
    @DatabaseField(columnName = "buildingAmenities")
    @SerializedName("buildingAmenities")
    @Expose
    public String buildingAmenities;
    /**
     * Sizes are free strings with no unit stored in this class, so parsing and units are left to
     * whoever reads them.
     */
    @DatabaseField(columnName = "buildingSize")
    @SerializedName("buildingSize")
    @Expose
    public String buildingSize;
    @DatabaseField(columnName = "buildingSpace")
    @SerializedName("buildingSpace")
    @Expose
    public String buildingSpace;
    @DatabaseField(columnName = "buildingStyle")
    @SerializedName("buildingStyle")
    @Expose
    public String buildingStyle;
    @DatabaseField(columnName = "buildingType")
    @SerializedName("buildingType")
    @Expose
    public String buildingType;
    @DatabaseField(columnName = "farmType")
    @SerializedName("farmType")
    @Expose
    public String farmType;
    @DatabaseField(columnName = "fireplace")
    @SerializedName("fireplace")
    @Expose
    public Boolean fireplace;
    @DatabaseField(columnName = "garage")
    @SerializedName("garage")
    @Expose
    public Boolean garage;
    @DatabaseField(columnName = "keywords")
    @SerializedName("keywords")
    @Expose
    public String keywords;
    @DatabaseField(columnName = "landSize")
    @SerializedName("landSize")
    @Expose
    public String landSize;
    @DatabaseField(columnName = "listedSince")
    @SerializedName("listedSince")
    @Expose
    public String listedSince;
    /**
     * A plain string, unlike the placesapi Location type with separate lat and lng.
     */
    @DatabaseField(columnName = "location")
    @SerializedName("location")
    @Expose
    public String location;
    @DatabaseField(columnName = "majorBusiness")
    @SerializedName("majorBusiness")
    @Expose
    public String majorBusiness;
    @DatabaseField(columnName = "measurements")
    @SerializedName("measurements")
    @Expose
    public String measurements;
    @DatabaseField(columnName = "minorBusiness")
    @SerializedName("minorBusiness")
    @Expose
    public String minorBusiness;
    /**
     * A count held as a string; this class enforces no numeric form or range on it.
     */
    @DatabaseField(columnName = "numberOfUnits")
    @SerializedName("numberOfUnits")
    @Expose
    public String numberOfUnits;
    /**
     * Like the other Boolean flags, parcelled as a tagged value, so null, true and false all
     * survive the round trip.
     */
    @DatabaseField(columnName = "openHouse")
    @SerializedName("openHouse")
    @Expose
    public Boolean openHouse;
    @DatabaseField(columnName = "parkingType")
    @SerializedName("parkingType")
    @Expose
    public String parkingType;
    @DatabaseField(columnName = "pool")
    @SerializedName("pool")
    @Expose
    public Boolean pool;
    /**
     * Price bounds are strings; nothing in this class checks that either is numeric or that
     * priceMin is not above priceMax.
     */
    @DatabaseField(columnName = "priceMax")
    @SerializedName("priceMax")
    @Expose
    public String priceMax;
    @DatabaseField(columnName = "priceMin")
    @SerializedName("priceMin")
    @Expose
    public String priceMin;
    @DatabaseField(columnName = "propertyType")
    @SerializedName("propertyType")
    @Expose
    public String propertyType;
    /**
     * Also a string, so the radius carries no unit or numeric type here.
     */
    @DatabaseField(columnName = "radius")
    @SerializedName("radius")
    @Expose
    public String radius;
    /**
     * Rent bounds take the same unchecked string form as the price bounds.
     */
    @DatabaseField(columnName = "rentMax")
    @SerializedName("rentMax")
    @Expose
    public String rentMax;
    @DatabaseField(columnName = "rentMin")
    @SerializedName("rentMin")
    @Expose
    public String rentMin;
    @DatabaseField(columnName = "siteFeatures")
    @SerializedName("siteFeatures")
    @Expose
    public String siteFeatures;
    @DatabaseField(columnName = "utilities")
    @SerializedName("utilities")
    @Expose
    public String utilities;
    @DatabaseField(columnName = "waterfront")
    @SerializedName("waterfront")
    @Expose
    public Boolean waterfront;
    @DatabaseField(columnName = "withProperty")
    @SerializedName("withProperty")
    @Expose
    public Boolean withProperty;
    @DatabaseField(columnName = "zoning")
    @SerializedName("zoning")
    @Expose
    public String zoning;

    /**
     * ORMLite assigns this key on insert; it is not parcelled, so a copy rebuilt by the CREATOR
     * has id 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags each value with its type, so a null Boolean or String is written as a null
     * marker and read back as null. This sequence is the parcel format: adding a field means
     * adding it at the same position both here and in createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags and strings alternate in this sequence, so the type at each position must match
        // the cast applied at that position when reading.
        dest.writeValue(AC);
        dest.writeValue(acreage);
        dest.writeValue(amenitiesNearby);
        dest.writeValue(buildingAmenities);
        dest.writeValue(buildingSize);
        dest.writeValue(buildingSpace);
        dest.writeValue(buildingStyle);
        dest.writeValue(buildingType);
        dest.writeValue(farmType);
        dest.writeValue(fireplace);
        dest.writeValue(garage);
        dest.writeValue(keywords);
        dest.writeValue(landSize);
        dest.writeValue(listedSince);
        dest.writeValue(location);
        dest.writeValue(majorBusiness);
        dest.writeValue(measurements);
        dest.writeValue(minorBusiness);
        dest.writeValue(numberOfUnits);
        dest.writeValue(openHouse);
        dest.writeValue(parkingType);
        dest.writeValue(pool);
        dest.writeValue(priceMax);
        dest.writeValue(priceMin);
        dest.writeValue(propertyType);
        dest.writeValue(radius);
        dest.writeValue(rentMax);
        dest.writeValue(rentMin);
        dest.writeValue(siteFeatures);
        dest.writeValue(utilities);
        dest.writeValue(waterfront);
        dest.writeValue(withProperty);
        dest.writeValue(zoning);
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. For example, if the reads of AC
     * and amenitiesNearby were swapped, the first readValue would return a Boolean and the String
     * cast applied to it would throw ClassCastException.
     */
    public static final Creator<ComSearch> CREATOR = new Creator<ComSearch>() {
        @SuppressWarnings({"unchecked"})
        public ComSearch createFromParcel(Parcel in) {
            // Uses the implicit no-argument constructor, which ORMLite also needs when it loads
            // rows.
            ComSearch instance = new ComSearch();
            // Boolean's class loader is enough here because only platform value types are read
            // back.
            instance.AC = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.acreage = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.amenitiesNearby = ((String) in.readValue((String.class.getClassLoader())));
            instance.buildingAmenities = ((String) in.readValue((String.class.getClassLoader())));
            instance.buildingSize = ((String) in.readValue((String.class.getClassLoader())));
            instance.buildingSpace = ((String) in.readValue((String.class.getClassLoader())));
            instance.buildingStyle = ((String) in.readValue((String.class.getClassLoader())));
            instance.buildingType = ((String) in.readValue((String.class.getClassLoader())));
            instance.farmType = ((String) in.readValue((String.class.getClassLoader())));
            instance.fireplace = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.garage = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.keywords = ((String) in.readValue((String.class.getClassLoader())));
            instance.landSize = ((String) in.readValue((String.class.getClassLoader())));
            instance.listedSince = ((String) in.readValue((String.class.getClassLoader())));
            instance.location = ((String) in.readValue((String.class.getClassLoader())));
            instance.majorBusiness = ((String) in.readValue((String.class.getClassLoader())));
            instance.measurements = ((String) in.readValue((String.class.getClassLoader())));
            instance.minorBusiness = ((String) in.readValue((String.class.getClassLoader())));
            instance.numberOfUnits = ((String) in.readValue((String.class.getClassLoader())));
            instance.openHouse = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.parkingType = ((String) in.readValue((String.class.getClassLoader())));
            instance.pool = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.priceMax = ((String) in.readValue((String.class.getClassLoader())));
            instance.priceMin = ((String) in.readValue((String.class.getClassLoader())));
            instance.propertyType = ((String) in.readValue((String.class.getClassLoader())));
            instance.radius = ((String) in.readValue((String.class.getClassLoader())));
            instance.rentMax = ((String) in.readValue((String.class.getClassLoader())));
            instance.rentMin = ((String) in.readValue((String.class.getClassLoader())));
            instance.siteFeatures = ((String) in.readValue((String.class.getClassLoader())));
            instance.utilities = ((String) in.readValue((String.class.getClassLoader())));
            instance.waterfront = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.withProperty = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.zoning = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        // Parcel uses this to size typed arrays of ComSearch; every slot starts null.
        public ComSearch[] newArray(int size) {
            return (new ComSearch[size]);
        }

    };
}
