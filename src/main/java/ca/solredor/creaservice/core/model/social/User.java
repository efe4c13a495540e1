/*
 * Holds one user's profile and saved data, mapped three ways: Gson annotations tie fields to JSON
 * keys, ORMLite annotations tie them to a table handled by EventDao, and Parcelable lets a User be
 * passed between Android components. Each saved list, such as Favourites or Notes, has two fields:
 * a ForeignCollection that ORMLite fills from child rows and a plain List that carries the JSON
 * form. Nothing here copies data between the two. writeToParcel and CREATOR move the plain fields
 * through a Parcel in one fixed order, so the two must be changed together.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;
import ca.solredor.creaservice.core.model.Listing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The same EventDao class is named as the DAO for UserListing too.
 */
@DatabaseTable(daoClass = EventDao.class)
public class User implements Parcelable  {

    /**
     * With foreign = true, ORMLite stores only the referenced row's id, and without
     * foreignAutoRefresh a loaded Calculator has only its id field filled.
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
    @DatabaseField(columnName = "Comm_Lang")
    @Expose
    @SerializedName("Comm_Lang")
    public String CommLang;
    /**
     * Not a DatabaseField, so it is never persisted; when parcelled, writeValue accepts it only if
     * its runtime type is one Parcel can marshal, otherwise it throws at runtime.
     */
    @Expose
    @SerializedName("Compares")
    public Object Compares;
    @DatabaseField(columnName = "Display_Name")
    @Expose
    @SerializedName("Display_Name")
    public String DisplayName;

    /**
     * Eager means ORMLite reads every matching child row when the User row is loaded; the child
     * class needs a foreign field of type User for the lookup.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Favourite> FavouritesCollection;
    /**
     * The JSON copy of the favourites, with no database column; it starts empty rather than null.
     */
    @Expose
    @SerializedName("Favourites")
    public List<Favourite> Favourites = new ArrayList<>();

    @ForeignCollectionField(eager = true)
    public ForeignCollection<FavouriteBackUp> guestBackUpFavouritesCollection;
    public List<FavouriteBackUp> guestBackUpFavourites = new ArrayList<>();

    @ForeignCollectionField(eager = true)
    public ForeignCollection<Note> NotesCollection;
    @Expose
    @SerializedName("Notes")
    public List<Note> Notes = new ArrayList<>();
    @DatabaseField(columnName = "Notes_include")
    @Expose
    @SerializedName("Notes_include")
    public Boolean NotesInclude;
    /**
     * foreignAutoCreate makes ORMLite insert this OptInOut first if it has no id yet when the User
     * is saved; foreignAutoRefresh loads all its fields on read. A freshly constructed User always
     * has one.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("OptInOut")
    public OptInOut OptInOut = new OptInOut();
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Realtor> RealtorsCollection;
    @Expose
    @SerializedName("Realtors")
    public List<Realtor> Realtors = new ArrayList<>();

    @ForeignCollectionField(eager = true)
    public ForeignCollection<RealtorBackUp> guestBackUpRealtorsCollection;
    public List<RealtorBackUp> guestBackUpRealtors = new ArrayList<>();

    @Expose
    @SerializedName("Res_Search")
    @DatabaseField(foreign = true)
    public ResSearch ResSearch;

    @Expose
    @SerializedName("Res_View")
    @DatabaseField(foreign = true)
    public ResView ResView;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<Search> SearchesCollection;
    @Expose
    @SerializedName("Searches")
    public List<Search> Searches = new ArrayList<>();

    @ForeignCollectionField(eager = true)
    public ForeignCollection<SearchBackUp> guestBackUpSearchesCollection;
    public List<SearchBackUp> guestBackUpSearches = new ArrayList<>();

    @DatabaseField(columnName = "Unsub_Reasons")
    @Expose
    @SerializedName("Unsub_Reasons")
    public String UnsubReasons;
    @Expose
    @SerializedName("address")
    public Object address;
    @DatabaseField(columnName = "birthDay")
    @Expose
    @SerializedName("birthDay")
    public String birthDay;
    @DatabaseField(columnName = "birthMonth")
    @Expose
    @SerializedName("birthMonth")
    public String birthMonth;
    @DatabaseField(columnName = "birthYear")
    @Expose
    @SerializedName("birthYear")
    public String birthYear;
    @DatabaseField(columnName = "city")
    @Expose
    @SerializedName("city")
    public String city;
    @DatabaseField(columnName = "country")
    @Expose
    @SerializedName("country")
    public String country;
    @DatabaseField(columnName = "email")
    @Expose
    @SerializedName("email")
    public String email;
    @DatabaseField(columnName = "firstName")
    @Expose
    @SerializedName("firstName")
    public String firstName;
    @DatabaseField(columnName = "gender")
    @Expose
    @SerializedName("gender")
    public String gender;
    @DatabaseField(columnName = "hometown")
    @Expose
    @SerializedName("hometown")
    public String hometown;
    @Expose
    @SerializedName("identities")
    public Object identities;
    @DatabaseField(columnName = "lastName")
    @Expose
    @SerializedName("lastName")
    public String lastName;
    /**
     * Set at construction from the device language: "fr" upper-cases to "FR" and gives "fr", while
     * "de" or "en" gives "en".
     */
    @DatabaseField(columnName = "locale")
    @Expose
    @SerializedName("locale")
    public String locale = Locale.getDefault().getLanguage().toUpperCase().equals("FR")? "fr" : "en" ;

