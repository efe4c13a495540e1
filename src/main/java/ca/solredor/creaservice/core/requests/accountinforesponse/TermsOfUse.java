/*
 * Carries the user's terms-of-use state: an agreement version as a Long and two dates as Strings.
 * Gson fills these from the JSON keys, ORMLite stores them as columns, and a Parcel copies them in
 * the fixed order version, agreement date, latest policy date.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Terms Of Use informations like the Agreement version and what date it was accepted by the user
 * for the GSON en / de serialisation
 */
@DatabaseTable
public class TermsOfUse implements Parcelable {

    /**
     * TermsOfUse info Section
     */
    @Expose
    @SerializedName("AgreeementVersion")
    @DatabaseField(columnName = "AgreeementVersion")
    public Long AgreeementVersion;

    @Expose
    @SerializedName("Agreement_Date")
    @DatabaseField(columnName = "Agreement_Date")
    public String AgreementDate;

    @Expose
    @SerializedName("Latest_Policy_Date")
    @DatabaseField(columnName = "Latest_Policy_Date")
    public String LatestPolicyDate;


    public static final Parcelable.Creator<TermsOfUse> CREATOR = new Parcelable.Creator<TermsOfUse>() {


        @Override
        public TermsOfUse createFromParcel(Parcel parcel) {
            TermsOfUse termsOfUse = new TermsOfUse();
            // The version is read as a boxed Long, so a missing value stays null. readValue yields
            // a Long here because writeValue tagged the value with its runtime type.
            termsOfUse.AgreeementVersion = (Long) parcel.readValue(Long.class.getClassLoader());
            termsOfUse.AgreementDate = (String) parcel.readValue(String.class.getClassLoader());
            termsOfUse.LatestPolicyDate = (String)parcel.readValue(String.class.getClassLoader());

            return termsOfUse;
        }

        @Override
        public TermsOfUse[] newArray(int i) {
            return new TermsOfUse[i];
        }
    };

    /**
     * TermsOfUse Section default constructor
     */
    public TermsOfUse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {

        // This must stay the first value written, because createFromParcel reads AgreeementVersion
        // first.
        dest.writeValue(AgreeementVersion);
        dest.writeValue(AgreementDate);
        dest.writeValue(LatestPolicyDate);

    }
}
