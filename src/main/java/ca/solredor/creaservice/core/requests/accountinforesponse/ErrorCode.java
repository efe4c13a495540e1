/*
 * Carries an error's description, numeric id and log id between JSON, an ORMLite table and Android
 * parcels, writing and reading the three fields in the same order.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * POJO object to de/serialize <em>Account information</em> data to and from
 * JSON using Gson mapping
 *
 */
@DatabaseTable()
public class ErrorCode implements Parcelable {

	@Expose
    @SerializedName("Description")
    @DatabaseField(columnName = "Description")
    public String Description;

    /**
     * Long wrapper, so a missing Id stays null. Without id = true, ORMLite treats this Id column
     * as an ordinary column, not a primary key.
     */
    @Expose
    @SerializedName("Id")
    @DatabaseField(columnName = "Id")
    public Long Id;

    @Expose
    @SerializedName("LogId")
    @DatabaseField(columnName = "LogId")
    public String LogId;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is Description, Id, LogId; createFromParcel reads the same order, and its Long cast
     * fails if the two ever drift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(Description);
        dest.writeValue(Id);
        dest.writeValue(LogId);
    }

    public static final Parcelable.Creator<ErrorCode> CREATOR = new Creator<ErrorCode>() {

        @Override
        public ErrorCode createFromParcel(Parcel in) {
            ErrorCode instance = new ErrorCode();
            instance.Description = ((String) in.readValue((String.class.getClassLoader())));
            instance.Id = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.LogId = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        @Override
        public ErrorCode[] newArray(int size) {
            return (new ErrorCode[size]);
        }
    };

}
