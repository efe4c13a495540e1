/*
 * A Search records a listing search: its name, a location and a filter, the owning user, and flags
 * for history, saved and listing-ID searches. The location and filter are foreign rows that are
 * created when the search is saved and reloaded when it is queried. getAsUrl combines the filter's
 * parameters with whichever bounding-box coordinates the location has, then asks
 * ListingSearchRequest to build the URL. A Parcel carries Id, name, location, filter and flags,
 * but not user.
 */
package ca.solredor.creaservice.core.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.model.social.User;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Search implements Parcelable {


    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String searchName;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public LocationParameters locationParameters;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public SearchFilter searchFilter;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;
    @DatabaseField
    public boolean isHistory = false;
    @DatabaseField
    public boolean isSaved = false;
    @DatabaseField
    public boolean isListingID = false;


    /**
     * ORMLite also calls this constructor, so location and filter start as new empty objects
     * rather than null. Values loaded from the database then replace them.
     */
    public Search() {
        locationParameters = new LocationParameters();
        searchFilter = new SearchFilter();
    }

    /**
     * Values are read in the same order writeToParcel writes them. user is not transmitted and
     * stays null.
     */
    protected Search(Parcel in) {
        Id = in.readInt();
        searchName = in.readString();
        locationParameters = (LocationParameters) in.readValue(LocationParameters.class.getClassLoader());
        searchFilter = (SearchFilter) in.readValue(SearchFilter.class.getClassLoader());
        isHistory = in.readByte() != 0x00;
        isSaved = in.readByte() != 0x00;
        isListingID = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(searchName);
        dest.writeValue(locationParameters);
        dest.writeValue(searchFilter);
        dest.writeByte((byte) (isHistory ? 0x01 : 0x00));
        dest.writeByte((byte) (isSaved ? 0x01 : 0x00));
        dest.writeByte((byte) (isListingID ? 0x01 : 0x00));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * searchFilter must be non-null because it is used without a check. Each bound is added only
     * if present. For example, a latitudeMin of 45.0 becomes the text "45.0" via Double.toString.
     * The centre point and zoom level are never sent.
     */
    public String getAsUrl(){
        ListingSearchRequest listingSearchRequest = new ListingSearchRequest();
        ListingSearchRequest.ListingSearchParameters listingSearchParameters = searchFilter.getAsListingSearchParams();
        if(locationParameters!=null){
            if(locationParameters.latitudeMin!=null){
                listingSearchParameters.setLatitudeMin(Double.toString(locationParameters.latitudeMin));
            }
            if(locationParameters.latitudeMax!=null){
                listingSearchParameters.setLatitudeMax(Double.toString(locationParameters.latitudeMax));
            }
            if(locationParameters.longitudeMax!=null){
                listingSearchParameters.setLongitudeMax(Double.toString(locationParameters.longitudeMax));
            }
            if(locationParameters.longitudeMin!=null){
                listingSearchParameters.setLongitudeMin(Double.toString(locationParameters.longitudeMin));
            }
        }
        listingSearchRequest.setListingSearchParameters(listingSearchParameters);
        return listingSearchRequest.getAsUrl();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };
}
