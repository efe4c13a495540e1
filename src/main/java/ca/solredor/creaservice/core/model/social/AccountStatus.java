/*
 * Status record that ORMLite stores through EventDao and Android copies as a Parcelable; the
 * Parcel constructor and writeToParcel must keep the same field order: id, AccountType, Status.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = EventDao.class)
public class AccountStatus implements Parcelable {
    /**
     * Not a DatabaseField, so it is kept only in JSON and parcels, not in the table; writeValue
     * throws for types a Parcel cannot hold.
     */
    @SerializedName("AccountType")
    @Expose
    public Object AccountType;
    @DatabaseField(columnName = "Status")
    @SerializedName("Status")
    @Expose
    public long Status;

    public AccountStatus() {
    }

    protected AccountStatus(Parcel in) {
        id = in.readInt();
        AccountType = in.readValue(Object.class.getClassLoader());
        Status = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * ORMLite fills this key on insert, and it is the first value parcelled.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeValue(AccountType);
        dest.writeLong(Status);
    }

    public static final Creator<AccountStatus> CREATOR = new Creator<AccountStatus>() {
        @Override
        public AccountStatus createFromParcel(Parcel in) {
            return new AccountStatus(in);
        }

        @Override
        public AccountStatus[] newArray(int size) {
            return new AccountStatus[size];
        }
    };
}