    /**
     * Stays 0 until ORMLite inserts the row; it is not parcelled, so a User read from a Parcel
     * also has id 0.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<Phone> phonesCollection;
    /**
     * Unlike the other lists it has no initializer, so it is null until JSON or a Parcel sets it.
     */
    @Expose
    @SerializedName("phones")
    public List<Phone> phones;

    @DatabaseField(columnName = "photoURL")
    @Expose
    @SerializedName("photoURL")
    public String photoURL;
    @DatabaseField(columnName = "relationshipStatus")
    @Expose
    @SerializedName("relationshipStatus")
    public String relationshipStatus;
    @DatabaseField(columnName = "state")
    @Expose
    @SerializedName("state")
    public String state;
    @DatabaseField(columnName = "thumbnailURL")
    @Expose
    @SerializedName("thumbnailURL")
    public String thumbnailURL;
    @DatabaseField(columnName = "zip")
    @Expose
    @SerializedName("zip")
    public String zip;

    /**
     * Not exposed or stored, but it is parcelled, so its elements must be values Parcel can
     * marshal.
     */
    public List<Listing> Listings = new ArrayList<>(); // for local use


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field goes through writeValue, which writes a type tag before the value, so null and
     * mixed types read back correctly; a List is written element by element the same way. The
     * ForeignCollection fields and id are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.Calculator);
        dest.writeValue(this.ComSearch);
        dest.writeValue(this.ComView);
        dest.writeValue(this.CommLang);
        dest.writeValue(this.Compares);
        dest.writeValue(this.DisplayName);
        dest.writeValue(this.Favourites);
        dest.writeValue(this.guestBackUpFavourites);
        dest.writeValue(this.Notes);
        dest.writeValue(this.NotesInclude);
        dest.writeValue(this.OptInOut);
        dest.writeValue(this.Realtors);
        dest.writeValue(this.guestBackUpRealtors);
        dest.writeValue(this.ResSearch);
        dest.writeValue(this.ResView);
        dest.writeValue(this.Searches);
        dest.writeValue(this.guestBackUpSearches);
        dest.writeValue(this.UnsubReasons);
        dest.writeValue(this.address);
        dest.writeValue(this.birthDay);
        dest.writeValue(this.birthMonth);
        dest.writeValue(this.birthYear);
        dest.writeValue(this.city);
        dest.writeValue(this.country);
        dest.writeValue(this.email);
        dest.writeValue(this.firstName);
        dest.writeValue(this.gender);
        dest.writeValue(this.hometown);
        dest.writeValue(this.identities);
        dest.writeValue(this.lastName);
        dest.writeValue(this.locale);
        dest.writeValue(this.phones);
        dest.writeValue(this.photoURL);
        dest.writeValue(this.relationshipStatus);
        dest.writeValue(this.state);
        dest.writeValue(this.thumbnailURL);
        dest.writeValue(this.zip);
        dest.writeValue(this.Listings);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; inserting, removing or
     * reordering a field on one side only shifts every later value onto the wrong field and breaks
     * the casts.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator< User >() {
        public User createFromParcel( Parcel in ) {
            // Read order mirrors writeToParcel; the foreign collections are not parcelled.
            User object = new User();
            // Each model value is read with its own class's loader so that Parcelable classes in
            // this package can be found.
            object.Calculator = (ca.solredor.creaservice.core.model.social.Calculator) in.readValue(ca.solredor.creaservice.core.model.social.Calculator.class.getClassLoader());
            object.ComSearch = (ca.solredor.creaservice.core.model.social.ComSearch) in.readValue(ca.solredor.creaservice.core.model.social.ComSearch.class.getClassLoader());
            object.ComView = (ca.solredor.creaservice.core.model.social.ComView) in.readValue(ca.solredor.creaservice.core.model.social.ComView.class.getClassLoader());
            object.CommLang = (String) in.readValue(String.class.getClassLoader());
            object.Compares = in.readValue(Object.class.getClassLoader());
            object.DisplayName = (String) in.readValue(String.class.getClassLoader());
            // readValue returns an ArrayList for a parcelled list; User's loader is used because
            // the element classes share its package.
            object.Favourites = (List<ca.solredor.creaservice.core.model.social.Favourite>) in.readValue(User.class.getClassLoader());
            object.guestBackUpFavourites = (List<ca.solredor.creaservice.core.model.social.FavouriteBackUp>) in.readValue(User.class.getClassLoader());
            object.Notes = (List<ca.solredor.creaservice.core.model.social.Note>) in.readValue(User.class.getClassLoader());
            object.NotesInclude = (Boolean) in.readValue(Boolean.class.getClassLoader());
            object.OptInOut = (ca.solredor.creaservice.core.model.social.OptInOut) in.readValue(ca.solredor.creaservice.core.model.social.OptInOut.class.getClassLoader());
            object.Realtors = (List<ca.solredor.creaservice.core.model.social.Realtor>) in.readValue(User.class.getClassLoader());
            object.guestBackUpRealtors = (List<ca.solredor.creaservice.core.model.social.RealtorBackUp>) in.readValue(User.class.getClassLoader());
            object.ResSearch = (ca.solredor.creaservice.core.model.social.ResSearch) in.readValue(ca.solredor.creaservice.core.model.social.ResSearch.class.getClassLoader());
            object.ResView = (ca.solredor.creaservice.core.model.social.ResView) in.readValue(ca.solredor.creaservice.core.model.social.ResView.class.getClassLoader());
            object.Searches = (List<ca.solredor.creaservice.core.model.social.Search>) in.readValue(User.class.getClassLoader());
            object.guestBackUpSearches = (List<ca.solredor.creaservice.core.model.social.SearchBackUp>) in.readValue(User.class.getClassLoader());
            object.UnsubReasons = (String) in.readValue(String.class.getClassLoader());
            object.address = in.readValue(Object.class.getClassLoader());
            object.birthDay = (String) in.readValue(String.class.getClassLoader());
            object.birthMonth = (String) in.readValue(String.class.getClassLoader());
            object.birthYear = (String) in.readValue(String.class.getClassLoader());
            object.city = (String) in.readValue(String.class.getClassLoader());
            object.country = (String) in.readValue(String.class.getClassLoader());
            object.email = (String) in.readValue(String.class.getClassLoader());
            object.firstName = (String) in.readValue(String.class.getClassLoader());
            object.gender = (String) in.readValue(String.class.getClassLoader());
            object.hometown = (String) in.readValue(String.class.getClassLoader());
            object.identities = in.readValue(Object.class.getClassLoader());
            object.lastName = (String) in.readValue(String.class.getClassLoader());
            // Replaces the locale default computed by new User() with the parcelled value, even
            // when that value is null.
            object.locale = (String) in.readValue(String.class.getClassLoader());
            object.phones = (List<ca.solredor.creaservice.core.model.social.Phone>) in.readValue(User.class.getClassLoader());
            object.photoURL = (String) in.readValue(String.class.getClassLoader());
            object.relationshipStatus = (String) in.readValue(String.class.getClassLoader());
            object.state = (String) in.readValue(String.class.getClassLoader());
            object.thumbnailURL = (String) in.readValue(String.class.getClassLoader());
            object.zip = (String) in.readValue(String.class.getClassLoader());
            // Listing comes from another package, but the app's classes share one loader, so
            // User's loader resolves it.
            object.Listings = (List<ca.solredor.creaservice.core.model.Listing>) in.readValue(User.class.getClassLoader());
            return object;
        }

        // Allocates an empty array of the requested size, with every slot null.
        public User[] newArray(int size) {
            return new User[size];
        }

    };

}
