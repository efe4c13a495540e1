/*
 * Holds an organization's contact and capability details, stored in an ORMLite table and passed
 * between Android components as a Parcelable. Phones, websites and emails each appear twice. They
 * exist as plain lists that travel in parcels, and as eagerly loaded foreign collections filled
 * from the database. The parcel constructor reads values in the same order writeToParcel writes
 * them, which here follows the field declaration order.
 */
package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class Organization implements Parcelable {
    /**
     * Primary key supplied with the data, not generated by the database.
     */
    @DatabaseField(id = true)
    public String OrganizationID;
    @DatabaseField
    public String Name;
    /**
     * With foreignAutoCreate and foreignAutoRefresh, creating this organization also inserts the
     * address row, and querying the organization loads the address's columns.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Address Address;
    @DatabaseField
    public String Logo;
    /**
     * ORMLite does not fill these three lists. After a query, the phone, website and email rows
     * are in the foreign collections below instead, and only these lists go into the parcel.
     */
    public List<Phone> Phones;
    public List<Website> Websites;
    public List<Email> Emails;
    @DatabaseField
    public String OrganizationType;
    @DatabaseField
    public String Designation;
    @DatabaseField
    public boolean HasEmail;
    @DatabaseField
    public boolean HasListings;
    @DatabaseField
    public boolean HasRealtors;
    @DatabaseField
    public String PermitShowListingLink;
    @DatabaseField
    public String PermitFreetextEmail;

    /**
     * eager = true loads the child rows as soon as the organization is queried. None of the three
     * collections is written to the parcel.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<Phone> PhoneCollection;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<Website> WebsiteCollection;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<Email> EmailCollection ;


    /**
     * Public no-argument constructor, which ORMLite needs to create instances from query results.
     */
    public Organization() {
    }

    /**
     * Mirrors writeToParcel step by step. Each list is preceded by a presence byte: 0x01 means a
     * list follows, and 0x00 restores null.
     */
    protected Organization(Parcel in) {
        OrganizationID = in.readString();
        Name = in.readString();
        Address = (Address) in.readValue(Address.class.getClassLoader());
        Logo = in.readString();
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
        OrganizationType = in.readString();
        Designation = in.readString();
        // Each boolean travels as one byte, and any nonzero value reads back as true.
        HasEmail = in.readByte() != 0x00;
        HasListings = in.readByte() != 0x00;
        HasRealtors = in.readByte() != 0x00;
        PermitShowListingLink = in.readString();
        PermitFreetextEmail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(OrganizationID);
        dest.writeString(Name);
        dest.writeValue(Address);
        dest.writeString(Logo);
        // Writing 0x00 for a null list keeps null distinct from an empty list on the reading side.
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
        dest.writeString(OrganizationType);
        dest.writeString(Designation);
        dest.writeByte((byte) (HasEmail ? 0x01 : 0x00));
        dest.writeByte((byte) (HasListings ? 0x01 : 0x00));
        dest.writeByte((byte) (HasRealtors ? 0x01 : 0x00));
        dest.writeString(PermitShowListingLink);
        dest.writeString(PermitFreetextEmail);
    }

    /**
     * Parcel uses this creator to rebuild an Organization through the protected parcel
     * constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
