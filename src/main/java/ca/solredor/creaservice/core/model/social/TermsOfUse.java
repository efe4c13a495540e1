/*
 * Records which version of the terms of use was agreed to, the date of that agreement and the date
 * of the latest policy, stored with ORMLite, read from JSON by Gson and passed as a Parcelable.
 * The version is a Long and the two dates are plain strings that nothing here parses.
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
public class TermsOfUse implements Parcelable {

    @DatabaseField(generatedId = true)
    private int id;


    /**
     * The JSON key and the column name come from the annotation strings, so renaming the Java
     * field alone leaves both unchanged.
     */
    @SerializedName("AgreeementVersion")
    @Expose
    @DatabaseField(columnName = "AgreeementVersion")
    public Long AgreeementVersion;

    @SerializedName("Agreement_Date")
    @Expose
    @DatabaseField(columnName = "Agreement_Date")
    public String AgreementDate;

    @SerializedName("Latest_Policy_Date")
    @Expose
    @DatabaseField(columnName = "Latest_Policy_Date")
    public String LatestPolicyDate;

    public static final Parcelable.Creator<TermsOfUse> CREATOR = new Parcelable.Creator<TermsOfUse>() {
        @Override
        public TermsOfUse createFromParcel(Parcel parcel) {
            TermsOfUse e = new TermsOfUse();
            // writeValue and readValue keep null, so a missing version comes back as null rather
            // than 0.
            e.AgreeementVersion = (Long) parcel.readValue(Long.class.getClassLoader());
            e.AgreementDate = (String)parcel.readValue(String.class.getClassLoader());
            e.LatestPolicyDate = (String)parcel.readValue(String.class.getClassLoader());
            return e;
        }
        @Override
        public TermsOfUse[] newArray(int i) {return new TermsOfUse[i];}
    };

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The same order as createFromParcel reads; id is not parceled.
        parcel.writeValue(this.AgreeementVersion);
        parcel.writeValue(this.AgreementDate);
        parcel.writeValue(this.LatestPolicyDate);
    }

}
