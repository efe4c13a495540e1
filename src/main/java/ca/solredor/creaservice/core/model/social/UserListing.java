/*
 * Join row pairing one Listing with one User, each stored in the table by the id of the referenced
 * row. It is parcelled as id, then listing, then user, and the protected Parcel constructor reads
 * them back in that order.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;
import ca.solredor.creaservice.core.model.Listing;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = EventDao.class)
public class UserListing implements Parcelable {

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Only the listing's id is kept in the column; a loaded row has a Listing with just its id
     * filled.
     */
    @DatabaseField(foreign = true)
    public Listing listing;

    @DatabaseField(foreign = true)
    public User user;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public UserListing() {}

    /**
     * The id stays 0 until the row is inserted.
     */
    public UserListing(ca.solredor.creaservice.core.model.Listing listing, ca.solredor.creaservice.core.model.social.User user) {
        this.listing = listing;
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // A null listing or user is written as a null marker and reads back as null.
        dest.writeParcelable(this.listing, 0);
        dest.writeParcelable(this.user, 0);
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected UserListing(Parcel in) {
        this.id = in.readInt();
        this.listing = in.readParcelable(Listing.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserListing> CREATOR = new Parcelable.Creator<UserListing>() {
        @Override
        public UserListing createFromParcel(Parcel source) {
            return new UserListing(source);
        }

        @Override
        public UserListing[] newArray(int size) {
            return new UserListing[size];
        }
    };
}
