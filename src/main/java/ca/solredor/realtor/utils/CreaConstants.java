/*
 * Gathers the app's shared fixed values in one class that has no methods and no mutable state:
 * bundle and argument keys, lookup table names, integer sort and contact-type codes, default map
 * positions, preference keys, date patterns and count limits. Every field is public static final
 * and set from a constant expression, so the Java compiler inlines each value into the classes
 * that read it, and a changed value only takes effect in callers that are recompiled. A put and a
 * get written against the same constant match only through its string value, not through the field
 * name.
 */
package ca.solredor.realtor.utils;

/**
 * Keeps all the necessary settings and information Realtor050
 *
 * 
 */
public class CreaConstants
{

    /**
     * EXTRA PARCELABLE ARGUMENTS
     */
    public static final String ARGS_SORT_TYPE = "realtors_sort_type";;

    /**
     * EXTRA ARGUMENTS KEYS
     */
    public static final String EXTRA_LIST_OF_OBJECTS = "listing";

    /**
     * EXTRA ARGUMENTS KEYS
     */
    public static final String EXTRA_POSITION = "position";
    /**
     * The key strings are free-form and sometimes differ from the field names; EXTRA_ID, for
     * example, holds "id_org". A writer and a reader agree only if both use the same field, and
     * two fields given the same string would overwrite each other's entries in one bundle.
     */
    public static final String EXTRA_KEYWORD = "keyword";
    public static final String EXTRA_SEARCH_MODE = "search_mode";
    public static final String EXTRA_PADDING = "padding";
    public static final String EXTRA_SORT_TYPE = "sort_type";
    public static final String EXTRA_NORMAL_MAP = "normal_map";
    public static final String EXTRA_COMES_FROM_NAVIGATION = "comes_from_navigation";
    public static final String EXTRA_ID = "id_org";
    public static final String EXTRA_MEDIA_URL = "extra_media_url";
    public static final String EXTRA_PROVINCE_CODE = "province_code";
    public static final String EXTRA_MAP_ACCESS = "map_access";
    public static final String EXTRA_TRANSITION = "transition";
    public static final String EXTRA_START_SEARCH = "start_search";
    /**
     * Unlike the lowercase key names around them, these fields hold uppercase words. As strings,
     * they must be compared with equals and not == when matched against a value read back from a
     * bundle.
     */
    public static final String EXTRA_SEARCH_MODE_ID = "LISTING_ID";
    public static final String EXTRA_SEARCH_MODE_DEFAULT = "DEFAULT";
    public static final String EXTRA_SEARCH_MODE_OPEN = "OPEN_HOUSE";
    public static final String EXTRA_SEARCH_MODE_NEW = "NEW";
    public static final String EXTRA_SEARCH_MODE_NOT_NEAR_ME = "NOT_NEAR_ME";
    public static final String EXTRA_SEARCH_SAVED = "SAVED";
    public static final String EXTRA_REALTOR_ID = "id_real";
    public static final String EXTRA_AUTO_REQUEST = "auto_request";
    public static final String EXTRA_ZOOMLEVEL = "zoomlevel";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_CALCULATOR_PRICE = "calculator_price";
    public static final String EXTRA_CALCULATOR_PERCENT = "calculator_percent";
    public static final String EXTRA_CALCULATOR_INCOME = "calculator_income";
    public static final String EXTRA_CALCULATOR_FEES = "calculator_fees";
    public static final String EXTRA_CALCULATOR_TAXES = "calculator_taxes";
    public static final String EXTRA_CALCULATOR_UTILITIES = "calculator_utilities";
    public static final String EXTRA_CALCULATOR_PROVINCE = "calculator_province";
    public static final String EXTRA_CALCULATOR_AMORT = "calculator_amort";
    public static final String EXTRA_CALCULATOR_INTEREST = "calculator_interest";
    public static final String EXTRA_CALCULATOR_TERM = "calculator_term";
    public static final String EXTRA_CALCULATOR_PERIOD = "calculator_period";
    public static final String EXTRA_CALCULATOR_PAYMENT = "calculator_payment";
    public static final String EXTRA_CALCULATOR_DEFAULTS = "calculator_defaults";
    public static final String EXTRA_CALCULATOR_OPEN_NAV = "calculator_open_nav";
    public static final String EXTRA_LAUNCH_TYPE = "launch_type";
    /**
     * This key contains spaces and capitals. A bundle accepts any string as a key, so this works,
     * but it has to be matched character for character.
     */
    public static final String EXTRA_BACK_BUTTON_STRING = "BACK BUTTON STRING";
    public static final String EXTRA_INTRO_SCREEN_TYPE = "intro_screen_type";
    public static final String EXTRA_INTRO_MORTGAGE = "intro_mortgage";
    public static final String EXTRA_HOW_REALTORS_VIDEO = "how_realtors_video";
    public static final String EXTRA_HOW_REALTORS_VIDEO_TITLE = "how_realtors_video_title";
    public static final String EXTRA_HOW_REALTORS_VIDEO_TYPE = "how_realtors_video_type";
    public static final String EXTRA_DIRECT_DIRECTIONS = "direct_directions";
    public static final String EXTRA_DIRECT_DIRECTIONS_OPEN = "direct_directions_open";
    public static final String EXTRA_PREFERENCES_OPEN_SUPPORT = "extra_preferences_open_support";
    public static final String EXTRA_PREFERENCES_OPEN_MORTGAGE = "extra_preferences_open_mortgage";
    public static final String EXTRA_ORG_NAME = "id_org_name";
    public static final String EXTRA_REALTOR_NAME = "id_real_name";
    public static final String EXTRA_EMAIL_FRIEND = "email_friend";
    public static final String EXTRA_EMAIL_NAME = "email_name";
    public static final String EXTRA_EMAIL_REALTOR = "email_realtor";
    public static final String EXTRA_EMAIL_OFFICE_ID = "email_office_id";
    public static final String EXTRA_EMAIL_OFFICE_NAME = "email_office_name";
    public static final String EXTRA_EMAIL_PROPERTY_ID = "email_property_id";
    public static final String EXTRA_EMAIL_REFERENCE_NUMBER = "email_reference_number";
    public static final String EXTRA_EMAIL_PROPERTY_ADDRESS = "email_property_address";
    public static final String EXTRA_EMAIL_ID = "email_id";
    public static final String EXTRA_PROPERTY_ADDRESS = "property_address";
    public static final String EXTRA_MY_STUFF_MODE = "my_stuff_mode";
    public static final String EXTRA_FAVOURITE_MODE = "favourite_mode";
    public static final String EXTRA_RECENTLY_VIEWED_MODE = "extra_recently_viewed_mode";
    public static final String EXTRA_REALTOR_PROPERTIES_MODE = "extra_realtor_properties_mode";
    public static final String EXTRA_EMAIL_INDIVIDUAL_ID = "email_individual_id";
    public static final String EXTRA_EMAIL_REALTOR_INDIVIDUAL = "email_realtor_individual";
    public static final String EXTRA_PROPERTY = "property";
    public static final String EXTRA_PROPERTY_TOUR_MODE = "property_tour_mode";
    public static final String EXTRA_PROPERTY_TOUR_USE_MY_LOCATION = "property_tour_use_my_location";
    public static final String EXTRA_PROPERTY_TOUR_STARTED = "property_tour_started";
    public static final String EXTRA_PROPERTY_TOUR_DIRECTION_STARTED = "tour_direction_started";
    public static final String EXTRA_PROPERTY_TOUR_DIRECTION_STEPNO = "tour_direction_stepno";
    public static final String EXTRA_PROPERTY_REALTOR = "realtor_property";
    public static final String EXTRA_PREFERENCES_APP_INTRO = "extra_preferences_app_intro";
    public static final String EXTRA_SAVED_SEARCH_MODE = "extra_saved_search_mode";

