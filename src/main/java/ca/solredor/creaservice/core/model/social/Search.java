/*
 * Converts a saved search between two forms: a small record holding a name, an app mode,
 * timestamps and a URL, and the core database search with a full SearchFilter and
 * LocationParameters. from() turns a core search into this record, taking the URL from the core
 * search's getAsUrl(). to() turns the record back: it turns every '#' in the URL into '?', parses
 * the query pairs, and maps each known key to a lookup item, number, date or flag. The same record
 * is stored by ORMLite, written to JSON by Gson through its @Expose fields, and passed between
 * components as a Parcelable. Equality and hashing use only the name.
 */
package ca.solredor.creaservice.core.model.social;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ca.solredor.creaservice.core.Database.EventDao;
import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lanneto.joomo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Rows go to the "SavedSearch" table; id exists only in the database and is neither exposed to
 * Gson nor written to the parcel.
 */
@DatabaseTable(daoClass = EventDao.class, tableName = "SavedSearch")
public class Search implements Parcelable {


    //region DB
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * "1" is the default; from() writes "1" for a residential core search and "2" for any other.
     */
    @SerializedName("appMode")
    @Expose
    @DatabaseField(columnName = "appMode")
    public String appMode = "1";

    @SerializedName("name")
    @Expose
    @DatabaseField(columnName = "name")
    public String name;

    /**
     * Kept as a string; from() fills it with Utils.getTimestamp() and nothing here parses it back.
     */
    @SerializedName("savedDate")
    @Expose
    @DatabaseField(columnName = "savedDate")
    public String savedDate;

    /**
     * The URL is the only place filter and location data are kept; to() rebuilds the whole
     * SearchFilter and LocationParameters from its query parameters.
     */
    @SerializedName("url")
    @Expose
    @DatabaseField(columnName = "url")
    public String url;

    @SerializedName("viewedDate")
    @Expose
    @DatabaseField(columnName = "viewedDate")
    public String viewedDate;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public User user;
    //endregion

    public static ca.solredor.creaservice.core.model.social.Search from(ca.solredor.creaservice.core.model.database.Search searchCORE) {
        // Only name, appMode, savedDate and url are set; viewedDate and user stay null, and id
        // stays 0 until the row is first stored.
        ca.solredor.creaservice.core.model.social.Search searchSOCIAL = new ca.solredor.creaservice.core.model.social.Search();


        searchSOCIAL.name = searchCORE.searchName;
        searchSOCIAL.appMode = CreaServiceUtils.isResidential(searchCORE) ? "1" : "2";
        searchSOCIAL.savedDate = Utils.getTimestamp();
        searchSOCIAL.url = makeUrlFromData(searchCORE);

        return searchSOCIAL;
    }

    /**
     * Needs a non-null url, since replace() is called on it; the result is always flagged as saved
     * and linked to the given user.
     */
    public ca.solredor.creaservice.core.model.database.Search to(Context context, User user){
        ca.solredor.creaservice.core.model.database.Search searchCORE = new ca.solredor.creaservice.core.model.database.Search();

        searchCORE.user = user;
        searchCORE.isSaved = true;
        searchCORE.searchName = this.name;
        // Makes fragment parameters readable as a query, e.g. "map#Latitude=45&ZoomLevel=10"
        // becomes "map?Latitude=45&ZoomLevel=10", so URLEncodedUtils sees both pairs; every '#' is
        // replaced, not just the first.
        String currentUrl = this.url.replace("#","?");
        searchCORE.searchFilter = searchFilterFromUrl(context,currentUrl);
        searchCORE.locationParameters = locationParamsFromUrl(currentUrl);

        return searchCORE;
    }

