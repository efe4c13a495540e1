/*
 * Holds four opt-in and opt-out settings as strings and moves them between JSON, an ORMLite table
 * and Android parcels. The strings are kept as sent; nothing here turns them into flags or checks
 * that they agree.
 */
package ca.solredor.creaservice.core.requests.accountinforesponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
* 
* POJO object to de/serialize <em>Account information</em> data to and from JSON using Gson mapping
* 
*/
@DatabaseTable()
public class OptInOut  implements Parcelable
{

    @Expose
    @SerializedName("optInMarketing")
    @DatabaseField(columnName = "optInMarketing")
    public String optInMarketing;

    @Expose
    @SerializedName("optInProduct")
    @DatabaseField(columnName = "optInProduct")
    public String optInProduct;

    @Expose
    @SerializedName("optOutMarketing")
    @DatabaseField(columnName = "optOutMarketing")
    public String optOutMarketing;

    @Expose
    @SerializedName("optOutProduct")
    @DatabaseField(columnName = "optOutProduct")
    public String optOutProduct;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the four strings in declared order; createFromParcel must read the same order. Since
	 * all are strings, a swap would pass unnoticed and move values between fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(optInMarketing);
		dest.writeValue(optInProduct);
		dest.writeValue(optOutMarketing);
		dest.writeValue(optOutProduct);
	}

    public static final Parcelable.Creator<OptInOut> CREATOR = new Creator<OptInOut>() {

		@Override
		public OptInOut createFromParcel(Parcel in) {
			// Each field left null in the writer comes back null here, because writeValue encodes
			// null explicitly.
			OptInOut instance = new OptInOut();
			instance.optInMarketing = ((String) in.readValue((String.class.getClassLoader())));
			instance.optInProduct = ((String) in.readValue((String.class.getClassLoader())));
			instance.optOutMarketing = ((String) in.readValue((String.class.getClassLoader())));
			instance.optOutProduct = ((String) in.readValue((String.class.getClassLoader())));
			return instance;
		}

		@Override
		public OptInOut[] newArray(int size) {
			return (new OptInOut[size]);
		}
	};
}
