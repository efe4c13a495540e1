/*
 * Holds one favourited listing as a row keyed by listing id, with an app mode and the listing's
 * longitude and latitude as strings, linked to a User by foreign key. The from factories fill it
 * from a Listing or from raw values, and the Parcelable pair writes and reads four strings in one
 * fixed order. Identity rests on id alone, so favourites for the same listing are equal whatever
 * their mode, coordinates or user.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(daoClass = EventDao.class)
public class Favourite implements Parcelable {


    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    public String id;

    /**
     * Only instances built by the no-argument constructor keep this "1"; each factory and the
     * parcel reader overwrite it.
     */
    @Expose
    @SerializedName("appMode")
    @DatabaseField(columnName = "appMode")
    public String appMode = "1";

    @Expose
    @SerializedName("longitude")
    @DatabaseField(columnName = "longitude")
    public String longitude;

    @Expose
    @SerializedName("latitude")
    @DatabaseField(columnName = "latitude")
    public String latitude;


    /**
     * Not exposed to Gson and not written to the parcel, so an instance rebuilt by CREATOR has a
     * null user; foreignAutoRefresh makes ORMLite load the referenced User when the row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;

    public Favourite() {
    }

    /**
     * Reads listing.Property.Address, so a listing whose Property or Address is null throws
     * NullPointerException here.
     */
    public static Favourite from(Listing listing) {
        Favourite temp = new Favourite();

        // "1" for residential listings, "2" otherwise.
        temp.appMode = CreaServiceUtils.isResidential(listing) ? "1" : "2";

        temp.id = listing.Id;
        temp.longitude = listing.Property.Address.Longitude;
        temp.latitude = listing.Property.Address.Latitude;

        return temp;
    }

    public static Favourite from(String id, String appMode, String longitude, String latitude) {
        Favourite temp = new Favourite();

        temp.appMode = appMode;

        temp.id = id;
        temp.longitude = longitude;
        temp.latitude = latitude;

        return temp;
    }


    public static Favourite from(Listing listing, String appMode) {
        Favourite temp = new Favourite();

        temp.appMode = appMode;

        temp.id = listing.Id;
        temp.longitude = listing.Property.Address.Longitude;
        temp.latitude = listing.Property.Address.Latitude;

        return temp;
    }


    public static final Parcelable.Creator<Favourite> CREATOR = new Parcelable.Creator<Favourite>() {
        @SuppressWarnings({"unchecked"})
        public Favourite createFromParcel(Parcel in) {
            Favourite instance = new Favourite();
            // Reads must follow writeToParcel's order of appMode, id, latitude, longitude;
            // swapping two lines would silently put one coordinate into the other field.
            instance.appMode = (String) in.readValue((String.class.getClassLoader()));
            instance.id = (String) in.readValue((String.class.getClassLoader()));
            instance.latitude = (String) in.readValue((String.class.getClassLoader()));
            instance.longitude = (String) in.readValue((String.class.getClassLoader()));

            return instance;
        }

        public Favourite[] newArray(int size) {
            return (new Favourite[size]);
        }

    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(appMode);
        dest.writeValue(id);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Favourite that = (Favourite) o;
        // Null-safe id comparison: two null ids count as equal, which agrees with Objects.hash on
        // a null id in hashCode.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
