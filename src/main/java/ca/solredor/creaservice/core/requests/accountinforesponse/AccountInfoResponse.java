/*
 * Holds an account-info reply in one object that Gson fills from JSON, ORMLite maps to a table
 * row, and Android moves between components as a Parcelable. writeToParcel writes Consumer,
 * ErrorCode and Response in that order. The Parcel constructor, which CREATOR calls, reads them
 * back in the same order.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class AccountInfoResponse implements Parcelable {


    /**
     * Gson reads the JSON key "Consumer" into this field; foreign = true makes ORMLite store a
     * reference to a row of the Consumer table rather than its columns inline.
     */
    @SerializedName("Consumer")
    @Expose
    @DatabaseField(foreign = true)
    public Consumer Consumer;
    @SerializedName("ErrorCode")
    @Expose
    @DatabaseField(foreign = true)
    public ErrorCode ErrorCode;
    @SerializedName("Response")
    @Expose
    @DatabaseField(foreign = true)
    public Object Response;

    /**
     * No args constructor for use in serialization
     */
    public AccountInfoResponse() {
    }

    /**
     * Each readValue takes the next value in the Parcel, so this order must mirror writeToParcel;
     * a swap would hand the ErrorCode value to Consumer and the cast could throw.
     */
    protected AccountInfoResponse(Parcel in) {
        Consumer = (ca.solredor.creaservice.core.requests.accountinforesponse.Consumer) in.readValue(Consumer.class.getClassLoader());
        ErrorCode = (ca.solredor.creaservice.core.requests.accountinforesponse.ErrorCode) in.readValue(ca.solredor.creaservice.core.requests.accountinforesponse.ErrorCode.class.getClassLoader());
        Response = in.readValue(Object.class.getClassLoader());
    }

    public static final Creator<AccountInfoResponse> CREATOR = new Creator<AccountInfoResponse>() {
        @Override
        public AccountInfoResponse createFromParcel(Parcel in) {
            return new AccountInfoResponse(in);
        }

        @Override
        public AccountInfoResponse[] newArray(int size) {
            return new AccountInfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(Consumer);
        dest.writeValue(ErrorCode);
        dest.writeValue(Response);
    }
}