    /* Listing Request */
    public static final String LOOKUP_STORIES = "LKPStories";
    /**
     * Lookup names are matched as exact, case-sensitive strings. Some carry an LKP prefix and
     * others do not, so each must be copied as written, for example "LKPLotsizes" with a lowercase
     * s in sizes.
     */
    public static final String LOOKUP_LOT_SIZES = "LKPLotsizes";
    public static final String LOOKUP_MIN_SALE = "MinSalePrices";
    public static final String LOOKUP_MAX_SALE = "MaxSalePrices";
    public static final String LOOKUP_MIN_RENT = "MinRentPrices";
    public static final String LOOKUP_MAX_RENT = "MaxRentPrices";
    public static final String LOOKUP_BEDROOM = "BedRooms";
    public static final String LOOKUP_BATHROOM = "BathRooms";
    public static final String LOOKUP_API_HOST = "LKPApiHost";
    public static final String LOOKUP_PARKING_TYPE = "LKPParkingType";
    public static final String LOOKUP_PARKING_SPACES = "LKPParkingSpaces";
    public static final String LOOKUP_CROP_TYPE = "CropType";
    public static final String LOOKUP_LIVESTOCK_TYPE = "LivestockType";
    public static final String LOOKUP_FARM_TYPE = "FarmType";
    public static final String LOOKUP_VIEW_TyPE = "LKPViewTypeGroup";
    public static final String LOOKUP_OWNERSHIP_TYPE = "LKPOwnershipTypeGroup";
    public static final String LOOKUP_CULTURES = "Cultures";
    public static final String LOOKUP_ATTACHEMENT_BUILDING = "LKPAttachmentBuilding";
    public static final String LOOKUP_BUILDING_TYPE = "LKPBuildingType";
    public static final String LOOKUP_REAL_ESTATE_TYPE = "LKPRealestateType";
    public static final String LOOKUP_TRANSACTION_TYPE = "LKPTransactionType";
    public static final String LOOKUP_PROPERTY_SEARCH_TYPE = "LKPPropertySearchType";
    public static final String LOOKUP_PROVINCES = "Provinces";