    /**
     * Fields are filled one by one inside a single try, so if any step throws, the fields set
     * before it keep their values, the rest keep their SearchFilter defaults, and the filter is
     * still returned.
     */
    private static SearchFilter searchFilterFromUrl(final Context context, final String currentUrl){
        SearchFilter filter = new SearchFilter();
        // A URL that URI.create cannot parse throws right here, so the returned filter has only
        // its defaults.
        try { List<NameValuePair> urlQuery = URLEncodedUtils.parse(URI.create(currentUrl), "UTF-8");
            // A missing or non-numeric group id becomes 1, which selects lookup "38" below; any
            // other number selects lookup "39".
            filter.propertyTypeGroupID = parseIntOrDefault(findValueFromKey(urlQuery,"PropertyTypeGroupId"),1);
            String propertySearchTypeId = findValueFromKey(urlQuery,"PropertySearchTypeId","0");
            try {
                filter.propertyType = filter.propertyTypeGroupID == 1 ? CreaServiceUtils.getLookupItemFromLookupIdAndItemId(context, "38", propertySearchTypeId)
                        : CreaServiceUtils.getLookupItemFromLookupIdAndItemId(context, "39", propertySearchTypeId);
            }catch (Exception ex){
                ex.printStackTrace();
                // Falls back to the first item of lookup "38" whatever the group id was; if this
                // call throws as well, the outer catch ends filling.
                filter.propertyType = CreaServiceUtils.getLookupItemsFromLookupId(context, "38").get(0);
            }
            // A missing TransactionTypeId is treated as "2" before conversion.
            filter.transactionTypeId = CreaServiceUtils.ownershipFromValue(findValueFromKey(urlQuery,"TransactionTypeId","2"));
            // When a key is absent, findValueFromKey returns null and that null is passed on to
            // the lookup.
            filter.minPrice = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"MinSalePrices",findValueFromKey(urlQuery,"PriceMin"));
            filter.maxPrice = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"MaxSalePrices",findValueFromKey(urlQuery,"PriceMax"));

