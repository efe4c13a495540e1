/*
 * Holds the account-info user section: profile Strings, nested setting objects, collections of
 * favourites, notes, realtors and searches, and free-form values typed Object. Gson fills every
 * field from its JSON key. ORMLite stores String and Boolean fields as columns, single nested
 * objects as foreign references and the collections through @ForeignCollectionField, and it skips
 * the persisted = false fields, which exist only in memory. writeToParcel writes all 34 fields
 * with writeValue, and CREATOR reads them back in the same order, rebuilding Parcelable sections
 * such as ResSearch and ResView through their own CREATOR.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * User information section parser for the GSON Deserialization
 */
@DatabaseTable
public class User implements Parcelable{

    /**
     * A foreign field: ORMLite stores a reference to the Calculator row in this table instead of
     * its contents. ComSearch, ComView, OptInOut, ResSearch and ResView are stored the same way.
     */
    @Expose
    @SerializedName("Calculator")
    @DatabaseField(foreign = true)
    public Calculator Calculator;

    @Expose
    @SerializedName("Com_Search")
    @DatabaseField(foreign = true)
    public ComSearch ComSearch;

    @Expose
    @SerializedName("Com_View")
    @DatabaseField(foreign = true)
    public ComView ComView;

    @Expose
    @SerializedName("Comm_Lang")
    @DatabaseField(columnName = "Comm_Lang")
    public String CommLang;


    /**
     * persisted = false stops ORMLite from creating a column, so Compares is filled only by Gson
     * or a parcel and is not restored when a User is loaded from the database. The same holds for
     * every Object field below. With Gson's default handling, an Object field receives a map,
     * list, String, number or Boolean that mirrors the JSON.
     */
    @Expose
    @SerializedName("Compares")
    @DatabaseField(persisted = false)
    public Object Compares;

    @Expose
    @SerializedName("Display_Name")
    @DatabaseField(columnName = "Display_Name")
    public String DisplayName;

    /**
     * Gson fills a Collection field with a new list built from the JSON array. When ORMLite loads
     * a User, it fills the field with a ForeignCollection of the rows whose foreign field points
     * back to this user.
     */
    @Expose
    @SerializedName("Favourites")
    @ForeignCollectionField
    public Collection<Favourite> Favourites;

    @Expose
    @SerializedName("Notes")
    @ForeignCollectionField
    public Collection<Note> Notes;


    /**
     * A Boolean wrapper, so an absent key stays null instead of becoming false.
     */
    @Expose
    @SerializedName("Notes_include")
    @DatabaseField(columnName = "Notes_include")
    public Boolean NotesInclude;

    @Expose
    @SerializedName("OptInOut")
    @DatabaseField(foreign = true)
    public OptInOut OptInOut;

    @Expose
    @SerializedName("Realtors")
    @ForeignCollectionField
    public Collection<Realtor> Realtors;

    @Expose
    @SerializedName("Res_Search")
    @DatabaseField(foreign = true)
    public ResSearch ResSearch;

    @Expose
    @SerializedName("Res_View")
    @DatabaseField(foreign = true)
    public ResView ResView;

    @Expose
    @SerializedName("Searches")
    @ForeignCollectionField
    public Collection<Search> Searches;

    @Expose
    @SerializedName("Unsub_Reasons")
    @DatabaseField(columnName = "Unsub_Reasons")
    public String UnsubReasons;

    @Expose
    @SerializedName("address")
    @DatabaseField(persisted = false)
    public Object address;

    @Expose
    @SerializedName("birthDay")
    @DatabaseField(persisted = false)
    public Object birthDay;

    @Expose
    @SerializedName("birthMonth")
    @DatabaseField(persisted = false)
    public Object birthMonth;

    @Expose
    @SerializedName("birthYear")
    @DatabaseField(persisted = false)
    public Object birthYear;

    @Expose
    @SerializedName("city")
    @DatabaseField(persisted = false)
    public Object city;

    @Expose
    @SerializedName("country")
    @DatabaseField(columnName = "country")
    public String country;

    @Expose
    @SerializedName("email")
    @DatabaseField(columnName = "email")
    public String email;

    @Expose
    @SerializedName("firstName")
    @DatabaseField(columnName = "firstName")
    public String firstName;

    @Expose
    @SerializedName("gender")
    @DatabaseField(persisted = false)
    public Object gender;


    @Expose
    @SerializedName("hometown")
    @DatabaseField(persisted = false)
    public Object hometown;

    @Expose
    @SerializedName("identities")
    @DatabaseField(persisted = false)
    public Object identities;

    @Expose
    @SerializedName("lastName")
    @DatabaseField(columnName = "lastName")
    public String lastName;

    @Expose
    @SerializedName("locale")
    @DatabaseField(columnName = "locale")
    public String locale;

    @Expose
    @SerializedName("phones")
    @DatabaseField(persisted = false)
    public Object phones;

    @Expose
    @SerializedName("photoURL")
    @DatabaseField(persisted = false)
    public Object photoURL;

    @Expose
    @SerializedName("relationshipStatus")
    @DatabaseField(persisted = false)
    public Object relationshipStatus;

    @Expose
    @SerializedName("state")
    @DatabaseField(columnName = "state")
    public String state;

    @Expose
    @SerializedName("thumbnailURL")
    @DatabaseField(persisted = false)
    public Object thumbnailURL;

    @Expose
    @SerializedName("zip")
    @DatabaseField(persisted = false)
    public Object zip;


