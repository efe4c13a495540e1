/*
 * Models one app account, guest or signed in, as an object that ORMLite stores, Gson reads from
 * JSON and Android passes between components as a Parcel; a nested User holds favourites, notes,
 * searches, realtors, listings and settings. A static cached instance is loaded from the database
 * on first use, and callers change its user collections, then call save (background thread) or
 * saveAndWait and one of the sync methods. The sync methods send the changed data to the server
 * through request objects and report each result as a SyncEvent on the default EventBus. Detail
 * loaders fetch listing or realtor records for stored ids, one request at a time or page by page,
 * and pass them to an OnGotDetailListener or fill PhotoUrlCache. Recently viewed and property tour
 * listings share user.Listings and differ only by flags, and the merged list is kept at thirty
 * entries at most.
 */
package ca.solredor.creaservice.core.model.social;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import ca.solredor.creaservice.core.Constants;
import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.DatabaseHelper;
import ca.solredor.creaservice.core.Database.DatabaseUtils;
import ca.solredor.creaservice.core.Database.EventDao;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Photo;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.requests.IdsSetAccountInfoRequest;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.requests.RealtorSearchByIdRequest;
import ca.solredor.creaservice.core.requests.SetAccountInfoRequest;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.creaservice.core.responses.SyncResponse;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;
import ca.solredor.creaservice.core.utils.PhotoUrlCache;
import ca.solredor.creaservice.core.utils.RequestSerialQueue;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

@DatabaseTable(daoClass = EventDao.class)
public class Consumer extends SyncModel implements Parcelable {

