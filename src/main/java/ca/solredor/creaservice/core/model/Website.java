package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.model.database.Individual;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A website of a realtor or an office, in the field named like the class. WebsiteTypeId: 1 web, 2 Facebook, 3 LinkedIn, 4 Twitter.
 * Stored as a child row of its Individual or Organization; those references are not parcelled.
 */
@DatabaseTable
public class Website implements Parcelable {
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String Website;
    @DatabaseField
    public int WebsiteTypeId;
    @DatabaseField(foreign = true)
    public Individual individual;
    @DatabaseField(foreign = true)
    public Organization organization;

    public Website() {
    }

    protected Website(Parcel in) {
        Id = in.readInt();
        Website = in.readString();
        WebsiteTypeId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(Website);
        dest.writeInt(WebsiteTypeId);
    }

    public static final Parcelable.Creator<Website> CREATOR = new Parcelable.Creator<Website>() {
        @Override
        public Website createFromParcel(Parcel in) {
            return new Website(in);
        }

        @Override
        public Website[] newArray(int size) {
            return new Website[size];
        }
    };
}
