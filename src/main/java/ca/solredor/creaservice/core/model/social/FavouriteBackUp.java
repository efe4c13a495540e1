/*
 * Mirrors Favourite field for field in a separate ORMLite table, so favourites can be copied aside
 * and restored. from(Favourite) and toNormal copy the same five fields in opposite directions,
 * including the user reference, so a round trip gives back an object equal to the starting one and
 * linked to the same User instance. Parcelling, Gson names and id-only equality follow the same
 * pattern as Favourite.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(daoClass = EventDao.class)
public class FavouriteBackUp implements Parcelable {


    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    public String id;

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
     * Carried over by from and toNormal but not parcelled, so CREATOR leaves it null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;

    public FavouriteBackUp() {
    }

    /**
     * Copies references, not contents: the backup and its source share the same User object.
     */
    public static FavouriteBackUp from(Favourite favourite) {
        FavouriteBackUp temp = new FavouriteBackUp();

        temp.user = favourite.user;
        temp.appMode = favourite.appMode;
        temp.id = favourite.id;
        temp.latitude = favourite.latitude;
        temp.longitude = favourite.longitude;

        return temp;
    }


    public static final Parcelable.Creator<FavouriteBackUp> CREATOR = new Parcelable.Creator<FavouriteBackUp>() {
        @SuppressWarnings({"unchecked"})
        public FavouriteBackUp createFromParcel(Parcel in) {
            FavouriteBackUp instance = new FavouriteBackUp();
            // Order must match writeToParcel: appMode, id, latitude, longitude.
            instance.appMode = (String) in.readValue((String.class.getClassLoader()));
            instance.id = (String) in.readValue((String.class.getClassLoader()));
            instance.latitude = (String) in.readValue((String.class.getClassLoader()));
            instance.longitude = (String) in.readValue((String.class.getClassLoader()));

            return instance;
        }

        public FavouriteBackUp[] newArray(int size) {
            return (new FavouriteBackUp[size]);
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
        FavouriteBackUp that = (FavouriteBackUp) o;
        // Equality ignores mode, coordinates and user; a null id equals only another null id.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Inverse of from: the result carries the backup's id, so it equals the Favourite the backup
     * was made from.
     */
    public Favourite toNormal() {
        Favourite temp = new Favourite();

        temp.user = user;
        temp.appMode = appMode;
        temp.id = id;
        temp.latitude = latitude;
        temp.longitude = longitude;

        return temp;
    }
}
