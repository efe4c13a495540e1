/*
 * Describes one favourite listing, with its app mode and its coordinates, and moves it between
 * JSON, an ORMLite table and Android parcels. All four values are strings, and the parcel methods
 * write and read them in the same fixed order.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
* 
* POJO object to de/serialize <em>Account information</em> data to and from JSON using Gson mapping
* 
*/
@DatabaseTable()
public class Favourite  implements Parcelable
{

    /**
     * App mode: - pro - simple.
     * 
     */
	@Expose
    @SerializedName("appMode")
    @DatabaseField(columnName = "appMode")
    public String appMode;

    /**
     * ListingID for each of Favourite.
     * 
     */
	@Expose
    @SerializedName("id")
    	@DatabaseField(columnName = "id")
    public String id;

    /**
     * Favorites latitude.
     */
	@Expose
    @SerializedName("latitude")
    @DatabaseField(columnName = "latitude")
    public String latitude;

    /**
     * Favorites longitude.
     * 
     */
	@Expose
    @SerializedName("longitude")
    @DatabaseField(columnName = "longitude")
    public String longitude;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes appMode, id, latitude and longitude in that order. Swapping any two here without
	 * changing the reader would silently swap their values, since all are strings and no cast
	 * would fail.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(appMode);
		dest.writeValue(id);
		dest.writeValue(latitude);
		dest.writeValue(longitude);
	}
	/**
	 * Public static CREATOR is what Android looks up to rebuild a Favourite from a parcel.
	 */
	public static final Parcelable.Creator<Favourite> CREATOR = new Creator<Favourite>() {
		
		@Override
		public Favourite createFromParcel(Parcel in) {
			// Coordinates come back as the same strings that were written, so the parcel adds no
			// floating-point rounding.
			Favourite instance = new Favourite();
			instance.appMode = ((String) in.readValue((String.class.getClassLoader())));
			instance.id = ((String) in.readValue((String.class.getClassLoader())));
			instance.latitude = ((String) in.readValue((String.class.getClassLoader())));
			instance.longitude = ((String) in.readValue((String.class.getClassLoader())));
			return instance;
		}

		@Override
		public Favourite[] newArray(int size) {
			return (new Favourite[size]);
		}
	};

}
