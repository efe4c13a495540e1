package ca.solredor.creaservice.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.model.database.Individual;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An e-mail contact of a realtor or an office. The address itself is never sent; ContactId is passed back when e-mailing.
 * Stored as a child row of its Individual or Organization; those references are not parcelled.
 */
@DatabaseTable
public class Email implements Parcelable {
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField
    public String ContactId;
    @DatabaseField(foreign = true)
    public Individual individual;
    @DatabaseField(foreign = true)
    public Organization organization;

    public Email() {
    }

    protected Email(Parcel in) {
        Id = in.readInt();
        ContactId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(ContactId);
    }

    public static final Parcelable.Creator<Email> CREATOR = new Parcelable.Creator<Email>() {
        @Override
        public Email createFromParcel(Parcel in) {
            return new Email(in);
        }

        @Override
        public Email[] newArray(int size) {
            return new Email[size];
        }
    };
}
