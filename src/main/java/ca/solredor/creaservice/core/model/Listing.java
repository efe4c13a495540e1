/*
 * Holds one real estate listing, stored in an ORMLite table and passed between Android components
 * as a Parcelable. The scalar fields and the Property, Building and Land references are stored in
 * the database. The business, open house, alternate URL and individual fields live only in memory
 * and in parcels. The parcel constructor must read values in exactly the order writeToParcel
 * writes them. The open house helpers filter the OpenHouse list by event type.
 * getActiveLiveStreamOpenHouse combines that filter with getTimeZone, which is derived from the
 * property's coordinates, to find a live virtual event.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.enums.OpenHouseEventType;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.utils.TimeZoneMapper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@DatabaseTable
public class Listing implements Parcelable {
    /**
     * Primary key. equals and hashCode depend only on this value, so two listings with the same Id
     * count as one entry in sets and maps and map to the same database row.
     */
    @DatabaseField(id = true)
    public String Id;
    @DatabaseField
    public String Hashcode;
    @DatabaseField
    public String key;
    @DatabaseField
    public String MlsNumber;
    @DatabaseField
    public String PublicRemarks;
    @DatabaseField
    public Date LastUpdated;
    /**
     * With foreignAutoCreate and foreignAutoRefresh, creating this listing through ORMLite also
     * inserts the referenced row, and querying the listing loads that row's columns. Building and
     * Land work the same way.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Property Property;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Building Building;
    /**
     * Not a database field, so it survives only through the parcel. The same holds for OpenHouse,
     * AlternateURL and Individual.
     */
    public Business Business;
    public ArrayList<OpenHouse> OpenHouse;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Land Land;
    public AlternateURL AlternateURL;
    public ArrayList<Individual> Individual;
    @DatabaseField
    public String UploadedBy;
    @DatabaseField
    public boolean Favorited = false;
    @DatabaseField
    public Date DateFavorited;
    @DatabaseField
    public Date DateViewed;
    @DatabaseField
    public boolean RecentlyViewed = false;
    @DatabaseField
    public String RealtorOfficeName;
    @DatabaseField
    public boolean isDead = false;
    /**
     * duration, distance and stopNumber are neither stored nor written to the parcel, so a listing
     * rebuilt from either comes back with null and 0 here.
     */
    public String duration;
    public String distance;
    public int stopNumber;
    @DatabaseField
    public boolean PropertyTour = false;

    /**
     * ORMLite needs a no-argument constructor to build rows from query results; protected keeps it
     * out of reach of other packages.
     */
    protected Listing() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, which differs from declaration
     * order (Building comes before Individual and Property). Moving one read without moving the
     * matching write shifts every later value.
     */
    protected Listing(Parcel in) {
        Id = in.readString();
        Hashcode = in.readString();
        MlsNumber = in.readString();
        PublicRemarks = in.readString();
        long tmpLastUpdated = in.readLong();
        // -1 is the marker writeToParcel uses for a null date, so a stored time of exactly -1
        // milliseconds would also come back as null.
        LastUpdated = tmpLastUpdated != -1 ? new Date(tmpLastUpdated) : null;
        Building = (Building) in.readValue(Building.class.getClassLoader());
        // A leading 0x01 byte means a list follows. A 0x00 byte restores null rather than an empty
        // list, which keeps null and empty distinct.
        if (in.readByte() == 0x01) {
            Individual = new ArrayList<Individual>();
            in.readList(Individual, Individual.class.getClassLoader());
        } else {
            Individual = null;
        }
        Property = (Property) in.readValue(Property.class.getClassLoader());
        Business = (Business) in.readValue(Business.class.getClassLoader());
        Land = (Land) in.readValue(Land.class.getClassLoader());
        AlternateURL = (AlternateURL) in.readValue(AlternateURL.class.getClassLoader());
        UploadedBy = in.readString();
        key = in.readString();
        if (in.readByte() == 0x01) {
            OpenHouse = new ArrayList<OpenHouse>();
            in.readList(OpenHouse, OpenHouse.class.getClassLoader());
        } else {
            OpenHouse = null;
        }
        Favorited = in.readByte() != 0x00;
        long tmpDateFavorited = in.readLong();
        DateFavorited = tmpDateFavorited != -1 ? new Date(tmpDateFavorited) : null;
        long tmpDateViewed = in.readLong();
        DateViewed = tmpDateViewed != -1 ? new Date(tmpDateViewed) : null;
        RecentlyViewed = in.readByte() != 0x00;
        RealtorOfficeName = in.readString();
        isDead = in.readByte() != 0x00;
        PropertyTour = in.readByte() != 0x00;
    }

    /**
     * Builds a minimal listing with only Id set, flagged dead and favorited. It gets an empty
     * Property so Property is never null here; every other field keeps its default.
     */
    public Listing(String Id) {
        this.isDead = true;
        this.Property = new Property();
        this.Favorited = true;
        this.Id = Id;
    }

    /**
     * Same as the one-argument form, but also records the property type id on the new Property.
     */
    public Listing(String Id, String PropertyTypeId) {
        this.isDead = true;
        this.Property = new Property();
        this.Property.TypeId = PropertyTypeId;
        this.Favorited = true;
        this.Id = Id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Listing listing = (Listing) o;

        return Id.equals(listing.Id);
    }

    @Override
    public int hashCode() {
        return Id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Hashcode);
        dest.writeString(MlsNumber);
        dest.writeString(PublicRemarks);
        // Null dates are written as -1 so the reader can tell them apart from real times.
        dest.writeLong(LastUpdated != null ? LastUpdated.getTime() : -1);
        dest.writeValue(Building);
        // The presence byte written before each list lets the reader restore null instead of an
        // empty list.
        if (Individual == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Individual);
        }
        dest.writeValue(Property);
        dest.writeValue(Business);
        dest.writeValue(Land);
        dest.writeValue(AlternateURL);
        dest.writeString(UploadedBy);
        dest.writeString(key);
        if (OpenHouse == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(OpenHouse);
        }
        dest.writeByte((byte) (Favorited ? 0x01 :0x00));
        dest.writeLong(DateFavorited != null ? DateFavorited.getTime() : -1);
        dest.writeLong(DateViewed != null ? DateViewed.getTime() : -1);
        dest.writeByte((byte) (RecentlyViewed ? 0x01 :0x00));
        dest.writeString(RealtorOfficeName);
        dest.writeByte((byte) (isDead ? 0x01 :0x00));
        dest.writeByte((byte) (PropertyTour ? 0x01 :0x00));
    }

    /**
     * Parcel uses this creator to rebuild a Listing through the protected parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Listing> CREATOR = new Parcelable.Creator<Listing>() {
        @Override
        public Listing createFromParcel(Parcel in) {
            return new Listing(in);
        }

        @Override
        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };

    /**
     * Looks up the zone from the address coordinates, which are stored as strings. Latitude and
     * Longitude must parse as numbers, or parseDouble throws NumberFormatException.
     */
    public TimeZone getTimeZone() {
        if (Property != null && Property.Address != null) {
            return TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneString(
                    Double.parseDouble(Property.Address.Latitude), Double.parseDouble(Property.Address.Longitude)));
        }
        // Return device's timezone if the listing has no address
       return Calendar.getInstance().getTimeZone();
    }

    /**
     * Used to easily retrieve virtual openHouse associated to a listing
     *
     * @return A list containing all the virtualOpenHouse
     * {@link Collections#emptyList} if no virtual openHouse
     * associated with the listing
     */
    public List<OpenHouse> getVirtualOpenHouses() {
        if (OpenHouse != null) {
            return getOpenHousesWithEventType(OpenHouseEventType.VIRTUAL);
        }
        return Collections.emptyList();
    }

    /**
     * Used to easily retrieve regular openHouse associated to a listing
     *
     * @return A list containing all the regular openHouse
     * {@link Collections#emptyList} if no regular openHouse
     * associated with the listing
     */
    public List<OpenHouse> getRegularOpenHouses() {
        if (OpenHouse != null) {
            return getOpenHousesWithEventType(OpenHouseEventType.REGULAR);
        }
        return Collections.emptyList();
    }

    /**
     * Used to easily find the active virtual openHouse for a listing.
     *
     * @return The first active live stream openHouse
     * null if there are no active virtual openHouse
     */
    public OpenHouse getActiveLiveStreamOpenHouse() {
        // The zone is computed once and reused for every candidate. The loop returns the first
        // match in list order, so when several virtual events are active, the earliest in the list
        // wins.
        TimeZone listingTimeZone = getTimeZone();
        for (OpenHouse virtualOpenHouse : getVirtualOpenHouses()) {
            if (virtualOpenHouse.isLiveStreamActive(listingTimeZone)) {
                return virtualOpenHouse;
            }
        }
        return null;
    }

    /**
     * Callers check OpenHouse for null first, because iterating a null list would throw. Enum
     * constants are compared by identity, and a new list is built on each call.
     */
    private ArrayList<OpenHouse> getOpenHousesWithEventType(OpenHouseEventType requestedOpenHouseEventType) {
        ArrayList<OpenHouse> openHouseCollection = new ArrayList<>();
        for (OpenHouse openHouse : OpenHouse) {
            if (requestedOpenHouseEventType == openHouse.EventTypeID) {
                openHouseCollection.add(openHouse);
            }
        }
        return openHouseCollection;
    }


}
