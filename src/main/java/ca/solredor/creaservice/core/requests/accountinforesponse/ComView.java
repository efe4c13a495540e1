/*
 * Holds five display settings as strings: HPshow, sortBy and viewOn, and their m_-prefixed
 * counterparts. Gson, ORMLite and the Parcel methods all handle these fields in the same order.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ComView implements Parcelable {

    @SerializedName("HPshow")
    @Expose
    @DatabaseField
    public String HPshow;
    /**
     * The Java name drops the underscore, so the JSON key and the ORMLite column are both set
     * explicitly to "m_sortBy". Without columnName, ORMLite would name the column after the field,
     * mSortBy.
     */
    @SerializedName("m_sortBy")
    @Expose
    @DatabaseField(columnName = "m_sortBy")
    public String mSortBy;
    /**
     * This field is named explicitly in the same way, keeping both the key and the column as
     * m_viewOn.
     */
    @SerializedName("m_viewOn")
    @Expose
    @DatabaseField(columnName = "m_viewOn")
    public String mViewOn;
    @SerializedName("sortBy")
    @Expose
    @DatabaseField
    public String sortBy;
    @SerializedName("viewOn")
    @Expose
    @DatabaseField
    public String viewOn;

    /**
     * No args constructor for use in serialization
     */
    public ComView() {
    }

    /**
     * All five fields are Strings, so a misordered read would not throw but would silently swap
     * values, for example mSortBy and sortBy trading contents.
     */
    protected ComView(Parcel in) {
        HPshow = (String) in.readValue(String.class.getClassLoader());
        mSortBy = (String) in.readValue(String.class.getClassLoader());
        mViewOn = (String) in.readValue(String.class.getClassLoader());
        sortBy = (String) in.readValue(String.class.getClassLoader());
        viewOn = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<ComView> CREATOR = new Creator<ComView>() {
        @Override
        public ComView createFromParcel(Parcel in) {
            return new ComView(in);
        }

        @Override
        public ComView[] newArray(int size) {
            return new ComView[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(HPshow);
        dest.writeValue(mSortBy);
        dest.writeValue(mViewOn);
        dest.writeValue(sortBy);
        dest.writeValue(viewOn);
    }
}
