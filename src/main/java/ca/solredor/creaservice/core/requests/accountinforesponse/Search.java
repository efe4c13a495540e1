/*
 * Describes one saved search of the user: its mode, name, URL and two dates, all kept as plain
 * Strings, so this class does no date parsing or format check. Gson fills the fields from the JSON
 * keys, ORMLite maps them to same-named columns, and the Parcelable pair writes and reads them in
 * declaration order.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Sub-section of the User section which stores each Search the user made and
 * for each one creates a Search object thru the GSON de serialization
 */
@DatabaseTable
public class Search implements Parcelable {

    @Expose
    @SerializedName("appMode")
    @DatabaseField(columnName ="appMode")
    public String appMode;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName ="name")
    public String name;

    @Expose
    @SerializedName("savedDate")
    @DatabaseField(columnName ="savedDate")
    public String savedDate;

    @Expose
    @SerializedName("url")
    @DatabaseField(columnName ="url")
    public String url;

    @Expose
    @SerializedName("viewedDate")
    @DatabaseField(columnName ="viewedDate")
    public String viewedDate;

    public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>() {

        @Override
        public Search createFromParcel(Parcel parcel) {
            // Fields are read in the order writeToParcel wrote them, so any new field must be
            // added at the same position in both methods.
            Search search = new Search();
            search.appMode = (String) parcel.readValue(String.class.getClassLoader());
            search.name = (String) parcel.readValue(String.class.getClassLoader());
            search.savedDate = (String) parcel.readValue(String.class.getClassLoader());
            search.url = (String) parcel.readValue(String.class.getClassLoader());
            search.viewedDate = (String) parcel.readValue(String.class.getClassLoader());
            return search;
        }

        @Override
        public Search[] newArray(int i) {
            return new Search[i];
        }
    };


    public Search() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a null field as a null tag, and readValue turns that tag back into
        // null, so unset dates survive the round trip.
        dest.writeValue(appMode);
        dest.writeValue(name);
        dest.writeValue(savedDate);
        dest.writeValue(url);
        dest.writeValue(viewedDate);
    }
}
