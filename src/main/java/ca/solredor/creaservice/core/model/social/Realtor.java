/*
 * Records one saved realtor as a row keyed by the realtor's id and linked to its User through a
 * foreign key. from(Individual) takes only IndividualID, and the Parcelable pair writes and reads
 * just that one value, so user does not survive parcelling. equals and hashCode use id alone, so a
 * set of Realtors holds at most one entry per realtor id.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;
import ca.solredor.creaservice.core.model.database.Individual;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(daoClass = EventDao.class)
public class Realtor implements Parcelable {


    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    public String id;


    /**
     * from leaves this null; on reads, foreignAutoRefresh makes ORMLite load the referenced User.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;

    public Realtor() {
    }

    /**
     * An Individual with a null IndividualID gives a Realtor with a null id, which then equals any
     * other Realtor whose id is null.
     */
    public static Realtor from(Individual individual) {
        Realtor temp = new Realtor();

        temp.id = individual.IndividualID;

        return temp;
    }



    public static final Parcelable.Creator<Realtor> CREATOR = new Parcelable.Creator<Realtor>() {
        @SuppressWarnings({"unchecked"})
        public Realtor createFromParcel(Parcel in) {
            Realtor instance = new Realtor();
            instance.id = (String) in.readValue((String.class.getClassLoader()));

            return instance;
        }

        public Realtor[] newArray(int size) {
            return (new Realtor[size]);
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
        Realtor realtor = (Realtor) o;
        if (id != null ? !id.equals(realtor.id) : realtor.id != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
