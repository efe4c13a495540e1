/*
 * Saved set of calculator inputs, all kept as strings, that Gson reads from JSON, ORMLite stores
 * via EventDao and Android copies through a Parcel. writeToParcel and the CREATOR handle the
 * twelve fields in one fixed order, and the generated id is not part of that stream, so an
 * instance rebuilt from a parcel has id 0.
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
public class Calculator implements Parcelable {
    /**
     * Every input is a String, so values arrive and are stored unparsed; this class gives none of
     * them a numeric type or range.
     */
    @DatabaseField(columnName = "amortization")
    @SerializedName("amortization")
    @Expose
    public String amortization;
    @DatabaseField(columnName = "annualIncome")
    @SerializedName("annualIncome")
    @Expose
    public String annualIncome;
    @DatabaseField(columnName = "condoFees")
    @SerializedName("condoFees")
    @Expose
    public String condoFees;
    @DatabaseField(columnName = "downpayment")
    @SerializedName("downpayment")
    @Expose
    public String downpayment;
    @DatabaseField(columnName = "frequency")
    @SerializedName("frequency")
    @Expose
    public String frequency;
    @DatabaseField(columnName = "heatingCost")
    @SerializedName("heatingCost")
    @Expose
    public String heatingCost;
    @DatabaseField(columnName = "interestRate")
    @SerializedName("interestRate")
    @Expose
    public String interestRate;
    @DatabaseField(columnName = "monthlyDebt")
    @SerializedName("monthlyDebt")
    @Expose
    public String monthlyDebt;
    @DatabaseField(columnName = "propertyTax")
    @SerializedName("propertyTax")
    @Expose
    public String propertyTax;
    @DatabaseField(columnName = "rate")
    @SerializedName("rate")
    @Expose
    public String rate;
    @DatabaseField(columnName = "state")
    @SerializedName("state")
    @Expose
    public String state;
    @DatabaseField(columnName = "term")
    @SerializedName("term")
    @Expose
    public String term;

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Private and set only by ORMLite's generated key; nothing in this class reads or assigns it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * writeValue prefixes each value with a type tag, so a null string comes back as null rather
     * than as empty text.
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

    /**
     * Each readValue returns the next tagged value, so the reads must follow the write order
     * exactly; because all twelve fields are strings, reading condoFees before annualIncome would
     * swap their contents without any error.
     */
    public static final Parcelable.Creator<Calculator> CREATOR = new Parcelable.Creator<Calculator>() {
        @SuppressWarnings({"unchecked"})
        public Calculator createFromParcel(Parcel in) {
            Calculator instance = new Calculator();
            // The loader passed is String's, which is enough since only platform string values are
            // read back.
            instance.amortization = ((String) in.readValue((String.class.getClassLoader())));
            instance.annualIncome = ((String) in.readValue((String.class.getClassLoader())));
            instance.condoFees = ((String) in.readValue((String.class.getClassLoader())));
            instance.downpayment = ((String) in.readValue((String.class.getClassLoader())));
            instance.frequency = ((String) in.readValue((String.class.getClassLoader())));
            instance.heatingCost = ((String) in.readValue((String.class.getClassLoader())));
            instance.interestRate = ((String) in.readValue((String.class.getClassLoader())));
            instance.monthlyDebt = ((String) in.readValue((String.class.getClassLoader())));
            instance.propertyTax = ((String) in.readValue((String.class.getClassLoader())));
            instance.rate = ((String) in.readValue((String.class.getClassLoader())));
            instance.state = ((String) in.readValue((String.class.getClassLoader())));
            instance.term = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        // Supplies typed arrays when Parcel reads arrays of Calculator; every slot starts null.
        public Calculator[] newArray(int size) {
            return (new Calculator[size]);
        }

    };
}