            filter.minRentPrice = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"MinRentPrices",findValueFromKey(urlQuery,"RentMin"));
            filter.maxRentPrice = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"MaxRentPrices",findValueFromKey(urlQuery,"RentMax"));

            // LandSizeRange feeds both landSize here and landSizeRange further down, from the same
            // lookup.
            filter.landSize = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPLotsizes",findValueFromKey(urlQuery,"LandSizeRange"));

            filter.farmType = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"FarmType",findValueFromKey(urlQuery,"FarmTypeId"));

            filter.parkingSpot= CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPParkingSpaces",findValueFromKey(urlQuery,"ParkingSpaceRange"));
            filter.parkingType = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPParkingType",findValueFromKey(urlQuery,"ParkingTypeId"));

            filter.bedroomCount= CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"BedRooms",findValueFromKey(urlQuery,"BedRange"));
            filter.bathroomCount = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"BathRooms",findValueFromKey(urlQuery,"BathRange"));

            // Both dates use parseDate, so a missing, empty or non-"MM/dd/yyyy" value leaves the
            // field null.
            filter.OpenHouseStartDate = parseDate(findValueFromKey(urlQuery,"OpenHouseStartDate"));
            filter.OpenHouseEndDate = parseDate(findValueFromKey(urlQuery,"OpenHouseEndDate"));

            // Key matching ignores case, so "storeyRange" here and "StoreyRange" below read the
            // same parameter.
            filter.stories = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPStories",findValueFromKey(urlQuery,"storeyRange"));

            filter.cropType = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"CropType",findValueFromKey(urlQuery,"CropTypeID"));
            filter.livestockType = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LivestockType",findValueFromKey(urlQuery,"LivestockTypeID"));

            filter.ownershipTitle= CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPOwnershipTypeGroup",findValueFromKey(urlQuery,"OwnershipTypeGroupId"));
            filter.views= CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPViewTypeGroup",findValueFromKey(urlQuery,"ViewTypeGroupId"));
            filter.buildingType= CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPBuildingType",findValueFromKey(urlQuery,"BuildingTypeId"));

            // The decoded text is stored as is, or null when the key is absent.
            filter.keyword= findValueFromKey(urlQuery,"Keywords");

            // Boolean.valueOf gives true only for "true" in any letter case; a missing key or any
            // other text gives false.
            filter.OpenHouse = parseBoolOrDefault(findValueFromKey(urlQuery,"OpenHouse"),false);
            filter.airConditioning = parseBoolOrDefault(findValueFromKey(urlQuery,"AirCondition"),false);
            filter.waterfront = parseBoolOrDefault(findValueFromKey(urlQuery,"Waterfront"),false);
            filter.fireplace = parseBoolOrDefault(findValueFromKey(urlQuery,"Fireplace"),false);
            filter.acreage = parseBoolOrDefault(findValueFromKey(urlQuery,"Acreage"),false);
            filter.pool = parseBoolOrDefault(findValueFromKey(urlQuery,"Pool"),false);
            filter.garage = parseBoolOrDefault(findValueFromKey(urlQuery,"Garage"),false);


            filter.amenityType = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"kCREABuildingAmmenities",findValueFromKey(urlQuery,"AmenityTypeId"));
            filter.buildingAmenityType = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"kCREAAmmenitiesNearby",findValueFromKey(urlQuery,"BuildingAmenityTypeId"));
            // These ranges are resolved by lookup id and sub id ("40", "45", "42", "41") rather
            // than by lookup type name.
            filter.buildingSizeRange = CreaServiceUtils.getLookupItemFromLookupIdAndSubId(context,"40",findValueFromKey(urlQuery,"BuildingSizeRange"));
            filter.floorSpaceRange = CreaServiceUtils.getLookupItemFromLookupIdAndSubId(context,"45",findValueFromKey(urlQuery,"FloorSpaceRange"));
            filter.landSizeRange= CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPLotsizes",findValueFromKey(urlQuery,"LandSizeRange"));
            filter.landUse= CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"kCREALandUseType",findValueFromKey(urlQuery,"LandUse"));

            filter.storeyRange= CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"LKPStories",findValueFromKey(urlQuery,"StoreyRange"));
            filter.unitRange= CreaServiceUtils.getLookupItemFromLookupIdAndSubId(context,"42",findValueFromKey(urlQuery,"UnitRange"));

            filter.businessType =  CreaServiceUtils.getLookupItemFromLookupIdAndSubId(context,"41",findValueFromKey(urlQuery,"BusinessType"));
            // Reads businessType, so it must stay after the line above. If businessType is null,
            // businessSubType keeps its default.
            if (filter.businessType != null)
                filter.businessSubType = CreaServiceUtils.getLookupSubItem(context,"BusinessTypeSubType",filter.businessType.Value,findValueFromKey(urlQuery,"BusinessSubType"));

            // Resolved by lookup type name, like most fields above, with null passed on when the
            // key is absent.
            filter.utilitiesGroupId = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"kCREAServicesGroup",findValueFromKey(urlQuery,"UtilitiesGroupId"));
            filter.siteFeatureId = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"kCREASiteFeatures",findValueFromKey(urlQuery,"SiteFeatureId"));
            filter.zoningTypeGroupId = CreaServiceUtils.getLookupItemFromLookupTypeAndId(context,"kCREAZoningType",findValueFromKey(urlQuery,"ZoningTypeGroupId"));

            // Defaults when missing or not an integer: 500 records and culture 0.
            filter.maxRecords = parseIntOrDefault(findValueFromKey(urlQuery,"MaxRecords"),500);
            filter.culture = parseIntOrDefault(findValueFromKey(urlQuery,"CultureId"),0);
            filter.includesProperty = parseBoolOrDefault(findValueFromKey(urlQuery,"IncludesProperty"),false);
        }catch (Exception ex){
        }
        return filter;
    }

    /**
     * Returns null for null or empty input and for text that does not match "MM/dd/yyyy"; a new
     * formatter is built on each call.
     */
    private static Date parseDate(String date){
        Date parsedDate = null;
        if(!TextUtils.isEmpty(date)){
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            try {
                parsedDate = dateFormat.parse(date);
            } catch (ParseException e) {
                parsedDate = null;
            }
        }
        return parsedDate;
    }

    private static boolean parseBoolOrDefault(String value,boolean defValue){
        try{ return Boolean.valueOf(value);} catch (Exception ex){return defValue;}
    }
    /**
     * Integer.parseInt throws on null as well as on bad text, so both cases give defValue, e.g.
     * "abc" with default 500 gives 500.
     */
    private static int parseIntOrDefault(String value,int defValue){
        int intVal = defValue;

        try{ intVal =Integer.parseInt(value);} catch (Exception ex){}

        return intVal;
    }

    /**
     * Parses the same URL a second time; coordinates missing or non-numeric stay null, and a
     * missing zoom level becomes 13. Any exception leaves the remaining fields at their defaults.
     */
    private static LocationParameters locationParamsFromUrl(final String currentUrl){
        LocationParameters locationParameters = new LocationParameters();
        try { List<NameValuePair> urlQuery = URLEncodedUtils.parse(URI.create(currentUrl), "UTF-8");
            locationParameters.latitudeCenter = findAndParseDoubleOrNull(urlQuery,"Latitude");
            locationParameters.longitudeCenter = findAndParseDoubleOrNull(urlQuery,"Longitude");
            locationParameters.latitudeMin = findAndParseDoubleOrNull(urlQuery,"LatitudeMin");
            locationParameters.longitudeMin = findAndParseDoubleOrNull(urlQuery,"LongitudeMin");
            locationParameters.latitudeMax = findAndParseDoubleOrNull(urlQuery,"LatitudeMax");
            locationParameters.longitudeMax = findAndParseDoubleOrNull(urlQuery,"LongitudeMax");
            locationParameters.zoomLevel = findAndParseIntegerOrDefault(urlQuery,"ZoomLevel",13);
        }catch (Exception ex){
        }
        return locationParameters;
    }

    /**
     * Returns defValue both when the key is absent and when its value is not an integer, e.g.
     * "ZoomLevel=abc" gives 13.
     */
    private static Integer findAndParseIntegerOrDefault(List<NameValuePair> pairs, String key, int defValue) {
        String value = findValueFromKey(pairs,key);
        if(value!=null){
            try{
                return Integer.parseInt(value);
            }catch (NumberFormatException ex){
                return defValue;
            }
        }
        return defValue;
    }

    /**
     * Unlike the integer variant there is no default: absent or non-numeric values give null.
     */
    private static Double findAndParseDoubleOrNull(List<NameValuePair> pairs, String key) {
        String value = findValueFromKey(pairs,key);
        if(value!=null){
            try{
                return Double.parseDouble(value);
            }catch (NumberFormatException ex){
                return null;
            }
        }
        return null;
    }


    /**
     * Same lookup as the two-argument form, but null is replaced by defaultValue; an empty value
     * is kept as the empty string.
     */
    private static String findValueFromKey(List<NameValuePair> pairs,String key,String defaultValue){
        String result = findValueFromKey(pairs, key);
        if(result == null){
            result = defaultValue;
        }
        return result;
    }

    /**
     * The first pair whose name matches ignoring case wins, so later duplicates are ignored; the
     * value is run through URLDecoder, which also turns '+' into a space.
     */
    private static String findValueFromKey(List<NameValuePair> pairs,String key){
        for (NameValuePair pair: pairs){
            if(pair.getName().equalsIgnoreCase(key)){
              try { return URLDecoder.decode(pair.getValue(), "UTF-8"); } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
              }
            }
        }
        return null;
    }

    /**
     * The URL format comes entirely from the core search's getAsUrl(); to() depends on that format
     * to read the keys back.
     */
    private static String makeUrlFromData(ca.solredor.creaservice.core.model.database.Search searchCORE) {
        return searchCORE.getAsUrl();
    }

    /**
     * Reads the five strings in the same order writeToParcel writes them; id and user are not in
     * the parcel, so a rebuilt object has id 0 and a null user.
     */
    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel parcel) {
            Search e = new Search();
            e.appMode = (String)parcel.readValue(String.class.getClassLoader());
            e.name = (String)parcel.readValue(String.class.getClassLoader());
            e.savedDate = (String)parcel.readValue(String.class.getClassLoader());
            e.url = (String)parcel.readValue(String.class.getClassLoader());
            e.viewedDate = (String)parcel.readValue(String.class.getClassLoader());
            return e;
        }
        @Override
        public Search[] newArray(int i) {return new Search[i];}
    };

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match createFromParcel exactly, since values are read back by position.
        parcel.writeValue(this.appMode);
        parcel.writeValue(this.name);
        parcel.writeValue(this.savedDate);
        parcel.writeValue(this.url);
        parcel.writeValue(this.viewedDate);
    }

    /**
     * Two searches count as equal when their names match, including two null names, whatever their
     * URLs or dates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Search search = (Search) o;
        return (name == null ? search.name == null : name.equals(search.name));
    }

    @Override
    public int hashCode() {
        // Hashes only name, consistent with equals.
        return Objects.hash(name);
    }
}
