/*
 * Holds the user's search-result view settings as five Strings that Gson maps from JSON, ORMLite
 * stores as columns, and a Parcel copies across components. writeToParcel and
 * CREATOR.createFromParcel handle the fields in the same fixed order, HPshow first and viewOn
 * last, and that order is the only layout the parcel carries.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Sub-section of the User section which stores the User search results view parameters
 * for the GSON en / de serialisation
 */
@DatabaseTable
public class ResView implements Parcelable {

    @Expose
    @SerializedName("HPshow")
    @DatabaseField(columnName = "HPshow")
    public String HPshow;

    /**
     * The JSON key and the column are both m_sortBy while the Java field is mSortBy; the
     * annotations decide what Gson and ORMLite use, not the field name.
     */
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

    public static final Parcelable.Creator<ResView> CREATOR = new Parcelable.Creator<ResView>() {

        @Override
        public ResView createFromParcel(Parcel parcel) {
            // Reads must follow writeToParcel's order exactly, because the parcel holds the values
            // without field names.
            ResView Res = new ResView();
            Res.HPshow = (String)parcel.readValue(String.class.getClassLoader());
            Res.mSortBy = (String)parcel.readValue(String.class.getClassLoader());
            Res.mViewOn = (String)parcel.readValue(String.class.getClassLoader());
            Res.sortBy = (String)parcel.readValue(String.class.getClassLoader());
            Res.viewOn = (String)parcel.readValue(String.class.getClassLoader());
            return Res;
        }

        @Override
        public ResView[] newArray(int i) {
            return new ResView[i];
        }
    };

    public ResView() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null setting is written as a null tag and comes back as null.
        dest.writeValue(HPshow);
        dest.writeValue(mSortBy);
        dest.writeValue(mViewOn);
        dest.writeValue(sortBy);
        dest.writeValue(viewOn);

    }
}