    /**
     * LISTING SORT TYPE
     */
    public static final int LISTING_SORT_PRICE_ASC = 0;
    /**
     * With LISTING_SORT_PRICE_ASC at 0, the listing codes run from 0 to 3 with no gaps, so a code
     * can index a four-entry array or select a switch case. A new code appended as 4 leaves the
     * existing ones unchanged.
     */
    public static final int LISTING_SORT_PRICE_DESC = 1;
    public static final int LISTING_SORT_DISTANCE = 2;
    public static final int LISTING_SORT_DATE = 3;

    /**
     * ORGANIZATION SORT TYPE
     */
    public static final int REALTORS_SORT_LN_ASC = 0;
    /**
     * With REALTORS_SORT_LN_ASC at 0, these codes run from 0 to 8. Each sort field takes an even
     * number for ascending and the next odd number for descending: LN is 0 and 1, CY 2 and 3, ON 4
     * and 5, FN 6 and 7. REALTORS_SORT_NONE takes 8, after the last pair.
     */
    public static final int REALTORS_SORT_LN_DESC = 1;
    public static final int REALTORS_SORT_CY_ASC = 2;
    public static final int REALTORS_SORT_CY_DESC = 3;
    public static final int REALTORS_SORT_ON_ASC = 4;
    public static final int REALTORS_SORT_ON_DESC = 5;
    public static final int REALTORS_SORT_FN_ASC = 6;
    public static final int REALTORS_SORT_FN_DESC = 7;
    public static final int REALTORS_SORT_NONE = 8;

    /**
     * OFFICES SORT TYPE
     */
    public static final int OFFICES_SORT_ON_ASC = 0;
    /**
     * With OFFICES_SORT_ON_ASC at 0, the office codes run from 0 to 5 in the same even-ascending,
     * odd-descending pattern. The three sort groups reuse the same small integers, so 2 means
     * distance for listings but CY ascending for realtors and offices. A code is only meaningful
     * together with the list it sorts.
     */
    public static final int OFFICES_SORT_ON_DESC = 1;
    public static final int OFFICES_SORT_CY_ASC = 2;
    public static final int OFFICES_SORT_CY_DESC = 3;
    public static final int OFFICES_SORT_PRO_ASC = 4;
    public static final int OFFICES_SORT_PRO_DESC = 5;

    /**
     * Each of the four result sets has its own key, so all four can sit in one bundle without
     * replacing one another.
     */
    public static final String ARGS_PROPERTY_RESULTS = "properties_results";
    public static final String ARGS_REALTORS_RESULTS = "realtors_results";
    public static final String ARGS_OFFICES_RESULTS = "offices_results";
    public static final String ARGS_DEMOGRAPHIC_RESULTS = "demographic_results";

    /**
     * Default Constants
     */
    // creaHome lat and long
    public static final double creaHomeLat = 45.409759;
    public static final double creaHomeLng = -75.690918;

    /**
     * A second default point with its own zoom, separate from the creaHome point. Zoom 1.0 gives a
     * map's widest view, while creaHomeZoom at 17.0 gives a close view.
     */
    public static final double defaultLocationLat = 49.767694;
    public static final double defaultLocationLng = -96.809919;
    public static final float defaultLocationZoom = (float) 1.0;

    /**
     * This is a float for map APIs, but mapStaticCreaUrl below casts it to int, so any fraction is
     * truncated in that string: 17.5 would appear as 17. The latitude and longitude are joined in
     * through Double.toString, and %7C is the percent-encoded vertical bar that separates the
     * marker style from its position.
     */
    public static final float creaHomeZoom = (float) 17.0;

    // Crea Home url
    public static final String mapStaticCreaUrl = "http://maps.google.com/maps/api/staticmap?center="
            + creaHomeLat + "," + creaHomeLng + "&zoom=" + (int) creaHomeZoom + "&sensor=false"
            + "&markers=color:red%7C" + creaHomeLat + "," + creaHomeLng + "&size=1200x800";
    /**
     * The two export status codes only need to differ from each other and from any other code they
     * are compared against.
     */
    public static final int STATUS_NOTE_EXPORTED = 12345;
    public static final int STATUS_NOTES_EXPORTED = 23456;

