/*
 * Holds an account's type and numeric status code, filled by Gson, stored by ORMLite and parcelled
 * as a Parcelable. The Parcel constructor reads AccountType and then Status, in the order
 * writeToParcel writes them.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class AccountStatus implements Parcelable {

    @SerializedName("AccountType")
    @Expose
    @DatabaseField(foreign = true)
    public Object AccountType;
    /**
     * The boxed Long keeps a missing JSON value as null instead of 0, and writeValue/readValue
     * carry that null through the Parcel unchanged.
     */
    @SerializedName("Status")
    @Expose
    @DatabaseField
    public Long Status;

    /**
     * No args constructor for use in serialization
     */
    public AccountStatus() {
    }

    /**
     * The Long class loader is passed only so readValue can resolve the value's type; the result
     * still needs the cast, which yields null when null was written.
     */
    protected AccountStatus(Parcel in) {
        AccountType = in.readValue(Object.class.getClassLoader());
        Status = (Long) in.readValue(Long.class.getClassLoader());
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(AccountType);
        dest.writeValue(Status);
    }
}
