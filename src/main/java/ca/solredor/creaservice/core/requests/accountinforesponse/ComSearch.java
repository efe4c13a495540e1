/*
 * Captures a property search's criteria in one object that Gson fills from JSON, ORMLite stores as
 * a single row, and Android carries as a Parcelable. Yes/no criteria such as pool, garage or
 * waterfront are Booleans. Every other criterion is a String, including the price and rent bounds,
 * radius and sizes. The Parcel constructor rebuilds all thirty-three fields by reading values back
 * in exactly the order writeToParcel wrote them, and CREATOR connects that constructor to the
 * platform.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ComSearch implements Parcelable {

    /**
     * A boxed Boolean has three states: true, false, or null when the JSON omits the criterion,
     * and ORMLite and the Parcel keep null distinct from false. Code that reads these flags must
     * check for null first, because auto-unboxing a null Boolean throws NullPointerException.
     */
    @SerializedName("AC")
    @Expose
    @DatabaseField
    public Boolean AC;
    @SerializedName("acreage")
    @Expose
    @DatabaseField
    public Boolean acreage;
    @SerializedName("amenitiesNearby")
    @Expose
    @DatabaseField
    public String amenitiesNearby;
    @SerializedName("buildingAmenities")
    @Expose
    @DatabaseField
    public String buildingAmenities;
    @SerializedName("buildingSize")
    @Expose
    @DatabaseField
    public String buildingSize;
    @SerializedName("buildingSpace")
    @Expose
    @DatabaseField
    public String buildingSpace;
    @SerializedName("buildingStyle")
    @Expose
    @DatabaseField
    public String buildingStyle;
    @SerializedName("buildingType")
    @Expose
    @DatabaseField
    public String buildingType;
    @SerializedName("farmType")
    @Expose
    @DatabaseField
    public String farmType;
    @SerializedName("fireplace")
    @Expose
    @DatabaseField
    public Boolean fireplace;
    @SerializedName("garage")
    @Expose
    @DatabaseField
    public Boolean garage;
    @SerializedName("keywords")
    @Expose
    @DatabaseField
    public String keywords;
    @SerializedName("landSize")
    @Expose
    @DatabaseField
    public String landSize;
    @SerializedName("listedSince")
    @Expose
    @DatabaseField
    public String listedSince;
    @SerializedName("location")
    @Expose
    @DatabaseField
    public String location;
    @SerializedName("majorBusiness")
    @Expose
    @DatabaseField
    public String majorBusiness;
    @SerializedName("measurements")
    @Expose
    @DatabaseField
    public String measurements;
    @SerializedName("minorBusiness")
    @Expose
    @DatabaseField
    public String minorBusiness;
    @SerializedName("numberOfUnits")
    @Expose
    @DatabaseField
    public String numberOfUnits;
    @SerializedName("openHouse")
    @Expose
    @DatabaseField
    public Boolean openHouse;
    @SerializedName("parkingType")
    @Expose
    @DatabaseField
    public String parkingType;
    @SerializedName("pool")
    @Expose
    @DatabaseField
    public Boolean pool;
    /**
     * The bounds are strings, so a range check must parse them; compared as text, "900000" sorts
     * after "1000000" because '9' comes after '1'.
     */
    @SerializedName("priceMax")
    @Expose
    @DatabaseField
    public String priceMax;
    @SerializedName("priceMin")
    @Expose
    @DatabaseField
    public String priceMin;
    @SerializedName("propertyType")
    @Expose
    @DatabaseField
    public String propertyType;
    @SerializedName("radius")
    @Expose
    @DatabaseField
    public String radius;
    /**
     * The same holds for the rent bounds: parse before comparing, and expect null when a bound is
     * absent.
     */
    @SerializedName("rentMax")
    @Expose
    @DatabaseField
    public String rentMax;
    @SerializedName("rentMin")
    @Expose
    @DatabaseField
    public String rentMin;
    @SerializedName("siteFeatures")
    @Expose
    @DatabaseField
    public String siteFeatures;
    @SerializedName("utilities")
    @Expose
    @DatabaseField
    public String utilities;
    @SerializedName("waterfront")
    @Expose
    @DatabaseField
    public Boolean waterfront;
    @SerializedName("withProperty")
    @Expose
    @DatabaseField
    public Boolean withProperty;
    @SerializedName("zoning")
    @Expose
    @DatabaseField
    public String zoning;

    /**
     * No args constructor for use in serialization
     */
    public ComSearch() {
    }

    /**
     * Eight Booleans and twenty-five Strings are interleaved, so any shift breaks types: with the
     * AC read removed, acreage would take AC's value and amenitiesNearby would receive acreage's
     * Boolean, and the String cast would throw ClassCastException.
     */
    protected ComSearch(Parcel in) {
        AC = (Boolean) in.readValue(Boolean.class.getClassLoader());
        acreage = (Boolean) in.readValue(Boolean.class.getClassLoader());
        amenitiesNearby = (String) in.readValue(String.class.getClassLoader());
        buildingAmenities = (String) in.readValue(String.class.getClassLoader());
        buildingSize = (String) in.readValue(String.class.getClassLoader());
        buildingSpace = (String) in.readValue(String.class.getClassLoader());
        buildingStyle = (String) in.readValue(String.class.getClassLoader());
        buildingType = (String) in.readValue(String.class.getClassLoader());
        farmType = (String) in.readValue(String.class.getClassLoader());
        fireplace = (Boolean) in.readValue(Boolean.class.getClassLoader());
        garage = (Boolean) in.readValue(Boolean.class.getClassLoader());
        keywords = (String) in.readValue(String.class.getClassLoader());
        landSize = (String) in.readValue(String.class.getClassLoader());
        listedSince = (String) in.readValue(String.class.getClassLoader());
        location = (String) in.readValue(String.class.getClassLoader());
        majorBusiness = (String) in.readValue(String.class.getClassLoader());
        measurements = (String) in.readValue(String.class.getClassLoader());
        minorBusiness = (String) in.readValue(String.class.getClassLoader());
        numberOfUnits = (String) in.readValue(String.class.getClassLoader());
        openHouse = (Boolean) in.readValue(Boolean.class.getClassLoader());
        parkingType = (String) in.readValue(String.class.getClassLoader());
        pool = (Boolean) in.readValue(Boolean.class.getClassLoader());
        priceMax = (String) in.readValue(String.class.getClassLoader());
        priceMin = (String) in.readValue(String.class.getClassLoader());
        propertyType = (String) in.readValue(String.class.getClassLoader());
        radius = (String) in.readValue(String.class.getClassLoader());
        rentMax = (String) in.readValue(String.class.getClassLoader());
        rentMin = (String) in.readValue(String.class.getClassLoader());
        siteFeatures = (String) in.readValue(String.class.getClassLoader());
        utilities = (String) in.readValue(String.class.getClassLoader());
        waterfront = (Boolean) in.readValue(Boolean.class.getClassLoader());
        withProperty = (Boolean) in.readValue(Boolean.class.getClassLoader());
        zoning = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * The platform finds this static CREATOR by name to call the Parcel constructor; newArray
     * supplies typed arrays when a Parcel holds several ComSearch objects.
     */
    public static final Creator<ComSearch> CREATOR = new Creator<ComSearch>() {
        @Override
        public ComSearch createFromParcel(Parcel in) {
            return new ComSearch(in);
        }

        @Override
        public ComSearch[] newArray(int size) {
            return new ComSearch[size];
        }
    };

    /**
     * Returns 0 because the written values are only strings and booleans, so there are no file
     * descriptors to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue writes a type tag before each value, which lets readValue return the matching
     * boxed type and lets nulls round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
}