    /**
     * ORGANIZATIONS RESPONSE DETAILS
     */
    public static final int TYPE_PHONE_TELEPHONE = 1;
    /**
     * The phone type codes are 1, 4 and 5, with 2 and 3 not defined here. A phone entry carrying
     * any other code matches none of these constants.
     */
    public static final int TYPE_PHONE_FAX = 4;
    public static final int TYPE_PHONE_TOLL_FREE = 5;

    /**
     * The website codes also start at 1, so the same integer 1 means telephone for a phone entry
     * and generic for a website entry. Read a code only against its own group.
     */
    public static final int TYPE_WEBSITE_GENERIC = 1;
    public static final int TYPE_WEBSITE_FACEBOOK = 2;
    public static final int TYPE_WEBSITE_LINKEDIN = 3;
    public static final int TYPE_WEBSITE_TWITTER = 4;

    /*
    | CREA's AutoSearch Defaults Parameter keys
    */
    public static final String kCREATypeOfResidentialBuyer = "20";
    /**
     * These parameter keys are numeric strings, not ints, so they are compared as text with
     * equals, and "20" and "020" would be different keys.
     */
    public static final String kCREATypeOfPropertyInterestedIn = "21";
    public static final String kCREAPreferredMeasurements = "22";
    public static final String kCREAGender = "23";
    public static final String kCREAMaritalStatus = "24";
    public static final String kCREATypeOfCommercialBuyer = "25";
    public static final String kCREAUSStates = "26";
    public static final String kCREAPrimarilyInterestedInResidential = "27";
    public static final String kCREAPrimarilyInterestedInCommercial = "28";
    public static final String kCREAPreferredHomePageView = "29";
    public static final String kCREAMortgagePaymentFrequency = "30";
    public static final String kCREAMortgageTerm = "31";
    public static final String kCREAMapSearchRadius = "32";
    public static final String kCREADownPayment = "33";
    public static final String kCREAAmortizationPeriod = "34";
    public static final String kCREADefaultConsumerMapView = "35";
    public static final String kCREAResidentialSortResultsBy = "36";
    public static final String kCREACommercialSortResultsBy = "37";
    public static final String kCREAPropertySearchType = "38";
    public static final String kCREARealEstateTypeCommercial = "39";
    public static final String kCREAFloorPlateSize = "40";
    public static final String kCREABusinessType = "41";
    public static final String kCREANumberOfUnits = "42";
    public static final String kCREABuildingAmmenities = "43";
    public static final String kCREAAmmenitiesNearby = "44";
    public static final String kCREABuildingSize = "45";
    public static final String kCREARetailBuildingType = "46";
    public static final String kCREAInstitutionalBuildingType = "47";
    public static final String kCREASiteFeatures = "48";
    public static final String kCREAZoningType = "49";
    public static final String kCREAServicesGroup = "50";
    public static final String kCREAClearCeilingHeight = "51";
    public static final String kCREALoadingType = "52";

    /**
     * The sequence resumes at "53" and skips "54", going from kCREAListingSince straight to "55".
     * A new key cannot assume the numbering is contiguous.
     */
    public static final String kCREAListingSince = "53";
    public static final String kCREABusinessTypeSubType = "55";
    public static final String kCREAMobileResultsSortPreference = "56";
    public static final String kCREAMobileMapView = "57";
    public static final String kCREACropType = "58";
    public static final String kCREALivestockType = "59";
    public static final String kCREALandUseType = "60";

    public static final int MAX_RECORDS = 500;

    public static final String NEW_APP_URL = "https://play.google.com/store/apps/details?id=ca.solredor.app.consumer";
    /**
     * These three thresholds count different things: screen views for NEW_APP_DIALOG_SCREEN_VIEWS
     * and loads for the other two. Their values are not comparable with one another.
     */
    public static final int NEW_APP_DIALOG_SCREEN_VIEWS = 5;
    public static final int RATE_POPUP_LOADS = 3;
    public static final int REALTOR_INJECTION_LOADS = 12;
    public static final int IS_CURRENT_VERSION_RESPONSE = 1;

    /**
     * Both are java.text.SimpleDateFormat patterns. The first uses HH for a 24-hour clock, and the
     * second uses hh with a for a 12-hour clock plus an AM/PM marker, so 14:05:09 becomes
     * "14:05:09" in the first and "02:05:09 PM" in the second under an English locale. They also
     * order the day, month and year differently.
     */
    public static final String DateformatFrench = "yyyy-MM-dd HH:mm:ss";
    public static final String DateformatEnglish = "dd/MM/yyyy hh:mm:ss a";

    /**
     * Each limit comes as a logged-in and not-logged-in pair by name: favourites allow 150 against
     * 50, and saved searches 50 against 5.
     */
    public static final int favorateLimitLogin = 150;
    public static final int favorateLimitNotLogin = 50;
    public static final int savedSearchLimitLogin = 50;
    public static final int savedSearchLimitNotLogin = 5;
}
