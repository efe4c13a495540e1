/*
 * Mirrors Realtor in its own ORMLite table so saved realtors can be set aside and brought back:
 * from(Realtor) copies id and user across, and toNormal copies them back into a new Realtor. Both
 * copies share the same User object rather than duplicating it. As in Realtor, only id goes
 * through the parcel and only id decides equality.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(daoClass = EventDao.class)
public class RealtorBackUp implements Parcelable {


    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    public String id;


    /**
     * Kept by from and toNormal but dropped by parcelling, so CREATOR leaves it null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;

    public RealtorBackUp() {
    }

    public static RealtorBackUp from(Realtor realtor) {
        RealtorBackUp temp = new RealtorBackUp();

        temp.user = realtor.user;
        temp.id = realtor.id;

        return temp;
    }



    public static final Parcelable.Creator<RealtorBackUp> CREATOR = new Parcelable.Creator<RealtorBackUp>() {
        @SuppressWarnings({"unchecked"})
        public RealtorBackUp createFromParcel(Parcel in) {
            RealtorBackUp instance = new RealtorBackUp();
            // Single value read, matching the single writeValue in writeToParcel; adding a field
            // means changing both in the same order.
            instance.id = (String) in.readValue((String.class.getClassLoader()));

            return instance;
        }

        public RealtorBackUp[] newArray(int size) {
            return (new RealtorBackUp[size]);
        }

    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RealtorBackUp realtor = (RealtorBackUp) o;
        if (id != null ? !id.equals(realtor.id) : realtor.id != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Because equality is by id, the returned Realtor equals the one this backup was made from.
     */
    public Realtor toNormal() {
        Realtor temp = new Realtor();

        temp.user = user;
        temp.id = id;

        return temp;
    }
}
