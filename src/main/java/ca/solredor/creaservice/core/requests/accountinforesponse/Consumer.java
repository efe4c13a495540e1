/*
 * Holds the account information returned for a consumer and moves it three ways: Gson fills the
 * fields from JSON by their serialized names, ORMLite maps them to columns, and the Parcelable
 * methods pass an instance between Android components. Plain values sit in ordinary columns, while
 * nested objects and untyped values are declared as foreign fields. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in one identical order, since a parcel holds
 * values by position and not by name.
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
 * POJO object to de/serialize <em>Account information</em> data to and from
 * JSON using Gson mapping
 *
 */
@DatabaseTable()
public class Consumer implements Parcelable {

    /**
     * Foreign field: the table keeps only the id of the referenced AccountStatus, in a column
     * ORMLite names after the field with an _id suffix. Without foreignAutoRefresh, a queried
     * Consumer gets an AccountStatus holding just that id.
     */
    @Expose
    @SerializedName("Account_Status")
    @DatabaseField(foreign = true)
    public AccountStatus AccountStatus;

    /**
     * <em>Account_Status_Date</em> Account lock start date
     */
    @Expose
    @SerializedName("Account_Status_Date")
    @DatabaseField(columnName = "Account_Status_Date")
    public String AccountStatusDate;

    /**
     * Buyer and Buyer_Com are kept as raw strings exactly as the JSON sends them; nothing here
     * parses or checks their values.
     */
    @Expose
    @SerializedName("Buyer")
    @DatabaseField(columnName = "Buyer")
    public String Buyer;

    @Expose
    @SerializedName("Buyer_Com")
    @DatabaseField(columnName = "Buyer_Com")
    public String BuyerCom;

    /**
     * CREA mail updates to consumer
     * <ul>
     * <li>true</li>
     * <li>false</li>
     * </ul>
     */
    @Expose
    @SerializedName("CREA_mail_updates")
    @DatabaseField(columnName = "CREA_mail_updates")
    public Boolean CREAMailUpdates;

    /**
     * Account: Account Identifier (CRM UID)
     */
    @Expose
    @SerializedName("CRMUID")
    @DatabaseField(columnName = "CRMUID")
    public String CRMUID;

    @Expose
    @SerializedName("Interested")
    @DatabaseField(columnName = "Interested")
    public String Interested;

    @Expose
    @SerializedName("Interested_Com")
    @DatabaseField(columnName = "Interested_Com")
    public String InterestedCom;

    /**
     * Nested object that Gson reads from the LoginProviderType JSON object; like AccountStatus, it
     * is stored by id only and goes into the parcel as a whole object.
     */
    @Expose
    @SerializedName("LoginProviderType")
    @DatabaseField(foreign = true)
    public LoginProviderType LoginProviderType;

    /**
     * Who is the client more related to
     */
    @Expose
    @SerializedName("More_About_You")
    @DatabaseField(columnName = "More_About_You")
    public String MoreAboutYou;

    /**
     * REALTOR mail updates to consumer
     * <ul>
     * <li>true</li>
     * <li>false</li>
     * </ul>
     */
    @Expose
    @SerializedName("REALTOR_mail_updates")
    @DatabaseField(columnName = "REALTOR_mail_updates")
    public Boolean REALTORMailUpdates;

    /**
     * Nested TermsOfUse object, stored by id in the table and written whole into the parcel, as
     * AccountStatus is.
     */
    @Expose
    @SerializedName("TermsOfUse")
    @DatabaseField(foreign = true)
    public TermsOfUse TermsOfUse;

    /**
     * Strings such as UID, created and lastLogin stay null when the JSON omits them, and that null
     * survives both the table and the parcel.
     */
    @Expose
    @SerializedName("UID")
    @DatabaseField(columnName = "UID")
    public String UID;

    /**
     * TODO define type
     */
    @Expose
    @SerializedName("UIDSignature")
    @DatabaseField(foreign = true)
    public Object UIDSignature;

    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds: a map for an object, a
     * list for an array, a string, a double for any number, a boolean, or null.
     */
    @Expose
    @SerializedName("UserToken")
    @DatabaseField(foreign = true)
    public Object UserToken;

    /**
     * created, lastUpdated and lastUpdatedTimestamp are kept as strings; this class does no date
     * parsing.
     */
    @Expose
    @SerializedName("created")
    @DatabaseField(columnName = "created")
    public String created;

    @Expose
    @SerializedName("data")
    @DatabaseField(foreign = true)
    public Object data;

