/*
 * Carries only an id string, which is read from JSON, stored in an ORMLite table and passed
 * through parcels.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable()
public class Realtor implements Parcelable {

    /**
     * Column named id but without id = true, so ORMLite does not treat it as the primary key.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "id")
    public String id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
    }

    public static final Parcelable.Creator<Realtor> CREATOR = new Parcelable.Creator<Realtor>() {

        @Override
        public Realtor createFromParcel(Parcel in) {
            // Reads the one value that writeToParcel wrote; null survives the round trip.
            Realtor instance = new Realtor();
            instance.id = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        @Override
        public Realtor[] newArray(int size) {
            return (new Realtor[size]);
        }
    };

}
