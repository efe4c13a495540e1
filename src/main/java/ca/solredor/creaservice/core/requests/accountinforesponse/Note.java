package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Both fields are Strings written in the order id, note, and createFromParcel reads them back in
 * that order.
 */
@DatabaseTable()
public class Note implements Parcelable {

    @Expose
    @SerializedName("id")
	@DatabaseField(columnName = "id")
    public String id;

    @Expose
    @SerializedName("note")
    @DatabaseField(columnName = "note")
    public String note;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes would not break reading, but the id and note values would
        // change places.
        dest.writeValue(id);
        dest.writeValue(note);
    }
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {

        @Override
        public Note createFromParcel(Parcel in) {
            // This local shares its name with the note field. The field is reached only through
            // note.note.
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
