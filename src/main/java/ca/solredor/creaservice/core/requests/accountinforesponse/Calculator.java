/*
 * Holds twelve text inputs for a calculator (amortization, interest rate, down payment, taxes,
 * fees, term and others), kept exactly as they arrive in JSON. Gson fills each field by its
 * serialized key, and ORMLite stores it in a column of the same name. The Parcelable methods let
 * the object cross Android components: writeToParcel and the Parcel constructor walk the fields in
 * the same order, so the two lists must be changed together.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Calculator implements Parcelable {

    /**
     * Every field is a String, so values such as rates and amounts stay unparsed; callers must
     * parse them before doing arithmetic, and null or empty values pass through storage and
     * parcelling as they are.
     */
    @SerializedName("amortization")
    @Expose
    @DatabaseField
    public String amortization;
    @SerializedName("annualIncome")
    @Expose
    @DatabaseField
    public String annualIncome;
    @SerializedName("condoFees")
    @Expose
    @DatabaseField
    public String condoFees;
    @SerializedName("downpayment")
    @Expose
    @DatabaseField
    public String downpayment;
    @SerializedName("frequency")
    @Expose
    @DatabaseField
    public String frequency;
    @SerializedName("heatingCost")
    @Expose
    @DatabaseField
    public String heatingCost;
    @SerializedName("interestRate")
    @Expose
    @DatabaseField
    public String interestRate;
    @SerializedName("monthlyDebt")
    @Expose
    @DatabaseField
    public String monthlyDebt;
    @SerializedName("propertyTax")
    @Expose
    @DatabaseField
    public String propertyTax;
    @SerializedName("rate")
    @Expose
    @DatabaseField
    public String rate;
    @SerializedName("state")
    @Expose
    @DatabaseField
    public String state;
    @SerializedName("term")
    @Expose
    @DatabaseField
    public String term;

    /**
     * No args constructor for use in serialization
     */
    public Calculator() {
    }

    /**
     * Reads must match the write order one for one: if a value were written after condoFees but
     * not read here, downpayment would receive it, each later field would take its predecessor's
     * value, term would get state's, and the last value would stay unread.
     */
    protected Calculator(Parcel in) {
        amortization = (String) in.readValue(String.class.getClassLoader());
        annualIncome = (String) in.readValue(String.class.getClassLoader());
        condoFees = (String) in.readValue(String.class.getClassLoader());
        downpayment = (String) in.readValue(String.class.getClassLoader());
        frequency = (String) in.readValue(String.class.getClassLoader());
        heatingCost = (String) in.readValue(String.class.getClassLoader());
        interestRate = (String) in.readValue(String.class.getClassLoader());
        monthlyDebt = (String) in.readValue(String.class.getClassLoader());
        propertyTax = (String) in.readValue(String.class.getClassLoader());
        rate = (String) in.readValue(String.class.getClassLoader());
        state = (String) in.readValue(String.class.getClassLoader());
        term = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Calculator from a Parcel;
     * newArray lets it build typed arrays of them.
     */
    public static final Creator<Calculator> CREATOR = new Creator<Calculator>() {
        @Override
        public Calculator createFromParcel(Parcel in) {
            return new Calculator(in);
        }

        @Override
        public Calculator[] newArray(int size) {
            return new Calculator[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags each string with its type before the data, so a null field comes back as
     * null rather than as an empty string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(amortization);
        dest.writeValue(annualIncome);
        dest.writeValue(condoFees);
        dest.writeValue(downpayment);
        dest.writeValue(frequency);
        dest.writeValue(heatingCost);
        dest.writeValue(interestRate);
        dest.writeValue(monthlyDebt);
        dest.writeValue(propertyTax);
        dest.writeValue(rate);
        dest.writeValue(state);
        dest.writeValue(term);
    }
}