    @Expose
    @SerializedName("email")
    @DatabaseField(foreign = true)
    public Object email;

    /**
     * Custom error message can be attached to any Result object, excepting it
     * shall have a result property. TODO define value expected, e.g. array of
     * translationKey;errorCode
     */
    @Expose
    @SerializedName("errorMsg")
    @DatabaseField(foreign = true)
    public Object errorMsg;

    /**
     * TODO define model type in the back-end
     */
    @Expose
    @SerializedName("identities")
    @DatabaseField(foreign = true)
    public Object identities;

    /**
     * Boolean wrappers rather than primitives, so a missing key leaves null, which callers must
     * tell apart from false before unboxing.
     */
    @Expose
    @SerializedName("isRegistered")
    @DatabaseField(columnName = "isRegistered")
    public Boolean isRegistered;

    @Expose
    @SerializedName("isVerified")
    @DatabaseField(columnName = "isVerified")
    public Boolean isVerified;

    @Expose
    @SerializedName("lastLogin")
    @DatabaseField(columnName = "lastLogin")
    public String lastLogin;

    @Expose
    @SerializedName("lastUpdated")
    @DatabaseField(columnName = "lastUpdated")
    public String lastUpdated;

    @Expose
    @SerializedName("lastUpdatedTimestamp")
    @DatabaseField(columnName = "lastUpdatedTimestamp")
    public String lastUpdatedTimestamp;

    /**
     * TODO define model type in the back-end
     */
    @Expose
    @SerializedName("loginProvider")
    @DatabaseField(foreign = true)
    public Object loginProvider;

    @Expose
    @SerializedName("moreAboutYouCondition")
    @DatabaseField(columnName = "moreAboutYouCondition")
    public Boolean moreAboutYouCondition;

    /**
     * TODO define model type in the back-end
     */
    @Expose
    @SerializedName("profile")
    @DatabaseField(foreign = true)
    public Object profile;

    /**
     * All Result class shall include a result property that is to be one of the
     * following
     * <ul>
     * <li>ok: if no error occurs</li>
     * <li>error: if an error occurs</li>
     * </ul>
     */
    @Expose
    @SerializedName("result")
    @DatabaseField(foreign = true)
    public Object result;

    @Expose
    @SerializedName("revisedTermsCondition")
    @DatabaseField(columnName = "revisedTermsCondition")
    public Boolean revisedTermsCondition;

    @Expose
    @SerializedName("signatureTimestamp")
    @DatabaseField(foreign = true)
    public Object signatureTimestamp;

    /**
     * TODO define model type in the back-end
     */
    @Expose
    @SerializedName("socialProviders")
    @DatabaseField(columnName = "socialProviders")
    public String socialProviders;

    @Expose
    @SerializedName("socialTermsCondition")
    @DatabaseField(columnName = "socialTermsCondition")
    public Boolean socialTermsCondition;

    @Expose
    @SerializedName("unsubscribeLink")
    @DatabaseField(columnName = "unsubscribeLink")
    public String unsubscribeLink;

