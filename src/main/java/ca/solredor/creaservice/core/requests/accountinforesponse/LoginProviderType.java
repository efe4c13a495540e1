/*
 * Wraps a single numeric login provider type that is read from JSON, stored in an ORMLite table
 * and passed through parcels as one value.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * POJO object to de/serialize <em>Account information</em> data to and from
 * JSON using Gson mapping
 */
@DatabaseTable()
public class LoginProviderType implements Parcelable {

    /**
     * Long wrapper, so a missing Type stays null; readers must check for null before unboxing.
     */
    @Expose
    @SerializedName("Type")
    @DatabaseField(columnName = "Type")
    public Long Type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, so createFromParcel reads exactly one value back.
        dest.writeValue(Type);
    }

    public static final Parcelable.Creator<LoginProviderType> CREATOR = new Creator<LoginProviderType>() {

        @Override
        public LoginProviderType createFromParcel(Parcel in) {
            LoginProviderType instance = new LoginProviderType();
            instance.Type = ((Long) in.readValue((Long.class.getClassLoader())));
            return instance;
        }

        @Override
        public LoginProviderType[] newArray(int size) {
            return (new LoginProviderType[size]);
        }

    };

}
