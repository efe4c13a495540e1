/*
 * An Individual is a contact record that ORMLite stores in a database table and that Android can
 * pass between components as a Parcelable. Scalar fields and foreign links to Organization,
 * Listing and User are stored as columns. Phones, websites, emails and languages are stored in
 * eager foreign collections. The plain lists Phones, Websites, Emails and Languages are separate,
 * unmapped fields. The Parcel constructor reads values in exactly the order writeToParcel writes
 * them, and a one-byte presence flag comes before each list. Listing, user and the foreign
 * collections are not written to a Parcel, so they come back null.
 */
package ca.solredor.creaservice.core.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.model.Email;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.creaservice.core.model.Phone;
import ca.solredor.creaservice.core.model.Website;
import ca.solredor.creaservice.core.model.social.User;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class Individual implements Parcelable {

    @DatabaseField(id = true)
    public String IndividualID;
    @DatabaseField
    public String Name;
    @DatabaseField()
    public String Position;
    @DatabaseField
    public String HasOrganizationListings;
    @DatabaseField
    public boolean HasListings;
    @DatabaseField
    public boolean PermitFreetextEmail;
    @DatabaseField
    public String FirstName;
    @DatabaseField
    public String LastName;
    @DatabaseField
    public String CorporationName;
    @DatabaseField
    public String CorporationDisplayTypeId;
    @DatabaseField
    public String CorporationType;
    @DatabaseField
    public String Photo;
    /**
     * Saving an Individual also inserts this Organization when it has no id yet. Querying an
     * Individual reloads the Organization's fields, whereas Listing below is loaded with only its
     * id set.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Organization Organization;
    @DatabaseField(foreign = true)
    public Listing Listing;
    /**
     * Eager collections are loaded as soon as the Individual is queried, not on first access.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Phone> PhoneCollection;
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Website> WebsiteCollection;
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Email> EmailCollection;
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Language> LanguagesCollection;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;
    /**
     * The column is declared NOT NULL with a database default of true.
     */
    @DatabaseField(canBeNull = false, defaultValue = "true")
    public boolean CccMember;

    /**
     * These unannotated lists are not table columns. They are the only contact lists that survive
     * a Parcel round trip.
     */
    public List<Phone> Phones;
    public List<Website> Websites;
    public List<Email> Emails;
    public List<String> Languages;

    public Individual() {
    }

    /**
     * A flag byte of 0x01 means a list follows, and any other value leaves that list null. For
     * booleans, any nonzero byte reads as true. Reading out of order would shift every later
     * field.
     */
    protected Individual(Parcel in) {
        IndividualID = in.readString();
        Name = in.readString();
        // readValue pairs with writeValue, which records a type tag, so a null Organization also
        // round-trips.
        Organization = (Organization) in.readValue(Organization.class.getClassLoader());
        if (in.readByte() == 0x01) {
            Phones = new ArrayList<Phone>();
            in.readList(Phones, Phone.class.getClassLoader());
        } else {
            Phones = null;
        }
        if (in.readByte() == 0x01) {
            Websites = new ArrayList<Website>();
            in.readList(Websites, Website.class.getClassLoader());
        } else {
            Websites = null;
        }
        if (in.readByte() == 0x01) {
            Emails = new ArrayList<Email>();
            in.readList(Emails, Email.class.getClassLoader());
        } else {
            Emails = null;
        }
        Position = in.readString();
        HasOrganizationListings = in.readString();
        HasListings = in.readByte() != 0x00;
        PermitFreetextEmail = in.readByte() != 0x00;
        FirstName = in.readString();
        LastName = in.readString();
        CorporationName = in.readString();
        CorporationDisplayTypeId = in.readString();
        CorporationType = in.readString();
        Photo = in.readString();
        if (in.readByte() == 0x01) {
            Languages = new ArrayList<String>();
            in.readList(Languages, String.class.getClassLoader());
        } else {
            Languages = null;
        }
        CccMember = in.readByte() == 0x00 ? false : true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(IndividualID);
        dest.writeString(Name);
        dest.writeValue(Organization);
        if (Phones == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Phones);
        }
        if (Websites == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Websites);
        }
        if (Emails == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Emails);
        }
        dest.writeString(Position);
        dest.writeString(HasOrganizationListings);
        dest.writeByte((byte) (HasListings ? 0x01 : 0x00));
        dest.writeByte((byte) (PermitFreetextEmail ? 0x01 : 0x00));
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(CorporationName);
        dest.writeString(CorporationDisplayTypeId);
        dest.writeString(CorporationType);
        dest.writeString(Photo);
        if (Languages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(Languages);
        }
        // CccMember is written last and read last in the constructor. New fields must be added at
        // the same position on both sides.
        dest.writeByte((byte) (CccMember ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        // A value of 0 declares that no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<Individual> CREATOR = new Creator<Individual>() {
        @Override
        public Individual createFromParcel(Parcel in) {
            return new Individual(in);
        }

        @Override
        public Individual[] newArray(int size) {
            return new Individual[size];
        }
    };
}
