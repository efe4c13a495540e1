/*
 * Saved view and sort preferences, all strings, that Gson reads from JSON, ORMLite stores via
 * EventDao and Android copies through a Parcel. sortBy and viewOn each have an m_-prefixed
 * counterpart stored under its own JSON key and column, and HPshow stands alone.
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
public class ComView implements Parcelable {

    @DatabaseField(columnName = "HPshow")
    @SerializedName("HPshow")
    @Expose
    public String HPshow;
    /**
     * The Java name drops the prefix and underscore, but JSON and the column still use m_sortBy,
     * so renaming the field changes neither.
     */
    @DatabaseField(columnName = "m_sortBy")
    @SerializedName("m_sortBy")
    @Expose
    public String mSortBy;
    @DatabaseField(columnName = "m_viewOn")
    @SerializedName("m_viewOn")
    @Expose
    public String mViewOn;
    @DatabaseField(columnName = "sortBy")
    @SerializedName("sortBy")
    @Expose
    public String sortBy;
    @DatabaseField(columnName = "viewOn")
    @SerializedName("viewOn")
    @Expose
    public String viewOn;

    @DatabaseField(generatedId = true)
    private int id;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five strings in declaration order; the CREATOR must read them in exactly that
     * order, and id is not included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(HPshow);
        dest.writeValue(mSortBy);
        dest.writeValue(mViewOn);
        dest.writeValue(sortBy);
        dest.writeValue(viewOn);
    }

    public static final Creator<ComView> CREATOR = new Creator<ComView>() {
        @SuppressWarnings({"unchecked"})
        public ComView createFromParcel(Parcel in) {
            ComView instance = new ComView();
            instance.HPshow = ((String) in.readValue((String.class.getClassLoader())));
            instance.mSortBy = ((String) in.readValue((String.class.getClassLoader())));
            instance.mViewOn = ((String) in.readValue((String.class.getClassLoader())));
            instance.sortBy = ((String) in.readValue((String.class.getClassLoader())));
            instance.viewOn = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public ComView[] newArray(int size) {
            return (new ComView[size]);
        }

    };
}