    /**
     * Foreign link to a User; the table stores only its id, while the parcel carries the whole
     * object through writeValue as the last value.
     */
    @Expose
    @SerializedName("user")
    @DatabaseField(foreign = true)
    public User user;

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 35 fields with writeValue, which tags each value with its type and also encodes
     * null, so every field may be null. The order here is the contract that createFromParcel reads
     * back. Adding, removing or moving a line needs the same change there, or later values land in
     * the wrong fields and the casts fail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(AccountStatus);
        dest.writeValue(AccountStatusDate);
        dest.writeValue(Buyer);
        dest.writeValue(BuyerCom);
        dest.writeValue(CREAMailUpdates);
        dest.writeValue(CRMUID);
        dest.writeValue(Interested);
        dest.writeValue(InterestedCom);
        dest.writeValue(LoginProviderType);
        dest.writeValue(MoreAboutYou);
        dest.writeValue(REALTORMailUpdates);
        dest.writeValue(TermsOfUse);
        dest.writeValue(UID);
        dest.writeValue(UIDSignature);
        dest.writeValue(UserToken);
        dest.writeValue(created);
        dest.writeValue(data);
        dest.writeValue(email);
        dest.writeValue(errorMsg);
        dest.writeValue(identities);
        dest.writeValue(isRegistered);
        dest.writeValue(isVerified);
        dest.writeValue(lastLogin);
        dest.writeValue(lastUpdated);
        dest.writeValue(lastUpdatedTimestamp);
        dest.writeValue(loginProvider);
        dest.writeValue(moreAboutYouCondition);
        dest.writeValue(profile);
        dest.writeValue(result);
        dest.writeValue(revisedTermsCondition);
        dest.writeValue(signatureTimestamp);
        dest.writeValue(socialProviders);
        dest.writeValue(socialTermsCondition);
        dest.writeValue(unsubscribeLink);
        dest.writeValue(user);
    }

    /**
     * Rebuilds a Consumer from a parcel; Android looks this field up by the name CREATOR through
     * reflection, so it must stay public, static and so named.
     */
    public static final Parcelable.Creator<Consumer> CREATOR = new Creator<Consumer>() {

        @Override
        public Consumer createFromParcel(Parcel in) {
            Consumer instance = new Consumer();
            // The class loader passed to readValue is used to find the Parcelable class whose name
            // was written, so each nested type is read with its own loader.
            instance.AccountStatus = (AccountStatus) in.readValue(AccountStatus.class.getClassLoader());
            instance.AccountStatusDate = ((String) in.readValue((String.class.getClassLoader())));
            instance.Buyer = ((String) in.readValue((String.class.getClassLoader())));
            instance.BuyerCom = ((String) in.readValue((String.class.getClassLoader())));
            // Each cast matches the type that writeValue tagged; a null read back stays null for
            // the wrapper types.
            instance.CREAMailUpdates = (Boolean) in.readValue((Boolean.class.getClassLoader()));
            instance.CRMUID = ((String) in.readValue((String.class.getClassLoader())));
            instance.Interested = ((String) in.readValue((String.class.getClassLoader())));
            instance.InterestedCom = ((String) in.readValue((String.class.getClassLoader())));
            instance.LoginProviderType = (LoginProviderType) in.readValue(LoginProviderType.class.getClassLoader());
            instance.MoreAboutYou = ((String) in.readValue((String.class.getClassLoader())));
            instance.REALTORMailUpdates = (Boolean) in.readValue((Boolean.class.getClassLoader()));
            instance.TermsOfUse = (TermsOfUse) in.readValue(TermsOfUse.class.getClassLoader());
            instance.UID = ((String) in.readValue((String.class.getClassLoader())));
            // Untyped fields are read back without a cast, as whatever value type was written.
            instance.UIDSignature = in.readValue((Object.class.getClassLoader()));
            instance.UserToken = in.readValue((Object.class.getClassLoader()));
            instance.created = (String) in.readValue((String.class.getClassLoader()));
            instance.data = in.readValue((Object.class.getClassLoader()));
            instance.email = in.readValue((Object.class.getClassLoader()));
            instance.errorMsg = in.readValue((Object.class.getClassLoader()));
            instance.identities = in.readValue((Object.class.getClassLoader()));
            instance.isRegistered = (Boolean) in.readValue((Boolean.class.getClassLoader()));
            instance.isVerified = (Boolean) in.readValue((Boolean.class.getClassLoader()));
            instance.lastLogin = (String) in.readValue((String.class.getClassLoader()));
            instance.lastUpdated = (String) in.readValue((String.class.getClassLoader()));
            instance.lastUpdatedTimestamp = (String) in.readValue((String.class.getClassLoader()));
            instance.loginProvider = in.readValue((Object.class.getClassLoader()));
            instance.moreAboutYouCondition = (Boolean) in.readValue((Boolean.class.getClassLoader()));
            instance.profile = in.readValue((Object.class.getClassLoader()));
            instance.result = in.readValue((Object.class.getClassLoader()));
            instance.revisedTermsCondition = (Boolean) in.readValue((Boolean.class.getClassLoader()));
            instance.signatureTimestamp = in.readValue((Object.class.getClassLoader()));
            instance.socialProviders = ((String) in.readValue((String.class.getClassLoader())));
            instance.socialTermsCondition = (Boolean) in.readValue((Boolean.class.getClassLoader()));
            instance.unsubscribeLink = (String) in.readValue((String.class.getClassLoader()));
            // Last read, matching the last write of user; reading stops here, so the reads and
            // writes must stay equal in number.
            instance.user = (User) in.readValue((User.class.getClassLoader()));
            return instance;
        }

        // Supplies a typed, all-null array of the requested size when a parcel holds an array of
        // Consumer.
        @Override
        public Consumer[] newArray(int size) {
            return (new Consumer[size]);
        }

    };

}