    /**
     * Parcel looks up this public static CREATOR by name, including when a User is nested inside
     * another parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {


        @Override
        public User createFromParcel(Parcel parcel) {
            // A fresh User from the no-argument constructor; every field is null until it is read
            // below.
            User user = new User();
            // Each readValue takes the next tagged value, so this list must mirror writeToParcel
            // line for line. The class loader passed in is what Parcel uses to find a nested
            // Parcelable's CREATOR when the stored value is one.
            user.Calculator = (Calculator)parcel.readValue(Calculator.class.getClassLoader());
            user.ComSearch = (ComSearch)parcel.readValue(ComSearch.class.getClassLoader());
            user.ComView = (ComView)parcel.readValue(ComView.class.getClassLoader());
            user.CommLang = (String)parcel.readValue(String.class.getClassLoader());
            // Object fields are read without a cast, so they come back as whatever kind writeValue
            // recorded; for example, a map written as a Map returns as a HashMap.
            user.Compares = parcel.readValue(Object.class.getClassLoader());
            user.DisplayName = (String) parcel.readValue(String.class.getClassLoader());
            // A List written by writeToParcel comes back as an ArrayList. The cast to the raw
            // Collection type leaves element types unchecked until the elements are used.
            user.Favourites = (Collection) parcel.readValue(ForeignCollection.class.getClassLoader());
            user.Notes = (Collection) parcel.readValue(ForeignCollection.class.getClassLoader());
            user.NotesInclude = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            user.OptInOut = (OptInOut)parcel.readValue(OptInOut.class.getClassLoader());
            user.Realtors = (Collection) parcel.readValue(ForeignCollection.class.getClassLoader());
            // ResSearch and ResView are Parcelable, so readValue rebuilds them through their own
            // CREATOR. It reads their fields from the middle of this parcel before continuing with
            // Searches.
            user.ResSearch = (ResSearch)parcel.readValue(ResSearch.class.getClassLoader());
            user.ResView = (ResView)parcel.readValue(ResView.class.getClassLoader());
            user.Searches = (Collection) parcel.readValue(ForeignCollection.class.getClassLoader());
            user.UnsubReasons = (String) parcel.readValue(String.class.getClassLoader());
            user.address = parcel.readValue(Object.class.getClassLoader());
            user.birthDay = parcel.readValue(Object.class.getClassLoader());
            user.birthMonth = parcel.readValue(Object.class.getClassLoader());
            user.birthYear = parcel.readValue(Object.class.getClassLoader());
            user.city = parcel.readValue(Object.class.getClassLoader());
            user.country = (String) parcel.readValue(String.class.getClassLoader());
            user.email = (String) parcel.readValue(String.class.getClassLoader());
            user.firstName = (String) parcel.readValue(String.class.getClassLoader());
            user.gender = parcel.readValue(Object.class.getClassLoader());
            user.hometown = parcel.readValue(Object.class.getClassLoader());
            user.identities = parcel.readValue(Object.class.getClassLoader());
            user.lastName = (String) parcel.readValue(String.class.getClassLoader());
            user.locale = (String) parcel.readValue(String.class.getClassLoader());
            user.phones = parcel.readValue(Object.class.getClassLoader());
            user.photoURL = parcel.readValue(Object.class.getClassLoader());
            user.relationshipStatus = parcel.readValue(Object.class.getClassLoader());
            user.state = (String) parcel.readValue(String.class.getClassLoader());
            user.thumbnailURL = parcel.readValue(Object.class.getClassLoader());
            user.zip = parcel.readValue(Object.class.getClassLoader());

            return user;
        }

        @Override
        public User[] newArray(int i) {
            // Returns an array of the requested length with every slot null.
            return new User[i];
        }
    };


    /**
     * User Section default constructor
     */
    public User() {

    }

    @Override
    public int describeContents() {
        // 0, because no field is a file descriptor.
        return 0;
    }

    /**
     * The int argument is the Parcelable flags value and is not used. For a Parcelable value,
     * writeValue writes its class name and then that object's own writeToParcel output.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        // This order is the parcel layout that CREATOR depends on, so inserting a field means
        // adding its read at the same spot.
        dest.writeValue(Calculator);
        dest.writeValue(ComSearch);
        dest.writeValue(ComView);
        dest.writeValue(CommLang);
        dest.writeValue(Compares);
        dest.writeValue(DisplayName);
        dest.writeValue(Favourites);
        dest.writeValue(Notes);
        dest.writeValue(NotesInclude);
        dest.writeValue(OptInOut);
        dest.writeValue(Realtors);
        dest.writeValue(ResSearch);
        dest.writeValue(ResView);
        dest.writeValue(Searches);
        dest.writeValue(UnsubReasons);
        // Object fields are written as they are. writeValue throws a RuntimeException if a value's
        // type is one Parcel cannot marshal, and that aborts the whole write.
        dest.writeValue(address);
        dest.writeValue(birthDay);
        dest.writeValue(birthMonth);
        dest.writeValue(birthYear);
        dest.writeValue(city);
        dest.writeValue(country);
        dest.writeValue(email);
        dest.writeValue(firstName);
        dest.writeValue(gender);
        dest.writeValue(hometown);
        dest.writeValue(identities);
        dest.writeValue(lastName);
        dest.writeValue(locale);
        dest.writeValue(phones);
        dest.writeValue(photoURL);
        dest.writeValue(relationshipStatus);
        dest.writeValue(state);
        dest.writeValue(thumbnailURL);
        dest.writeValue(zip);
    }
}