    /**
     * A new instance starts with this value as its primary key. isGuest compares gigyaUID against
     * it, so an account whose key still equals this string counts as a guest.
     */
    public static final String KEY_GUEST = "CREA_GUEST";
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side but not the other shifts every later value, so casts fail or
     * fields get the wrong data. isCurrent is neither written nor read. gigyaUID is written and
     * read last, so a restored instance keeps its signed-in identity.
     */
    public static final Creator<Consumer> CREATOR = new Creator<Consumer>() {
        @Override
        public Consumer createFromParcel(Parcel in) {
            // The no-argument constructor leaves gigyaUID at KEY_GUEST until the final read
            // replaces it with the parcelled value.
            Consumer instance = new Consumer();
            instance.AccountStatus = (AccountStatus) in.readValue(AccountStatus.class.getClassLoader());
            instance.AccountStatusDate = (String) in.readValue(String.class.getClassLoader());
            instance.Buyer = (String) in.readValue(String.class.getClassLoader());
            instance.BuyerCom = (String) in.readValue(String.class.getClassLoader());
            instance.CREAMailUpdates = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.CRMUID = (String) in.readValue(String.class.getClassLoader());
            instance.Interested = (String) in.readValue(String.class.getClassLoader());
            instance.InterestedCom = (String) in.readValue(String.class.getClassLoader());
            instance.LoginProviderType = (LoginProviderType) in.readValue(LoginProviderType.class.getClassLoader());
            instance.MoreAboutYou = (String) in.readValue(String.class.getClassLoader());
            instance.REALTORMailUpdates = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.TermsOfUse = (TermsOfUse) in.readValue(TermsOfUse.class.getClassLoader());
            instance.UID = (String) in.readValue(String.class.getClassLoader());
            instance.UIDSignature = (String) in.readValue(String.class.getClassLoader());
            instance.UserToken = (String) in.readValue(String.class.getClassLoader());
            instance.created = (String) in.readValue(String.class.getClassLoader());
            // data and profile are declared as Object, so readValue rebuilds whatever runtime type
            // writeValue recorded for them.
            instance.data = in.readValue(Object.class.getClassLoader());
            instance.email = (String) in.readValue(String.class.getClassLoader());
            instance.errorMsg = (String) in.readValue(String.class.getClassLoader());
            instance.isRegistered = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.isVerified = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.lastLogin = (String) in.readValue(String.class.getClassLoader());
            instance.lastUpdated = (String) in.readValue(String.class.getClassLoader());
            instance.lastUpdatedTimestamp = (String) in.readValue(String.class.getClassLoader());
            instance.loginProvider = (String) in.readValue(String.class.getClassLoader());
            // moreAboutYouCondition, and socialTermsCondition further down, are primitive
            // booleans, so the Boolean read here is unboxed. It cannot be null, because
            // writeToParcel boxed a primitive value.
            instance.moreAboutYouCondition = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.profile = in.readValue(Object.class.getClassLoader());
            instance.revisedTermsCondition = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.signatureTimestamp = (Long) in.readValue(Long.class.getClassLoader());
            instance.socialProviders = (String) in.readValue(String.class.getClassLoader());
            instance.socialTermsCondition = (Boolean) in.readValue(Boolean.class.getClassLoader());
            instance.unsubscribeLink = (String) in.readValue(String.class.getClassLoader());
            // user is rebuilt by readValue like the other values, so User must be a type Parcel
            // can restore, such as a Parcelable or Serializable class.
            instance.user = (User) in.readValue(User.class.getClassLoader());
            instance.gigyaUID = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public Consumer[] newArray(int size) {
            return new Consumer[size];
        }
    };
    /**
     * Process-wide cache behind getCurrent. It is kept until updateInstance replaces it, so every
     * caller that goes through getCurrent shares one object and sees each other's unsaved changes.
     */
    private static Consumer instance;
    /**
     * Primary key of the table. A fresh object defaults to the guest key, so it stays a guest
     * until a real id is assigned.
     */
    @DatabaseField(columnName = "Gigya_UID", id = true)
    public String gigyaUID = KEY_GUEST;
    /**
     * No method in this class reads or sets this flag. It travels only through the database column
     * named current.
     */
    @DatabaseField(columnName = "current")
    public boolean isCurrent;
    @Expose
    @SerializedName("errorMsg")
    @DatabaseField(columnName = "errorMsg")
    public String errorMsg;
    @Expose
    @SerializedName("profile")
    public Object profile;
    @Expose
    @SerializedName("data")
    public Object data;
    /**
     * Foreign field: the consumer row stores only a reference to the TermsOfUse row. Without
     * auto-refresh, a queried consumer gets an object that holds just that id until it is
     * refreshed.
     */
    @Expose
    @SerializedName("TermsOfUse")
    @DatabaseField(foreign = true)
    public TermsOfUse TermsOfUse;
    @Expose
    @SerializedName("email")
    @DatabaseField(columnName = "email")
    public String email;
    @Expose
    @SerializedName("UID")
    @DatabaseField(columnName = "UID")
    public String UID;
    @Expose
    @SerializedName("CRMUID")
    @DatabaseField(columnName = "CRMUID")
    public String CRMUID;
    @Expose
    @SerializedName("UserToken")
    @DatabaseField(columnName = "UserToken")
    public String UserToken;
    /**
     * Stored as a foreign reference in the same way as TermsOfUse, without auto-refresh.
     */
    @Expose
    @SerializedName("LoginProviderType")
    @DatabaseField(foreign = true)
    public LoginProviderType LoginProviderType;
    @Expose
    @SerializedName("More_About_You")
    @DatabaseField(columnName = "More_About_You")
    public String MoreAboutYou;
    /**
     * Also a foreign reference without auto-refresh, so only its id is filled after a query.
     */
    @Expose
    @SerializedName("Account_Status")
    @DatabaseField(foreign = true)
    public AccountStatus AccountStatus;
    @Expose
    @SerializedName("Account_Status_Date")
    @DatabaseField(columnName = "Account_Status_Date")
    public String AccountStatusDate;
    /**
     * This is a boxed Boolean and may be null. syncCommunicationData sends null as false.
     */
    @Expose
    @SerializedName("REALTOR_mail_updates")
    @DatabaseField(columnName = "REALTOR_mail_updates")
    public Boolean REALTORMailUpdates;
    @Expose
    @SerializedName("CREA_mail_updates")
    @DatabaseField(columnName = "CREA_mail_updates")
    public Boolean CREAMailUpdates;
    @Expose
    @SerializedName("Buyer")
    @DatabaseField(columnName = "Buyer")
    public String Buyer;
    @Expose
    @SerializedName("Interested")
    @DatabaseField(columnName = "Interested")
    public String Interested;
    @Expose
    @SerializedName("Buyer_Com")
    @DatabaseField(columnName = "Buyer_Com")
    public String BuyerCom;
    @Expose
    @SerializedName("Interested_Com")
    @DatabaseField(columnName = "Interested_Com")
    public String InterestedCom;

    @Expose
    @SerializedName("UIDSignature")
    @DatabaseField(columnName = "UIDSignature")
    public String UIDSignature;

    /**
     * ORMLite creates the user row together with the consumer when needed and refreshes it
     * whenever the consumer is queried, so user's own fields are filled after a load, not only its
     * id. Most methods below use user without a null check, so it must be set before they run.
     */
    @Expose
    @SerializedName("user")
    @DatabaseField(
            foreign = true,
            foreignAutoCreate = true,
            foreignAutoRefresh = true
    )
    public User user;

    @Expose
    @SerializedName("loginProvider")
    @DatabaseField(columnName = "loginProvider")
    public String loginProvider;

    @Expose
    @SerializedName("lastLogin")
    @DatabaseField(columnName = "lastLogin")
    public String lastLogin;

    @Expose
    @SerializedName("lastUpdatedTimestamp")
    @DatabaseField(columnName = "lastUpdatedTimestamp")
    public String lastUpdatedTimestamp;

    @Expose
    @SerializedName("isVerified")
    @DatabaseField(columnName = "isVerified")
    public Boolean isVerified;

    @Expose
    @SerializedName("isRegistered")
    @DatabaseField(columnName = "isRegistered")
    public Boolean isRegistered;

    @Expose
    @SerializedName("revisedTermsCondition")
    @DatabaseField(columnName = "revisedTermsCondition")
    public Boolean revisedTermsCondition;

    @Expose
    @SerializedName("lastUpdated")
    @DatabaseField(columnName = "lastUpdated")
    public String lastUpdated;

    @Expose
    @SerializedName("signatureTimestamp")
    @DatabaseField(columnName = "signatureTimestamp")
    public Long signatureTimestamp;

    @Expose
    @SerializedName("created")
    @DatabaseField(columnName = "created")
    public String created;

    /**
     * Primitive, so it stays false when the JSON omits it, unlike the boxed Boolean flags above,
     * which stay null.
     */
    @Expose
    @SerializedName("moreAboutYouCondition")
    @DatabaseField(columnName = "moreAboutYouCondition")
    public boolean moreAboutYouCondition;

    @Expose
    @SerializedName("socialTermsCondition")
    @DatabaseField(columnName = "socialTermsCondition")
    public boolean socialTermsCondition;

    @Expose
    @SerializedName("unsubscribeLink")
    @DatabaseField(columnName = "unsubscribeLink")
    public String unsubscribeLink;

    @Expose
    @SerializedName("socialProviders")
    @DatabaseField(columnName = "socialProviders")
    public String socialProviders;

    /**
     * Lazy accessor for the shared instance. The first call loads the current consumer through
     * DatabaseUtils, and later calls return the same object without reading the database, even if
     * the row has changed since. Call updateInstance to reload. If the load returns null, the next
     * call tries again.
     */
    public static Consumer getCurrent(Context context) {
        if (instance == null) {
            instance = DatabaseUtils.getCurrentConsumer(context);
        }

        return instance;
    }

    /**
     * Reloads the current consumer from the database and replaces the cache. Later getCurrent
     * calls see the reloaded object, and unsaved changes made on the old object do not carry over
     * to it.
     */
    public static void updateInstance(Context context) {
        updateInstance(DatabaseUtils.getCurrentConsumer(context));
    }

    /**
     * Replaces the cache directly. Passing null makes the next getCurrent load from the database
     * again.
     */
    public static void updateInstance(Consumer consumer) {
        instance = consumer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A consumer is a guest exactly when its primary key still equals KEY_GUEST. The storage-state
     * checks below use this to choose between guest limits and signed-in limits.
     */
    public boolean isGuest() {
        return gigyaUID.equals(KEY_GUEST);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value goes through writeValue, which records its type so that createFromParcel can
        // read it back with readValue. Object fields must hold types writeValue supports, such as
        // Parcelable or Serializable, or the write throws at runtime. The flags argument is not
        // used.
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
        dest.writeValue(isRegistered);
        dest.writeValue(isVerified);
        dest.writeValue(lastLogin);
        dest.writeValue(lastUpdated);
        dest.writeValue(lastUpdatedTimestamp);
        dest.writeValue(loginProvider);
        dest.writeValue(moreAboutYouCondition);
        dest.writeValue(profile);
        dest.writeValue(revisedTermsCondition);
        dest.writeValue(signatureTimestamp);
        dest.writeValue(socialProviders);
        dest.writeValue(socialTermsCondition);
        dest.writeValue(unsubscribeLink);
        dest.writeValue(user);
        dest.writeValue(gigyaUID);
    }

    /**
     * @param listingId listing identifier
     * @return specific note object (if found)
     */
    public Note getNoteForListingId(String listingId) {
        // Notes are matched against the listing id, and the first match is returned. The result is
        // null when user has no notes or none matches. Each note.id must be non-null, because it
        // is the receiver of equals.
        if (user.Notes != null) {
            for (Note note : user.Notes) {
                if (note.id.equals(listingId)) {
                    return note;
                }
            }
        }

        return null;
    }

    /**
     * @param listingIds listing identifiers
     * @return notes belonging to the given listings
     */
    public List<Note> getNotesForListingIds(String... listingIds) {
        // Collects every note whose id equals one of the given listing ids, in the order of the
        // arguments. A repeated id adds its note again, and a null or empty argument list gives an
        // empty list. Unlike getNoteForListingId, this method needs user.Notes to be non-null.
        List<Note> notes = new ArrayList<>();

        if (listingIds != null && listingIds.length > 0) {
            for (int i = 0; i < listingIds.length; i++) {
                String listingId = listingIds[i];
                for (Note note : user.Notes) {
                    if (note.id.equals(listingId)) {
                        notes.add(note);
                    }
                }
            }
        }

        return notes;
    }

    /**
     * syncs profile data (name, email, phone, address, etc)
     *
     * @param context activity context
     */
    public void syncProfileData(Context context) {
        // create profile sync parameter object
        IdsSetAccountInfoRequest request = new IdsSetAccountInfoRequest();
        // The profile payload copies the personal fields from user. The data payload below takes
        // Buyer, BuyerCom and Interested from this consumer but takes the display name from user.
        ProfileSyncModel profileSyncModel = new ProfileSyncModel();
        profileSyncModel.firstName = user.firstName;
        profileSyncModel.lastName = user.lastName;
        profileSyncModel.email = user.email;
        profileSyncModel.zip = user.zip;
        profileSyncModel.city = user.city;
        profileSyncModel.gender = user.gender;
        profileSyncModel.birthYear = user.birthYear;
        profileSyncModel.relationshipStatus = user.relationshipStatus;
        profileSyncModel.country = user.country;
        profileSyncModel.state = user.state;
        // Each stored phone becomes a type/number pair in the payload. user.phones must be
        // non-null for this loop.
        for (Phone phone : user.phones) {
            profileSyncModel.phones.add(new ProfileSyncModel.SyncPhoneModel(phone.type, phone.number));
        }
        DataSyncModel dataSyncModel = new DataSyncModel();
        dataSyncModel.buyer = Buyer;
        dataSyncModel.buyerCom = BuyerCom;
        dataSyncModel.displayName = user.DisplayName;
        dataSyncModel.interested = Interested;
        // Both payloads go out in one request keyed by gigyaUID. On a response, processSyncResp
        // posts a SyncEvent tagged with both keywords, so subscribers can tell this sync apart
        // from the others.
        request.changeProfileInfoParams(gigyaUID, profileSyncModel, dataSyncModel);
        request.request(null, new APIResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        processSyncResp(response, "profile", "data");
                    }
                }, new APIResponseErrorListener() {

                    @Override
                    public void onError(boolean isGlobal, String message, int code, String description) {
                        // Transport errors never reach processSyncResp. Instead a SyncEvent with
                        // status -1 and the error message is posted here, so subscribers get one
                        // event per call whether the request succeeds or fails.
                        Log.i(getClass().getSimpleName(), "sync errorMsg:" + message + ", errorCode:" + code);
                        EventBus.getDefault().post(new SyncEvent(this, -1, message, "profile", "data"));
                    }
                }, null
        );
    }

