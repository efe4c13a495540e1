/*
 * Maps a note, with a string id and its text, between JSON through Gson, an ORMLite table and
 * Android parcels. Gson and the parcel carry only id and note, while the table also stores a link
 * to the owning User.
 */
package ca.solredor.creaservice.core.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import ca.solredor.creaservice.core.Database.EventDao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * DaoManager creates the DAO for this table as an EventDao, so database access for Note goes
 * through that class.
 */
@DatabaseTable(daoClass = EventDao.class)
public class Note implements Parcelable {

    /**
     * Primary key of the table, which ORMLite needs for updates and deletes by id.
     */
    @Expose
    @SerializedName("id")
	@DatabaseField(id = true, columnName = "id")
    public String id;

    @Expose
    @SerializedName("note")
    @DatabaseField(columnName = "note")
    public String note;

    /**
     * Not parcelled, so a Note read from a parcel has a null user.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(note);
    }
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {

        @Override
        public Note createFromParcel(Parcel in) {
            Note note = new Note();
            note.id = ((String) in.readValue((String.class.getClassLoader())));
            note.note = ((String) in.readValue((String.class.getClassLoader())));
            return note;
        }

        @Override
        public Note[] newArray(int size) {
            return (new Note[size]);
        }
    };

}
