/*
 * Holds five String view and sort settings and moves them through Gson JSON, an ORMLite table
 * whose DAO is EventDao, and Android Parcels, following the same field-order rule between
 * writeToParcel and createFromParcel.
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
public class ResView implements Parcelable {

    public ResView() {
    }

    @Expose
    @SerializedName("HPshow")
    @DatabaseField(columnName = "HPshow")
    public String HPshow;

    @Expose
    @SerializedName("m_sortBy")
    @DatabaseField(columnName = "m_sortBy")
    public String mSortBy;

    @Expose
    @SerializedName("m_viewOn")
    @DatabaseField(columnName = "m_viewOn")
    public String mViewOn;

    @Expose
    @SerializedName("sortBy")
    @DatabaseField(columnName = "sortBy")
    public String sortBy;

    @Expose
    @SerializedName("viewOn")
    @DatabaseField(columnName = "viewOn")
    public String viewOn;


    /**
     * Generated by ORMLite on insert and not sent through the Parcel.
     */
    @DatabaseField(generatedId = true)
    private int id;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here fixes the read order in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.HPshow);
        dest.writeValue(this.mSortBy);
        dest.writeValue(this.mViewOn);
        dest.writeValue(this.sortBy);
        dest.writeValue(this.viewOn);
    }
    public static final Parcelable.Creator<ResView> CREATOR = new Parcelable.Creator<ResView>() {
        @Override
        public ResView createFromParcel(Parcel source) {
            // Fields are read in the same order they were written; reordering either side would
            // swap values between fields.
            ResView s = new ResView();

            s.HPshow = (String) source.readValue(String.class.getClassLoader());
            s.mSortBy = (String) source.readValue(String.class.getClassLoader());
            s.mViewOn = (String) source.readValue(String.class.getClassLoader());
            s.sortBy = (String) source.readValue(String.class.getClassLoader());
            s.viewOn = (String) source.readValue(String.class.getClassLoader());
            return s;
        }

        @Override
        public ResView[] newArray(int size) {
            return new ResView[size];
        }
    };
}