    /**
     * syncs communication data (REALTOR news letter prefs, CREA news letter prefs, language, etc)
     *
     * @param context activity context
     */
    public void syncCommunicationData(final Context context) {
        // create profile sync parameter object
        CommunicationDataSyncModel model = new CommunicationDataSyncModel();
        // The model's fields are primitive, so a null preference flag is sent as false rather than
        // omitted.
        model.comLang = user.CommLang;
        model.creaMailUpdates = CREAMailUpdates != null && CREAMailUpdates;
        model.realtorMailUpdates = REALTORMailUpdates != null && REALTORMailUpdates;
        model.includeNotes = user.NotesInclude != null && user.NotesInclude;
        model.optInOut = new CommunicationDataSyncModel.OptInOut();
        // All four opt-in and opt-out fields get the same current local time. It is formatted as
        // year-month-day, a literal T, then hours, minutes and seconds with no zone, using the
        // locale from CreaServiceUtils.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", CreaServiceUtils.getLocale());
        String dateText = format.format(Calendar.getInstance().getTime());
        model.optInOut.optInMarketing = dateText;
        model.optInOut.optOutMarketing = dateText;
        model.optInOut.optInProduct = dateText;
        model.optInOut.optOutProduct = dateText;
        IdsSetAccountInfoRequest request = new IdsSetAccountInfoRequest();
        // null is passed as the profile payload, so only this communication model carries values.
        // On a response, the event is tagged with the data keyword alone.
        request.changeProfileInfoParams(gigyaUID, null, model);
        request.request(null, new APIResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        processSyncResp(response, "data");
                    }
                }, new APIResponseErrorListener() {

                    @Override
                    public void onError(boolean isGlobal, String message, int code, String description) {
                        Log.i(getClass().getSimpleName(), "sync errorMsg:" + message + ", errorCode:" + code);
                        EventBus.getDefault().post(new SyncEvent(this, -1, message, "data"));
                    }
                }, null
        );
    }

    /**
     * syncs the given data fields
     *
     * @param context       current context
     * @param field         field to be synced
     * @param customObjects object to be insert or update in data field for provided fields
     */
    public void syncField(Context context, Map<String, Object> customObjects, final String... field) {
        // create sync parameter object
        Map<String, Object> profileMap = new HashMap<>();

        // For each requested name, the field whose @SerializedName value equals that name is
        // copied into the map under the same name. Names with no matching field are skipped.
        // Example: syncField(ctx, null, "Buyer") finds the Buyer field and sends a map with the
        // Buyer key and its current value.
        for (String fieldName : field) {

            //find value with SerializedName
            Set<Field> fieldList = new HashSet<Field>();
            // Walks this class and every superclass, so serialized fields declared in SyncModel or
            // higher up also match. The set of fields is rebuilt for each requested name.
            for (Class c = this.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    //search SerializedName annotation
                    if (f.isAnnotationPresent(SerializedName.class)) {
                        fieldList.add(f);
                    }
                }
            }

            for (Field f : fieldList) {
                if (f.getAnnotation(SerializedName.class).value().equals(fieldName)) {
                    try {
                        // Field.get reads the public fields directly. A reflection failure is
                        // printed, and that field is left out of the map instead of stopping the
                        // sync.
                        profileMap.put(f.getAnnotation(SerializedName.class).value(), f.get(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Custom entries are added last, so a key that also matched a field takes the custom
        // value.
        if (customObjects != null) {
            profileMap.putAll(customObjects);
        }


        // Logs each key and value before sending. Null values are logged as the text null, because
        // toString cannot be called on them.
        Log.d("Consumer", "data");
        for (Map.Entry<String, Object> entry : profileMap.entrySet()) {
            Log.d("key", entry.getKey());
            Log.d("value", entry.getValue() == null ? "null" : entry.getValue().toString());
        }

        IdsSetAccountInfoRequest request = new IdsSetAccountInfoRequest();
        request.changeProfileInfoParams(gigyaUID, null, profileMap);
        request.request(null, new APIResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // On a response, the requested field names become the SyncEvent keywords.
                        // The error listener below tags its event with data alone.
                        processSyncResp(response, field);
                    }
                }, new APIResponseErrorListener() {

                    @Override
                    public void onError(boolean isGlobal, String message, int code, String description) {
                        Log.i(getClass().getSimpleName(), "sync errorMsg:" + message + ", errorCode:" + code);
                        EventBus.getDefault().post(new SyncEvent(this, -1, message, "data"));
                    }
                }, null
        );
    }

    /**
     * process sync response data
     *
     * @param response  sync response object serialized as a JSON string
     * @param keywords  keywords
     * @return true if success, false if fail
     */
    private boolean processSyncResp(String response, String... keywords) {
        // A sync succeeds only when the response parses and has an errorCode whose id is 200. A
        // null response, a missing errorCode or any other id posts a status -1 SyncEvent with the
        // server's description, or with "Invalid sync response" when there is none. A parse
        // exception also posts -1, with the exception message. On success the event has status 0
        // and an empty message. The keywords pass through unchanged so subscribers can match each
        // event to its sync.
        Logger.json(response);
        JsonParser parser = new JsonParser(SyncResponse.class);
        String errorMsg = "";
        try {
            SyncResponse syncResponse = (SyncResponse) parser.parse(response);

            if (syncResponse == null || syncResponse.errorCode == null || syncResponse.errorCode.id != 200) {

                String description = (syncResponse != null && syncResponse.errorCode != null)
                        ? syncResponse.errorCode.description : "Invalid sync response";
                // On this path the event's source is the parsed response, which may be null,
                // rather than this consumer.
                EventBus.getDefault().post(new SyncEvent(syncResponse, -1, description, keywords));
                return false;
            } else {
                EventBus.getDefault().post(new SyncEvent(Consumer.this, 0, errorMsg, keywords));
                return true;
            }

        } catch (Exception e) {
            errorMsg = e.getMessage();
            EventBus.getDefault().post(new SyncEvent(Consumer.this, -1, errorMsg, keywords));
            return false;
        }
    }

    /**
     * syncs favourites object
     *
     * @param context activity context
     */
    public void syncFavouritesData(Context context) {
        // Hands the JSON key and the current list to the sync method inherited from SyncModel. The
        // list is sent as it stands, so callers change user.Favourites before calling. The simple
        // sync methods below follow the same pattern with their own keys.
        sync(context, "Favourites", this.user.Favourites);
    }

    /**
     * syncs realtor subscription object
     *
     * @param context activity context
     */
    public void syncRealtorsData(Context context) {
        sync(context, "Realtors", this.user.Realtors);
    }

    /**
     * syncs search object
     *
     * @param context activity context
     */
    public void syncSearches(Context context) {
        sync(context, "Searches", this.user.Searches);
    }

    /**
     * syncs note object
     *
     * @param context activity context
     */
    public void syncNotes(Context context) {
        sync(context, "Notes", this.user.Notes);
    }

    /**
     * syncs note and favourites objects
     *
     * @param context activity context
     */
    public void syncNotesAndFavs(Context context) {
        // Notes and favourites go out together as key/value pairs in one call. The account id
        // comes from CreaLoginManager rather than from this object's gigyaUID.
        final Pair<String, Object> notes = new Pair<String, Object>("Notes", this.user.Notes);
        final Pair<String, Object> favourites = new Pair<String, Object>("Favourites", this.user.Favourites);
        Pair<String, Object>[] data = new Pair[2];
        data[0] = notes;
        data[1] = favourites;
        sync(context, CreaLoginManager.getInstance(context).getGigyaUID(), data);
    }

    /**
     * syncs calculator object
     *
     * @param context activity context
     */
    public void syncCalculator(Context context) {
        sync(context, "Calculator", this.user.Calculator);
    }

    /**
     * syncs view settings objects
     *
     * @param context activity context
     */
    public void syncViewSettings(Context context, boolean isCom) {

        // isCom selects either the commercial or the residential view settings and their key. Each
        // call syncs only one of the two.
        if (isCom) {
            sync(context, "Com_View", this.user.ComView);
        } else {
            sync(context, "Res_View", this.user.ResView);
        }
    }

    /**
     * syncs search settings objects
     *
     * @param context activity context
     */
    public void syncSearchSettings(Context context, boolean isCom) {

        // Same split for the search settings: Com_Search when isCom is true, otherwise Res_Search.
        if (isCom) {
            sync(context, "Com_Search", this.user.ComSearch);
        } else {
            sync(context, "Res_Search", this.user.ResSearch);
        }
    }

    /**
     * syncs terms of use object
     *
     * @param context activity context
     */
    public void syncTermsOfUse(Context context) {
        // TermsOfUse belongs to this consumer rather than to user, unlike the other synced
        // objects.
        sync(context, "TermsOfUse", this.TermsOfUse);
    }

    /**
     * syncs email object
     *
     * @param context activity context
     */
    public void syncEmail(final Context context, final String oldEmail, final String email) {
        // Unlike the data syncs, this uses SetAccountInfoRequest with both the old and the new
        // address. user.email changes only after processSyncResp reports success, and is then
        // saved on a background thread. On any failure the local address stays as it was, and the
        // event carries the email keyword.
        SetAccountInfoRequest request = new SetAccountInfoRequest();
        request.changeEmailParams(this.gigyaUID, oldEmail, email);
        request.request(null, new APIResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (processSyncResp(response, "email")) {
                            Consumer.this.user.email = email;
                            Consumer.this.save(context);
                        }
                    }
                }, new APIResponseErrorListener() {

                    @Override
                    public void onError(boolean isGlobal, String message, int code, String description) {
                        Log.i(getClass().getSimpleName(), "sync errorMsg:" + message + ", errorCode:" + code);
                        EventBus.getDefault().post(new SyncEvent(this, -1, message, "email"));
                    }
                }, null
        );
    }

    /**
     * syncs favourites object
     *
     * @param context activity context
     */
    public void syncFavouritesData(Context context, String gigyaUID) {
        // These overloads sync with an explicit account id instead. mergeModels uses them to push
        // merged data to the account given to it.
        sync(context, gigyaUID, "Favourites", this.user.Favourites);
    }

    /**
     * syncs realtor subscription object
     *
     * @param context activity context
     */
    public void syncRealtorsData(Context context, String gigyaUID) {
        sync(context, gigyaUID, "Realtors", this.user.Realtors);
    }

    /**
     * syncs search object
     *
     * @param context activity context
     */
    public void syncSearches(Context context, String gigyaUID) {
        sync(context, gigyaUID, "Searches", this.user.Searches);
    }

    /**
     * syncs note object
     *
     * @param context activity context
     */
    public void syncNotes(Context context, String gigyaUID) {
        sync(context, gigyaUID, "Notes", this.user.Notes);
    }

    /**
     * syncs calculator object
     *
     * @param context activity context
     */
    public void syncCalculator(Context context, String gigyaUID) {
        sync(context, gigyaUID, "Calculator", this.user.Calculator);
    }

    /**
     * syncs view settings objects
     *
     * @param context activity context
     */
    public void syncViewSettings(Context context, boolean isCom, String gigyaUID) {

        if (isCom) {
            sync(context, gigyaUID, "Com_View", this.user.ComView);
        } else {
            sync(context, gigyaUID, "Res_View", this.user.ResView);
        }
    }

    /**
     * syncs search settings objects
     *
     * @param context activity context
     */
    public void syncSearchSettings(Context context, boolean isCom, String gigyaUID) {

        if (isCom) {
            sync(context, gigyaUID, "Com_Search", this.user.ComSearch);
        } else {
            sync(context, gigyaUID, "Res_Search", this.user.ResSearch);
        }
    }

    /**
     * merges the given consumer's data into this consumer
     *
     * @param newConsumer new Consumer instance
     * @param gigyaUID    user's gigya uid
     */
    public void mergeModels(Context context, Consumer newConsumer, String gigyaUID) {
        // If an older stored consumer exists for this id, its user row id is reused, so this user
        // takes over that row's identity when it is saved.
        Consumer oldConsumer = DatabaseUtils.getOldConsumer(context, gigyaUID);

        if (oldConsumer != null) {
            this.user.id = oldConsumer.user.id;
        }

        // Locale, calculator and the four search and view settings are taken whole from
        // newConsumer, replacing this consumer's values. Each one is synced in its own call right
        // after it is copied.
        this.user.locale = newConsumer.user.locale;

        this.user.Calculator = newConsumer.user.Calculator;
        syncCalculator(context, gigyaUID);
        this.user.ComSearch = newConsumer.user.ComSearch;
        syncSearchSettings(context, true, gigyaUID);
        this.user.ResSearch = newConsumer.user.ResSearch;
        syncSearchSettings(context, false, gigyaUID);

        this.user.ComView = newConsumer.user.ComView;
        syncViewSettings(context, true, gigyaUID);

        this.user.ResView = newConsumer.user.ResView;
        syncViewSettings(context, false, gigyaUID);

        // Null lists are replaced with empty ones before the limit check and the merge loops,
        // which call size, contains and add on them.
        if (this.user.Favourites == null) {
            this.user.Favourites = new ArrayList<>();
        }

        if (this.user.Searches == null) {
            this.user.Searches = new ArrayList<>();
        }

        if (this.user.Realtors == null) {
            this.user.Realtors = new ArrayList<>();
        }

        if (this.user.Notes == null) {
            this.user.Notes = new ArrayList<>();
        }

        // If the combined favourites or searches reach the signed-in limit, the lists stay
        // unmerged and unsynced, though the settings above were already copied and synced.
        // Example: 4 existing plus 3 new favourites gives 7, which is compared with
        // favorateLimitLogin, and the merge stops if 7 is at least that limit.
        if (isGuestLimitReached(newConsumer)) {
            return;
        }

        // An item is added only when contains finds no equal entry, so duplicates are decided by
        // each model's equals. newConsumer's four lists must be non-null for these loops.
        for (Note note : newConsumer.user.Notes) {

            if (!this.user.Notes.contains(note)) {
                this.user.Notes.add(note);
            }
        }

        for (Favourite favourite : newConsumer.user.Favourites) {

            if (!this.user.Favourites.contains(favourite)) {
                this.user.Favourites.add(favourite);
            }
        }

        for (Search search : newConsumer.user.Searches) {

            if (!this.user.Searches.contains(search)) {
                this.user.Searches.add(search);
            }
        }

        for (Realtor realtor : newConsumer.user.Realtors) {

            if (!this.user.Realtors.contains(realtor)) {
                this.user.Realtors.add(realtor);
            }
        }

        // All four merged lists are synced in a single call keyed by the given account id.
        Pair[] pairData = new Pair[4];
        pairData[0] = new Pair<>("Favourites", this.user.Favourites);
        pairData[1] = new Pair<>("Searches", this.user.Searches);
        pairData[2] = new Pair<>("Realtors", this.user.Realtors);
        pairData[3] = new Pair<>("Notes", this.user.Notes);
        sync(context, gigyaUID, pairData);
    }

    /**
     * check if out of limit
     *
     * @param newConsumer new consumer instance
     * @return true if out of limit, otherwise, false
     */
    private boolean isGuestLimitReached(Consumer newConsumer) {
        // Both checks use the signed-in limits and add the two list sizes without removing
        // duplicates, so an item present in both lists counts twice. Reaching a limit exactly
        // counts as reached.
        return (this.user.Favourites.size() + newConsumer.user.Favourites.size()) >= Constants.favorateLimitLogin
                || (this.user.Searches.size() + newConsumer.user.Searches.size()) >= Constants.savedSearchLimitLogin;
    }

    /**
     * save current consumer instance to database on a background thread
     *
     * @param context current context
     * @return true if the save was started, false on error
     */
    public boolean save(final Context context) {

        // Writes on a new thread and returns at once. true means only that the thread started: an
        // error inside saveConsumer is not reported to the caller. Callers that need the row
        // written before they continue use saveAndWait.
        try {
            final Consumer consumer = this;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseUtils.saveConsumer(context, consumer);
                }
            });
            t.start();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean saveAndWait(final Context context) {

        try {
            // Runs saveConsumer on the caller's thread. false means the call threw, and the
            // exception is printed.
            DatabaseUtils.saveConsumer(context, this);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Fetches each subscribed realtor by id through a RequestSerialQueue, one request at a time,
     * passing countryId as the culture id. Every queued request ends with itemDone or
     * reportQueueError. The queue listener then either stores all parsed Individuals and passes
     * them on, or reports failure.
     */
    public void getRealtorsDetails(final Context context, String countryId, final OnGotDetailListener<List<Individual>> listener) {

        final RequestSerialQueue queue = new RequestSerialQueue();

        final List<Individual> parsedRealtorModels = new ArrayList<>();

        queue.setQueueRunListener(new RequestSerialQueue.OnSerialQueueRunListener() {
            @Override
            public void onSerialQueueFinished() {
                // On success, all parsed realtors are stored inside one batch task on the DAO the
                // helper returns. A storage error calls onFailedGetDetail and returns instead of
                // delivering results.
                final DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                try {
                    helper.getDao(4).callBatchTasks(new Callable<Void>() {
                        public Void call() throws Exception {
                            for (Individual individual : parsedRealtorModels) {
                                DatabaseUtils.StoreIndividual(context, individual);
                            }

                            return null;
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailedGetDetail();
                    return;
                }

                // The listener receives the realtors in the order their responses were parsed.
                listener.onGotDetail(parsedRealtorModels);
            }

            @Override
            public void onSerialQueueFailed() {
                listener.onFailedGetDetail();
            }
        });

        // With no realtors, the queue is never built or run, and the listener gets an empty list
        // at once.
        if (user.Realtors.size() > 0) {

            for (Realtor realtor : user.Realtors) {

                // RealtorsSearchParameters is an inner class, so it is created through a separate
                // RealtorSearchByIdRequest. The request that is actually sent is built on the next
                // lines.
                RealtorSearchByIdRequest.RealtorsSearchParameters rsp = (new RealtorSearchByIdRequest()).new RealtorsSearchParameters();
                rsp.setIndividualId(realtor.id);
                rsp.setCultureId(countryId);

                final RealtorSearchByIdRequest request = new RealtorSearchByIdRequest();
                request.setRealtorsSearchParameters(rsp);

                queue.add(new Runnable() {
                    @Override
                    public void run() {

                        request.request(null,
                                new APIResponseListener() {
                                    @Override
                                    public void onResponse(String response) {

                                        Logger.json(response);

                                        Individual individual = null;
                                        try {
                                            JsonParser parser = new JsonParser(Individual.class, CreaServiceUtils.getDateFormat(context));
                                            individual = (Individual) parser.parse(response);
                                            // A parse failure reports a queue error and returns
                                            // before itemDone, so one bad response makes the whole
                                            // load fail.
                                            parsedRealtorModels.add(individual);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            queue.reportQueueError();
                                            return;
                                        }
                                        queue.itemDone();
                                    }
                                },
                                new APIResponseErrorListener() {
                                    @Override
                                    public void onError(boolean isGlobal, String message, int code, String description) {
                                        // Request errors and global errors both report a queue
                                        // error, which leads to onFailedGetDetail.
                                        queue.reportQueueError();
                                    }
                                },
                                new APIResponseGlobalErrorListener() {
                                    @Override
                                    public boolean onGlobalError(String message, int code, String description) {
                                        queue.reportQueueError();
                                        return false;
                                    }
                                });
                    }
                });
            }
            queue.run();
        } else {
            listener.onGotDetail(new ArrayList<Individual>());
        }
    }

    /**
     * Entry point for the consumer's own favourites. An empty list returns an empty result without
     * making a request. user.Favourites must be non-null.
     */
    public void getFavouritesDetails(final Context context, String sortBy, int culture, String sortOrder, final OnGotDetailListener<List<Listing>> listener) {
        if (user.Favourites.size() > 0) {
            getFavouritesDetails(context, sortBy, culture, sortOrder, listener, user.Favourites);
        } else {
            listener.onGotDetail(new ArrayList<Listing>());
        }
    }

    public void getFavouritesDetails(final Context context, String sortBy, int culture, String sortOrder, final OnGotDetailListener<List<Listing>> listener, List<Favourite> favouriteList) {

        if (favouriteList.size() <= 0) {
            listener.onGotDetail(new ArrayList<Listing>());
            return;
        }

        // The listing ids are joined with commas into one search request, and the trailing comma
        // is removed. Example: ids 11 and 22 become "11,22".
        final StringBuilder ids = new StringBuilder();
        for (Favourite favourite : favouriteList) {
            ids.append(favourite.id);
            ids.append(",");
        }

        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1); //remove last comma
        }

        final List<Listing> results = new ArrayList<>();
        ListingSearchRequest.ListingSearchParameters asp = (new ListingSearchRequest()).new ListingSearchParameters();
        asp.setListingIds(ids.toString());
        // Asks for the first page of ten results. requestListings_NextPage fetches any later pages
        // with the same parameter object.
        asp.setCurrentPage(1);
        asp.setRecordsPerPage(10);
        asp.setSortBy(sortBy);
        // The request gets culture plus one as text, so culture 0 is sent as "1".
        asp.setCultureId(String.valueOf(culture + 1));
        asp.setSortOrder(sortOrder);

        // finalAsp is the same object as asp. It is kept final so the anonymous listener can pass
        // it to the next-page request.
        final ListingSearchRequest.ListingSearchParameters finalAsp = asp;
        final ListingSearchRequest request = new ListingSearchRequest();
        request.setListingSearchParameters(asp);

        request.request(
                null,
                new APIResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        Logger.json(response);

                        final ListingSearchResponse listingSearchResponse = (ListingSearchResponse) new JsonParser(ListingSearchResponse.class, CreaServiceUtils.getDateFormat(context)).parse(response);

                        // A missing or empty result list gives the listener an empty list.
                        // Otherwise the results are handled inside a DAO batch task.
                        if (listingSearchResponse.Results != null && listingSearchResponse.Results.size() > 0) {
                            final DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                            try {

                                helper.getDao(11).callBatchTasks(new Callable<Void>() {
                                    public Void call() throws Exception {
                                        for (Listing l : listingSearchResponse.Results) {
                                        }

                                        results.addAll(listingSearchResponse.Results);

                                        // When the server reports more pages, the next page is
                                        // requested, and the listener is called only after the
                                        // last page arrives. Otherwise the results go straight to
                                        // onGotDetail. Either call happens inside the batch task.
                                        // Example: CurrentPage 1 of TotalPages 3 leads to requests
                                        // for pages 2 and 3.
                                        if (listingSearchResponse != null && listingSearchResponse.Paging != null && listingSearchResponse.Paging.CurrentPage < listingSearchResponse.Paging.TotalPages) {
                                            requestListings_NextPage(context, listingSearchResponse.Paging.CurrentPage, results, finalAsp, listener);
                                        } else {
                                            listener.onGotDetail(results);
                                        }

                                        return null;
                                    }
                                });

                            } catch (Exception e) {
                                // Any exception thrown inside the batch task, including one from
                                // the listener, ends in onFailedGetDetail.
                                e.printStackTrace();
                                listener.onFailedGetDetail();
                            }

                        } else {
                            listener.onGotDetail(new ArrayList<Listing>());
                        }
                    }
                },
                new APIResponseErrorListener() {

                    @Override
                    public void onError(boolean isGlobal, String message, int code, String description) {
                        // Only a failure of the first page calls onFailedGetDetail. A failed later
                        // page is handled in requestListings_NextPage.
                        listener.onFailedGetDetail();
                    }
                }, null
        );
    }

    /**
     * Receives the results of the detail loaders. onFailedGetDetail carries no reason, so callers
     * cannot tell parse, network and storage failures apart.
     */
    public interface OnGotDetailListener<T> {
        void onGotDetail(T result);

        void onFailedGetDetail();
    }

    /**
     * Requests page currentPage + 1, appends its results to oldResults, and recurses until
     * CurrentPage reaches TotalPages or paging data is missing. A failed later page still delivers
     * the results gathered so far through onGotDetail, not a failure. Example: if page 3 of 4
     * fails, the listener gets pages 1 and 2.
     */
    private void requestListings_NextPage(final Context context, int currentPage, final List<Listing> oldResults, final ListingSearchRequest.ListingSearchParameters asp, final OnGotDetailListener<List<Listing>> listener) {

        // The parameter object is shared with the caller and changed in place, so it ends on the
        // last page requested.
        asp.setCurrentPage(currentPage + 1);
        final ListingSearchRequest request = new ListingSearchRequest();
        request.setListingSearchParameters(asp);

        request.request(
                null,
                new APIResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        Logger.json(response);

                        ListingSearchResponse listingSearchResponse = (ListingSearchResponse) new JsonParser(ListingSearchResponse.class, CreaServiceUtils.getDateFormat(context)).parse(response);

                        if (listingSearchResponse != null && listingSearchResponse.Results != null) {
                            oldResults.addAll(listingSearchResponse.Results);
                        }

                        if (listingSearchResponse != null && listingSearchResponse.Paging != null && listingSearchResponse.Paging.CurrentPage < listingSearchResponse.Paging.TotalPages) {
                            requestListings_NextPage(context, listingSearchResponse.Paging.CurrentPage, oldResults, asp, listener);
                        } else {
                            listener.onGotDetail(oldResults);
                        }
                    }
                },
                new APIResponseErrorListener() {

                    @Override
                    public void onError(boolean isGlobal, String message, int code, String description) {
                        listener.onGotDetail(oldResults);
                    }
                }, null
        );
    }

    /**
     * Fetches at most the first four subscribed realtors one by one, collects their non-empty
     * photo URLs and stores them in PhotoUrlCache under photo_relator. listener runs once the
     * queue either finishes or fails, and on failure the cache is left as it was.
     */
    public void updateRealtorPhotoCache(final Context context, final Runnable listener) {
        final RequestSerialQueue queue = new RequestSerialQueue();

        final List<Individual> parsedRealtorModels = new ArrayList<>();

        queue.setQueueRunListener(new RequestSerialQueue.OnSerialQueueRunListener() {
            @Override
            public void onSerialQueueFinished() {

                List<String> photoUrls = new ArrayList<>();
                for (Individual individual : parsedRealtorModels) {
                    if (!TextUtils.isEmpty(individual.Photo)) {
                        photoUrls.add(individual.Photo);
                    }
                }
                PhotoUrlCache.setPhotos("photo_relator", photoUrls);

                listener.run();
            }

            @Override
            public void onSerialQueueFailed() {
                listener.run();
            }
        });

        // The loop stops at four realtors or at the end of the list, whichever comes first. With
        // no realtors, nothing is queued before run is called.
        for (int i = 0; i < user.Realtors.size() && i < 4; i++) {

            Realtor realtor = user.Realtors.get(i);

            RealtorSearchByIdRequest.RealtorsSearchParameters rsp = (new RealtorSearchByIdRequest()).new RealtorsSearchParameters();
            rsp.setIndividualId(realtor.id);
            // Uses the fixed culture id from Constants rather than one supplied by the caller.
            rsp.setCultureId(String.valueOf(Constants.CULTURE_ID));

            final RealtorSearchByIdRequest request = new RealtorSearchByIdRequest();
            request.setRealtorsSearchParameters(rsp);

            queue.add(new Runnable() {
                @Override
                public void run() {

                    request.request(null,
                            new APIResponseListener() {
                                @Override
                                public void onResponse(String response) {

                                    Logger.json(response);

                                    Individual individual = null;
                                    try {
                                        JsonParser parser = new JsonParser(Individual.class, CreaServiceUtils.getDateFormat(context));
                                        individual = (Individual) parser.parse(response);
                                        // Each parsed realtor is linked back to this consumer's
                                        // user before it is collected.
                                        individual.user = Consumer.this.user;
                                        parsedRealtorModels.add(individual);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // As in getRealtorsDetails, one unparsable response fails
                                        // the queue, and no photos are cached.
                                        queue.reportQueueError();
                                        return;
                                    }
                                    queue.itemDone();
                                }
                            },
                            new APIResponseErrorListener() {
                                @Override
                                public void onError(boolean isGlobal, String message, int code, String description) {
                                    queue.reportQueueError();
                                }
                            },
                            new APIResponseGlobalErrorListener() {
                                @Override
                                public boolean onGlobalError(String message, int code, String description) {
                                    queue.reportQueueError();
                                    return false;
                                }
                            });
                }
            });
        }
        queue.run();
    }

    /**
     * Same pattern for the first four favourites: each one is fetched as a single-id listing
     * search, and its first result is kept.
     */
    public void updateFavouritesPhotoCache(final Context context, final Runnable listener) {
        final RequestSerialQueue queue = new RequestSerialQueue();

        final List<Listing> parsedListingModels = new ArrayList<>();

        queue.setQueueRunListener(new RequestSerialQueue.OnSerialQueueRunListener() {
            @Override
            public void onSerialQueueFinished() {

                List<String> photoUrls = new ArrayList<>();
                // For each of up to four listings, one URL is taken from its first photo,
                // preferring the low, then the medium, then the high resolution path. Listings
                // without photos are skipped. Example: a first photo with an empty low-res path
                // and a set medium path adds the medium path.
                for (int i = 0; i < parsedListingModels.size() && i < 4; i++) {
                    Listing listing = parsedListingModels.get(i);
                    if (listing != null
                            && listing.Property != null
                            && listing.Property.Photo != null
                            && !listing.Property.Photo.isEmpty()) {
                        Photo photo = listing.Property.Photo.get(0);
                        if (!TextUtils.isEmpty(photo.LowResPath)) {
                            photoUrls.add(photo.LowResPath);
                        } else if (!TextUtils.isEmpty(photo.MedResPath)) {
                            photoUrls.add(photo.MedResPath);
                        } else if (!TextUtils.isEmpty(photo.HighResPath)) {
                            photoUrls.add(photo.HighResPath);
                        }
                    }
                }
                PhotoUrlCache.setPhotos("photo_favourite", photoUrls);
                listener.run();
            }

            @Override
            public void onSerialQueueFailed() {
                listener.run();
            }
        });

        for (int i = 0; i < user.Favourites.size() && i < 4; i++) {

            Favourite favourite = user.Favourites.get(i);

            ListingSearchRequest.ListingSearchParameters asp = (new ListingSearchRequest()).new ListingSearchParameters();
            asp.setListingIds(favourite.id);
            asp.setCurrentPage(1);
            asp.setRecordsPerPage(10);

            final ListingSearchRequest request = new ListingSearchRequest();
            request.setListingSearchParameters(asp);

            queue.add(new Runnable() {
                @Override
                public void run() {

                    request.request(null,
                            new APIResponseListener() {
                                @Override
                                public void onResponse(String response) {

                                    Logger.json(response);

                                    ListingSearchResponse listingSearchResponse = null;
                                    try {
                                        JsonParser parser = new JsonParser(ListingSearchResponse.class, CreaServiceUtils.getDateFormat(context));
                                        listingSearchResponse = (ListingSearchResponse) parser.parse(response);
                                        // A missing or empty result throws here. The exception is
                                        // printed and the item still counts as done, so one bad
                                        // favourite does not stop the queue, unlike in the realtor
                                        // version.
                                        parsedListingModels.add(listingSearchResponse.Results.get(0));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    queue.itemDone();
                                }
                            },
                            new APIResponseErrorListener() {
                                @Override
                                public void onError(boolean isGlobal, String message, int code, String description) {
                                    // A request or global error does fail the queue, so the
                                    // favourite photo cache is not updated.
                                    queue.reportQueueError();
                                }
                            },
                            new APIResponseGlobalErrorListener() {
                                @Override
                                public boolean onGlobalError(String message, int code, String description) {
                                    queue.reportQueueError();
                                    return false;
                                }
                            });
                }
            });
        }
        queue.run();
    }


    public boolean isListingInFavourites(String listingId) {
        // A linear scan by listing id. listingId is the receiver of equals, so it must be
        // non-null, while a favourite's id may be null.
        for (Favourite favourite : user.Favourites) {
            if (listingId.equals(favourite.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The residential and commercial lists split user.Favourites by appMode, so each favourite
     * lands in exactly one of them. Each appMode must be non-null.
     */
    public List<Favourite> getResidentialFavourites() {
        List<Favourite> resList = new ArrayList<>();
        if (user.Favourites == null) {
            return resList;
        }

        for (Favourite favourite : user.Favourites) {

            // app mode "2" is commercial
            if (!favourite.appMode.equals("2")) {
                resList.add(favourite);
            }
        }

        return resList;
    }

    /**
     * The complement of getResidentialFavourites. A null favourites list gives an empty result.
     */
    public List<Favourite> getCommercialFavourites() {
        List<Favourite> resList = new ArrayList<>();

        if (user.Favourites == null) {
            return resList;
        }

        for (Favourite favourite : user.Favourites) {

            if (favourite.appMode.equals("2")) {
                resList.add(favourite);
            }
        }

        return resList;
    }

    /**
     * Returns the first favourite with the given id, or null. Here favourite.id is the receiver of
     * equals, so every stored id must be non-null.
     */
    public Favourite getFavouriteForId(String listingId) {

        if (user.Favourites == null) {
            return null;
        }

        for (Favourite favourite : user.Favourites) {

            if (favourite.id.equals(listingId)) {
                return favourite;
            }
        }

        return null;
    }

    /**
     * An exact, case-sensitive name match. Each stored search name must be non-null.
     */
    public boolean hasSearchWithName(String searchName) {
        for (Search search : user.Searches) {
            if (search.name.equals(searchName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * this method is used to add viewed listing to recently viewed list in user profile data
     * storage. New list is always old list plus new viewed listing. In case listing has reached
     * max number, the oldest listing in the list shall be removed.
     *
     * @param context Java Context instance
     * @param listing Listing object
     */
    public void addRecentlyViewed(final Context context, Listing listing) {

        // A listing already flagged as recently viewed is ignored, so viewing it again neither
        // moves it nor saves.
        if (listing == null || listing.RecentlyViewed) {
            return;
        }

        addRecentlyViewedNoSave(context, listing);

        save(context);
    }

    /**
     * Marks the listing as viewed now and copies the first realtor's office name onto it when one
     * is present. It then rebuilds user.Listings from the recent and tour listings with this
     * listing placed last. The caller is responsible for saving.
     */
    public void addRecentlyViewedNoSave(final Context context, Listing listing) {
        listing.RecentlyViewed = true;
        listing.DateViewed = new Date();

        if (listing.Individual != null
                && !listing.Individual.isEmpty()
                && listing.Individual.get(0).Organization != null
                && !TextUtils.isEmpty(listing.Individual.get(0).Organization.Name)) {
            listing.RealtorOfficeName = listing.Individual.get(0).Organization.Name;
        }
        List<Listing> oldListings = new ArrayList<>();
        List<Listing> newListings;

        //if listing has reach max number, the oldest property in the list shall be removed
        if ((oldListings = getRecentlyViewedListings()).size() >= 30) {
            // With thirty or more recent listings, only the last twenty-nine are kept before
            // merging. Example: 30 recent entries keep indices 1 to 29, dropping the one at index
            // 0.
            newListings = CreaServiceUtils.merge(oldListings.subList(oldListings.size() - 29, oldListings.size()), getPropertyTourListings());
        } else {
            newListings = CreaServiceUtils.merge(oldListings, getPropertyTourListings());
        }

        // If an equal listing is already in the merged list, its tour flag is carried over and the
        // old copy is removed, so the listing appears only once, at the end.
        int index = newListings.indexOf(listing);
        if (index != -1) {
            Listing found = newListings.get(index);
            listing.PropertyTour = found.PropertyTour;

            newListings.remove(index);
        }

        // Trimming to the last twenty-nine again before adding keeps the rebuilt list at thirty
        // entries at most, tour listings included. Example: if the merge yields 34 entries, the
        // last 29 are kept and adding the listing gives 30.
        if (newListings.size() >= 30) {
            newListings = newListings.subList(newListings.size() - 29, newListings.size());
        }

        newListings.add(listing);

        // user.Listings is cleared and refilled in place. Listings that are neither recent nor
        // active tour entries, such as dead tour listings, are not carried into it.
        user.Listings.clear();
        user.Listings.addAll(newListings);
    }

    /**
     * This method is used to get recently viewed listings from the user's listings
     *
     * @return recently viewed listings in the form of arraylist
     */
    public List<Listing> getRecentlyViewedListings() {
        // Filters by flag and keeps the order of user.Listings, in which addRecentlyViewedNoSave
        // puts the newest entry last.
        List<Listing> result = new ArrayList<>();
        if (user.Listings != null) {
            for (Listing listing : user.Listings) {
                if (listing.RecentlyViewed) {
                    result.add(listing);
                }
            }
        }
        return result;
    }

    /**
     *<p>This method is used to delete the viewed listing to recently viewed list in user profile data
     * storage</p>
     *
     * @param context Java Context instance
     * @param listing Listing object
     */
    public void deleteRecentlyViewedListing(final Context context, Listing listing) {
        // Matches by Id and clears the flag instead of removing the entry, so a listing that is
        // also on the tour stays. The consumer is saved even when nothing matched. listing.Id and
        // each stored Id must be non-null.
        if (user.Listings != null) {
            for (Listing l : user.Listings) {
                if (l.Id.equals(listing.Id)) {
                    if (l.RecentlyViewed) l.RecentlyViewed = false;
                }
            }
            save(context);
        }
    }

    public void addPropertyTourListing(final Context context, Listing listing) {

        // Listings already flagged for the tour are ignored.
        if (listing == null || listing.PropertyTour) {
            return;
        }

        addPropertyTourListingNoSave(context, listing);

        save(context);
    }

    public void addPropertyTourListingNoSave(final Context context, Listing listing) {
        listing.PropertyTour = true;

        if (listing.Individual != null
                && !listing.Individual.isEmpty()
                && listing.Individual.get(0).Organization != null
                && !TextUtils.isEmpty(listing.Individual.get(0).Organization.Name)) {
            listing.RealtorOfficeName = listing.Individual.get(0).Organization.Name;
        }

        // An equal listing that is already stored passes on its RecentlyViewed flag and is
        // removed, so the listing is kept once, at the end, with both flags. Unlike the recent
        // list, this path applies no size cap.
        int index = user.Listings.indexOf(listing);
        if (index != -1) {
            Listing found = user.Listings.get(index);
            listing.RecentlyViewed = found.RecentlyViewed;

            user.Listings.remove(index);
        }

        user.Listings.add(listing);
    }

    /**
     * Tour listings flagged as dead are left out, so isPropertyInTourListings returns false for
     * them.
     */
    public List<Listing> getPropertyTourListings() {
        List<Listing> propertyTourListings = new ArrayList<>();
        if (user.Listings != null) {
            for (Listing l : user.Listings) {
                if (l.PropertyTour && !l.isDead) {
                    propertyTourListings.add(l);
                }
            }
        }

        return propertyTourListings;
    }

    public void deletePropertyTourListing(final Context context, Listing listing) {
        if (user.Listings != null) {
            for (Listing l : user.Listings) {
                if (l.Id.equals(listing.Id)) {
                    if (l.PropertyTour) l.PropertyTour = false;
                }
            }

            save(context);
        }
    }

    /**
     * Membership is decided by Listing.equals over the active tour listings only.
     */
    public boolean isPropertyInTourListings(Listing listing) {
        List<Listing> lListing = getPropertyTourListings();

        return lListing.contains(listing);
    }


    /**
     * Toggles favourite state. A favourited listing is unflagged and removed through
     * deleteFavoriteListing. Otherwise it is flagged, dated, given the first realtor's office name
     * when present and appended as a Favourite built for appMode. Both branches save in the
     * background and sync favourites, and both return true.
     */
    public boolean StoreFavoriteListing(final Context context, Listing listing, String appMode) {

        if (listing.Favorited) {
            listing.Favorited = false;

            //delete favourite listing
            listing.DateFavorited = null;
            return deleteFavoriteListing(context, listing);
        } else {
            listing.Favorited = true;

            //add favourite listing
            listing.DateFavorited = new Date();

            if (listing.Individual != null
                    && !listing.Individual.isEmpty()
                    && listing.Individual.get(0).Organization != null
                    && !TextUtils.isEmpty(listing.Individual.get(0).Organization.Name)) {
                listing.RealtorOfficeName = listing.Individual.get(0).Organization.Name;
            }

            Favourite favourite = Favourite.from(listing, appMode);

            user.Favourites.add(favourite);

            save(context);
            syncFavouritesData(context);
        }

        return true;
    }

    /**
     * Builds a favourite from a raw id, name, item type code and app mode, without a Listing,
     * appends it, saves in the background and syncs favourites.
     */
    public boolean StoreFavoriteListing(final Context context, String id, String name, String itemTypeCode, String appMode) {
        Favourite favourite = Favourite.from(id, name, itemTypeCode, appMode);

        user.Favourites.add(favourite);

        save(context);
        syncFavouritesData(context);

        return true;
    }

    @Deprecated
    public boolean deleteFavoriteListing(final Context context, Listing listing) {
        // Removal depends on Favourite.equals matching the entry built from the listing. If
        // nothing matches, the list is unchanged, but the consumer is still saved and synced.
        Favourite fav = Favourite.from(listing);
        user.Favourites.remove(fav);

        save(context);
        syncFavouritesData(context);

        return true;
    }

    public boolean deleteFavouriteAndNote(final Context context, String listingId) {
        // Looks up the note and the favourite for the id and removes both. A missing one comes
        // back as null, and removing null leaves a list without null entries unchanged. Notes and
        // favourites then go out in one combined sync.
        Note note = getNoteForListingId(listingId);
        user.Notes.remove(note);

        Favourite favourite = getFavouriteForId(listingId);
        user.Favourites.remove(favourite);

        save(context);
        syncNotesAndFavs(context);

        return true;
    }

    public boolean deleteFavouriteAndNote(final Context context, List<Listing> listings) {

        // Repeats the single-id removal for each listing, then saves and syncs once after the
        // loop.
        for (Listing listing : listings) {
            Note note = getNoteForListingId(listing.Id);
            user.Notes.remove(note);

            Favourite favourite = getFavouriteForId(listing.Id);
            user.Favourites.remove(favourite);
        }

        save(context);
        syncNotesAndFavs(context);

        return true;
    }

    /**
     * @return storage state (Full, not full)
     */
    public StorageState getFavStorageState() {

        // Guests are compared with favorateLimitNotLogin and signed-in users with
        // favorateLimitLogin. A null list counts as not full, and reaching the limit exactly
        // counts as full.
        if (isGuest()) {
            if (user.Favourites == null || user.Favourites.size() < Constants.favorateLimitNotLogin) {
                return StorageState.NotFull;
            }

            return StorageState.GuestFull;
        } else {
            if (user.Favourites == null || user.Favourites.size() < Constants.favorateLimitLogin) {
                return StorageState.NotFull;
            }

            return StorageState.ConsumerFull;
        }
    }

    /**
     * check if listing is in favourite list
     *
     * @param listingId listing id
     * @return true if favourite, otherwise false
     */
    public boolean isFavoriteListing(String listingId) {
        // The same check as isListingInFavourites. listingId must be non-null.
        for (Favourite favourite : user.Favourites) {
            if (listingId.equals(favourite.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * get the storage state of the saved search list
     *
     * @param context view context
     * @return storage state
     */
    public StorageState getSearchStorageState(Context context) {
        // Reads the list and the guest test from the cached current consumer returned by
        // getCurrent, not from this object. Limits come from savedSearchLimitNotLogin or
        // savedSearchLimitLogin, in the same way as for favourites.
        List<Search> savedSearchList = getCurrent(context).user.Searches;

        if (getCurrent(context).isGuest()) {
            if (savedSearchList == null || savedSearchList.size() < Constants.savedSearchLimitNotLogin) {
                return StorageState.NotFull;
            }

            return StorageState.GuestFull;
        } else {
            if (savedSearchList == null || savedSearchList.size() < Constants.savedSearchLimitLogin) {
                return StorageState.NotFull;
            }

            return StorageState.ConsumerFull;
        }
    }

    /**
     * save search
     *
     * @param context  view context
     * @param inSearch search object
     * @return true if saved, otherwise false
     */
    public boolean saveSearch(Context context, ca.solredor.creaservice.core.model.database.Search inSearch) {
        // A search needs a non-empty name and a non-null filter. Otherwise nothing changes and
        // false is returned.
        if (inSearch == null || TextUtils.isEmpty(inSearch.searchName)) {
            return false;
        }

        if (inSearch.searchFilter == null) {
            return false;
        }

        // The passed-in object itself is marked as saved and not history before it is converted.
        inSearch.isSaved = true;
        inSearch.isHistory = false;

        // The search is added to the cached current consumer, which need not be this object. Both
        // dates are today's date in month/day/year form.
        Consumer consumer = Consumer.getCurrent(context);
        Search search = Search.from(inSearch);
        search.savedDate = new SimpleDateFormat("MM/dd/yyyy", CreaServiceUtils.getLocale()).format(Calendar.getInstance().getTime());
        search.viewedDate = new SimpleDateFormat("MM/dd/yyyy", CreaServiceUtils.getLocale()).format(Calendar.getInstance().getTime());
        consumer.user.Searches.add(search);
        consumer.save(context);
        consumer.syncSearches(context);

        return true;
    }

    /**
     * delete all saved searches from provided list
     *
     * @param context        view context
     * @param deletedSearchs a list of Search to be deleted
     * @return true if success
     */
    public boolean deleteAllSearch(Context context, List<ca.solredor.creaservice.core.model.database.Search> deletedSearchs) {

        Consumer consumer = Consumer.getCurrent(context);
        // Each database Search is converted and removed by equals, and entries with no match are
        // skipped. One background save and one sync follow the loop.
        for (ca.solredor.creaservice.core.model.database.Search search : deletedSearchs) {
            consumer.user.Searches.remove(Search.from(search));
        }
        consumer.save(context);
        consumer.syncSearches(context);
        return true;
    }

    /**
     * delete searches from searches list
     *
     * @param context view context
     * @return true if success
     */
    public boolean deleteSearch(Context context, ca.solredor.creaservice.core.model.database.Search deletedSearch) {

        Consumer consumer = Consumer.getCurrent(context);
        // A single removal by equals on the cached current consumer, followed by a background save
        // and a searches sync.
        consumer.user.Searches.remove(Search.from(deletedSearch));
        consumer.save(context);
        consumer.syncSearches(context);
        return true;
    }

    public void deleteUserData(Context context) {
        // Clears favourites, realtors, searches, listings and the realtor collection of the cached
        // current consumer, skipping any that are null. It then saves in the background and syncs
        // the searches.
        Consumer consumer = Consumer.getCurrent(context);
        // Returns without doing anything when there is no current consumer or no context.
        if (consumer == null || context == null) {
            return;
        }

        if (consumer.user.Favourites != null) {
            consumer.user.Favourites.clear();
        }

        if (consumer.user.Realtors != null) {
            consumer.user.Realtors.clear();
        }

        if (consumer.user.Searches != null) {
            consumer.user.Searches.clear();
        }

        if (consumer.user.Listings != null) {
            consumer.user.Listings.clear();
        }

        if (consumer.user.RealtorsCollection != null) {
            consumer.user.RealtorsCollection.clear();
        }

        consumer.save(context);
        consumer.syncSearches(context);
    }

    /**
     * JSON keys for the data part that syncProfileData sends with the profile.
     */
    public static class DataSyncModel {
        @SerializedName("Buyer")
        public String buyer;
        @SerializedName("Buyer_com")
        public String buyerCom;
        @SerializedName("Display_Name")
        public String displayName;
        @SerializedName("Interested")
        public String interested;
    }

    /**
     * The profile part of syncProfileData. phones starts as an empty list so callers can add to it
     * without a null check.
     */
    public static class ProfileSyncModel {

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("email")
        public String email;

        @SerializedName("phones")
        public List<SyncPhoneModel> phones;

        @SerializedName("zip")
        public String zip;

        @SerializedName("city")
        public String city;

        @SerializedName("country")
        public String country;

        @SerializedName("state")
        public String state;

        @SerializedName("gender")
        public String gender;

        @SerializedName("birthYear")
        public String birthYear;

        @SerializedName("relationshipStatus")
        public String relationshipStatus;

        public ProfileSyncModel() {
            phones = new ArrayList<>();
        }

        public static class SyncPhoneModel {
            @SerializedName("type")
            public String type;

            @SerializedName("number")
            public String number;

            public SyncPhoneModel(String type, String number) {
                this.type = type;
                this.number = number;
            }
        }
    }

    /**
     * The data payload for syncCommunicationData. Its primitive booleans mean an unset preference
     * is sent as false.
     */
    public static class CommunicationDataSyncModel {
        @SerializedName("Comm_Lang")
        public String comLang;

        @SerializedName("CREA_mail_updates")
        public boolean creaMailUpdates;

        @SerializedName("REALTOR_mail_updates")
        public boolean realtorMailUpdates;

        @SerializedName("Notes_include")
        public boolean includeNotes;

        @SerializedName("OptInOut")
        public OptInOut optInOut;

        /**
         * Four timestamps, which syncCommunicationData fills with one identical formatted time.
         */
        public static class OptInOut {
            @SerializedName("optInMarketing")
            public String optInMarketing;

            @SerializedName("optOutMarketing")
            public String optOutMarketing;

            @SerializedName("optInProduct")
            public String optInProduct;

            @SerializedName("optOutProduct")
            public String optOutProduct;
        }
    }
}
