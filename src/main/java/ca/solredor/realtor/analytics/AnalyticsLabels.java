/*
 * Human-readable analytics label strings, grouped into nested interfaces by app area: search,
 * listing details, keywords, navigation, legal, conversions, sign-in and profile, and residential
 * versus commercial views. No state or logic lives here. Each field is an implicitly public static
 * final compile-time constant, referenced as AnalyticsLabels.Area.NAME. Java copies such constants
 * into the classes that use them, so editing a value only takes effect in callers once they are
 * recompiled. Many values differ only in case, punctuation or trailing spaces, so exact matching
 * against stored labels depends on every character.
 */
package ca.solredor.realtor.analytics;

/**
 * Descriptive analytics labels
 */
public class AnalyticsLabels {

    /**
     * Interfaces are used only as namespaces here; none declares methods, and fields in an
     * interface need no modifiers to be public static final.
     */
    public interface PropertySearch {
        String SEARCH_FILTER_SELECTED_LABEL = "search filter selected";
    }

    /**
     * Labels for actions taken on a single listing's detail screen: directions, the photo gallery
     * and the notes pencil icon.
     */
    public interface PropertyDetails {
        String DIRECTIONS_PROPERTY_CLICK_LABEL = "directions to droperty";
        String GALLERY_VIEW_LABEL = "Photo GalleryViewed/Selected";
        String NOTE_LABEL = "Add notes for a property listing (pencil icon)";
    }

    /**
     * Three labels for keyword search: the words captured, the search being used, and changes to
     * the keywords.
     */
    public interface KeywordSearch {
        String CAPTURE_WORDS_LABEL = "capture words being used";
        String KEYWORDS_USED_LABEL = "Keyword Search is used";
        String MODIFICATION_KEYWORDS_LABEL = "modifications to keywords";
    }

    public interface RealtorOfficeSearch {
        String REALTOR_ADD_LABEL = "add to my realtor\u00AE";
    }

    /**
     * Paired add and remove labels for favourites, so the two actions can be counted separately.
     */
    public interface Navigation {
        String LISTING_ADD_FAVOURITES_LABEL = "listing added to favourites";
        String LISTING_REMOVE_FAVOURITES_LABEL = "listing removed from favourites";
    }

    /**
     * Accepted and rejected outcomes of the terms of use prompt; cancelling shares the rejected
     * label.
     */
    public interface Legal {
        String TOU_ACCEPTED_LABEL = "terms of use accepted";
        String TOU_REJECTED_LABEL = "terms of use canceled or rejected";
    }

    /**
     * Catch-all group covering notes, route planner, sort orders, recently viewed, off-market
     * listings, realtors and saved searches. Field names here mix upper snake case with mixed
     * case, so look members up by value as well as by name.
     */
    public interface Other {
        String ASK_RATE_APP_LABEL = "asked to rate the app";
        String SHARE_APP_LABEL = "app shared";
        String FEEDBACK_CLICK_LABEL = "feedback clicked";
        String EMAIL_FAILURE_LABEL = "email failure by email type";
        String Learn_why_email_form = "Learn why - email form";
        String Add_Notes = "Add Notes";
        String Edit_Notes = "Edit Notes";
        String LISTING_ADDED_TO_MY_ROUTE_PLANNER = "listing added to my route planner";
        String LISTING_REMOVED_FROM_MY_ROUTE_PLANNER = "Listing removed from My Route Planner";
        String OPEN_IN_MAPS_MY_ROUTE_PLANNER = "Open in Maps - My Route Planner";
        String BEGIN_TOUR_MY_ROUTE_PLANNER = "Begin tour - My Route Planner";
        String DIRECTIONS_MY_ROUTE_PLANNER = "Directions - My Route Planner";
        String MY_ROUTE_PLANNER_WALKING_CLICKED = "My Route Planner - Walking clicked";
        String MY_ROUTE_PLANNER_DRIVING_CLICKED = "My Route Planner - Driving clicked";
        /**
         * Differs from ActionType.FIRST_OPEN, which holds "first_open", so the two constants
         * produce different strings.
         */
        String EVENT_FIRST_OPEN = "event_first_open";
        String MY_FAVOURITES_SHARE = "My Favourites - Share";
        String SET_SEARCH_AS_DEFAULT = "Set search as default";
        /**
         * Each sort label joins the list name and the chosen order with " - ", giving one label
         * per list and order pair.
         */
        String FAVOURITES_SORT_BY_PRICE_HIGH_TO_LOW = "Favourites sort by - Price High to Low";
        String FAVOURITES_SORT_BY_PRICE_LOW_TO_HIGH = "Favourites sort by - Price Low to High";
        String FAVOURITES_SORT_BY_DISTANCE = "Favourites sort by - Distance";
        String FAVOURITES_SORT_BY_DATE_CREATED = "Favourites sort by - Date Created";
        String RECENTLY_VIEWED_SORT_BY_PRICE_LOW_TO_HIGH = "Recently Viewed sort by - Price Low to High";
        String RECENTLY_VIEWED_SORT_BY_PRICE_HIGH_TO_LOW = "Recently Viewed sort by - Price High to Low";
        String RECENTLY_VIEWED_SORT_BY_DATE_VIEWED = "Recently Viewed sort by - Date Viewed";
        String LISTING_REMOVED_FROM_RECENTLY_VIEWED = "Listing removed from Recently Viewed";
        /**
         * These two labels apply to notes on a favourited listing that is off the market; the text
         * says so in full, while the field names shorten it to TOMBSTONE.
         */
        String DELETE_NOTES_FROM_FAVOURITED_LISTING_TOMBSTONE = "Delete notes - from favourited listing that is taken off the market";
        String EXPORT_NOTES_FROM_FAVOURITED_LISTING_TOMBSTONE = "Export notes - from favourited listing that is taken off the market";
        String MY_REALTORS_FIND_A_REALTOR = "My REALTORS - Find a Realtor";
        String REALTOR_REMOVED_FROM_MY_REALTORS = "Realtor removed from My REALTORS";
        /**
         * Saved searches have separate created, executed and deleted labels, one per step of a
         * search's life.
         */
        String SAVED_SEARCH_DELETED = "Saved Search Deleted";
        String SAVED_SEARCH_EXECUTED = "Saved Search Executed";
        String SAVED_SEARCH_CREATED = "Saved Search Created";
    }

    /**
     * Labels for replaying user education from settings and for the skip or select choice in the
     * intro's mortgage step.
     */
    public interface UserEducation {
        String USER_EDUCATION_REPLAYED_LABEL = "user education replayed (settings)";
        String INTRO_MORTGAGE_SKIP_LABEL = "user intro - set mortgage skipped";
        String INTRO_MORTGAGE_SELECTED_LABEL = "user intro - set mortgage selected";
    }

    /**
     * Contact and sharing actions. Most pair a "clicked" label with a "sent" label, or a realtor
     * label with an office label, so each flow can be compared start to finish.
     */
    public interface Conversions {
        String PHONE_REALTOR_LABEL = "phone a realtor\u00AE";
        String PHONE_MY_REALTOR_LABEL = "phone my realtor\u00AE";
        String EMAIL_FRIEND_CLICK_LABEL = "email a friend clicked";
        String EMAIL_FRIEND_SENT_LABEL = "email a friend sent";
        String EMAIL_FRIEND_COPY_CLICK_LABEL = "email a friend send copy clicked";
        String EMAIL_FRIEND_COPY_SENT_LABEL = "email a friend send copy sent";
        String EMAIL_REALTOR_CLICK_LABEL = "email a realtor\u00AE clicked";
        String EMAIL_REALTOR_CLOSE_BUTTON = "form realtor close button";
        String EMAIL_REALTOR_SENT_LABEL = "email a realtor\u00AE sent";
        String EMAIL_OFFICE_CLICK_LABEL = "email office clicked";
        String EMAIL_OFFICE_CLOSE_BUTTON = "form office close button";
        String EMAIL_OFFICE_SENT_LABEL = "email office sent";
        String EMAIL_REALTOR_FORM_LISTING = "email realtor listing";
        String CONTACTS_ADD_REALTOR_LABEL = "realtor\u00AE added to contacts";
        String CONTACTS_ADD_MY_REALTOR_LABEL = "my realtor\u00AE added to contacts";
        /**
         * The checkbox labels for realtor and office forms follow matching patterns, differing
         * only in the word realtor or office, so the two forms can be counted apart.
         */
        String EMAIL_REALTOR_CHECK_GENERAL_QUESTION = "checkbox realtor questions";
        String EMAIL_REALTOR_CHECK_BOOK_SHOWING = "email a realtor\u00AE checkbox book showing";
        String EMAIL_REALTOR_CHECK_SUBMIT_EMAIL = "submit email";
        String EMAIL_REALTOR_CHECK_MORE_INFORMATION = "email a realtor\u00AE checkbox more info";
        String EMAIL_REALTOR_CHECK_LEARN_WHY = "email a realtor\u00AE link learn why";
        String EMAIL_REALTOR_CHECK_INTERESTED_BUYING = "checkbox realtor interest buying";
        String EMAIL_REALTOR_CHECK_INTERESTED_SELLING = "checkbox realtor interest selling";
        String EMAIL_OFFICE_CHECK_GENERAL_QUESTION = "checkbox office questions";
        String EMAIL_OFFICE_CHECK_BOOK_SHOWING = "email office checkbox book showing";
        String EMAIL_OFFICE_CHECK_MORE_INFORMATION = "email office checkbox more info";
        String EMAIL_OFFICE_CHECK_LEARN_WHY = "email office link learn why";
        String EMAIL_OFFICE_CHECK_INTERESTED_BUYING = "checkbox office interest buying";
        String EMAIL_OFFICE_CHECK_INTERESTED_SELLING = "checkbox office interest selling";
        String CALENDAR_ADD_OPEN_HOUSE_LABEL = "open houses added to calendar";
    }

    /**
     * Labels for account sign-in, sign-up, terms acceptance, marketing consent, unsubscribe and
     * profile settings.
     */
    public interface ConsumerLogin {
        /**
         * These three end in a space, so a selected value appended to them stays separated by a
         * word gap.
         */
        String I_AM_LOOKING_FOR_SELECTION_OPTIONS = "I am looking for ";
        String I_AM_SELECTION_OPTIONS ="I am ";
        String SHOW_ME_LISTINGS_SELECTION_OPTIONS="Show me listings ";
        /**
         * TO_SAVE, TO_SHARE, TO_FAV and TO_VIEW hold exactly the same strings as the four SIGN_IN_
         * constants below, so events recorded through either name carry identical labels.
         */
        String TO_SAVE = "sign in link - to save more searches overlay";
        String TO_SHARE = "sign-in link - to share favourites overlay";
        String TO_FAV = "sign-in link - to add more favourites overlay";
        String TO_VIEW = "sign in link - to view more searches overlay";

        String SIGN_IN_TOP_NAV = "sign-in link - top nav";
        String SIGN_IN_SAVE_MORE_SEARCHES = "sign in link - to save more searches overlay";
        String SIGN_IN_SHARE_FAVOURITES = "sign-in link - to share favourites overlay";
        String SIGN_IN_ADD_MORE_FAVOURITES = "sign-in link - to add more favourites overlay";
        String SIGN_IN_VIEW_MORE_SEARCHES = "sign in link - to view more searches overlay";

        String SIGN_IN_MY_STUFF ="sign-in link - my stuff list view";
        String FORGOT_PASSWORD = "forgot password";
        String STANDARD_SIGN_UP = "standard sign-up clicked";
        String STANDARD_SIGN_UP_COMPLETED = "standard sign-up completed";
        /**
         * SOCIAL_LOGIN_STEP1 ends with a bare hyphen while SOCIAL_LOGIN ends with a hyphen and a
         * space, so anything appended to them is spaced differently.
         */
        String SOCIAL_LOGIN_STEP1 = "social login step1 -";
        String SOCIAL_LOGIN = "social login - ";
        String SOCIAL_SIGN_UP_COMPLETED = "social sign-up completed";
        String LEARN_MORE = "learn more";
        String SM_TOU_ACCEPTED = "sm terms of use/privacy policy accepted";
        String STANDARD_TOU_ACCEPTED = "standard terms of use/privacy policy accepted";
        String MARKETING_BENEFITS_CREA = "Marketing benefits - CREA";
        String MARKETING_BENEFITS_PRODUCT = "Marketing benefits - Product";
        String DEACTIVATE = "deactivate";
        String CHANGE_PASSWORD = "change password";
        String CHANGE_EMAIL = "change email";
        String DEACTIVATION_CONFIMATION = "deactivate confirmed";
        String STANDARD_LOGIN = "standard login";
        String LINK_ACCOUNT = "link account";
        /**
         * Import and unsubscribe confirmations each split by outcome or by list: save or cancel,
         * and All, Product or CREA.
         */
        String IMPORT_CONFIRM_SAVE = "Import confirm - save";
        String IMPORT_CONFIRM_CANCEL = "Import confirm - cancel";
        String UNSUBSCRIBE_CONFIRMATION_ALL = "Unsubscribe confirm - All";
        String UNSUBSCRIBE_CONFIRMATION_PRODUCT = "Unsubscribe confirm - Product";
        String UNSUBSCRIBE_CONFIRMATION_CREA = "Unsubscribe confirm - CREA";
        String UNSUBSCRIBE_CREA = "Unsubscribe - CREA";
        String UNSUBSCRIBE_PRODUCT = "Unsubscribe - Product";
        /**
         * One label per profile menu entry, each prefixed with "Profile - ".
         */
        String PROFILE_ACCOUNT_INFORMATION = "Profile - Account Information";
        String PROFILE_SHARE_THIS_APP = "Profile - Share this app";
        String PROFILE_CONTACT_US = "Profile - Contact Us";
        String PROFILE_FAQ = "Profile - FAQ";
        String PROFILE_LANGUAGE = "Profile - Language";
        String PROFILE_COMMUNICATION = "Profile - Communication";
        String PROFILE_RESULTS_VIEW = "Profile - Results View";
        String PROFILE_DEFAULT_RADIUS = "Profile - Default Radius";
        String PROFILE_DEFAULT_MEASUREMENT = "Profile - Default Measurement";
        String PROFILE_ROUTE_PLANNER_START_LOCATION = "Profile - Route Planner Start Location";
        String PROFILE_SEARCH_CRITERIA = "Profile - Search Criteria";
        String PROFILE_RESET_ALL_SETTINGS = "Profile - Reset All Settings";
        String PROFILE_LEGAL = "Profile - Legal";
        String PROFILE_CALCULATOR_DEFAULTS = "Profile - Calculator Defaults";
    }

    /**
     * Labels that tell residential and commercial views apart. Most come in residential and
     * commercial pairs for favourites, recently viewed and saved searches, alongside the two
     * property type selections.
     */
    public interface Commercial {
        String My_Favourites_Residential_clicked = "My Favourites - Residential clicked";
        String My_Favourites_Commercial_clicked = "My Favourites - Commercial clicked";
        String Recently_Viewed_Residential_clicked = "Recently Viewed - Residential clicked";
        String Recently_Viewed_Commercial_clicked = "Recently Viewed - Commercial clicked";
        String My_Saved_Searches_Residential_clicked = "My Saved Searches - Residential clicked";
        String My_Saved_Searches_Commercial_clicked = "My Saved Searches - Commercial clicked";
        String Property_Type_Selection_Residential = "residential selected";
        String Property_Type_Selection_Commercial = "commercial selected";
        String My_Favourites_Find_Listings_Residential = "My Favourites - Find Listings (Residential)";
        String My_Saved_Searches_Start_a_New_Search_Residential = "My Saved Searches - Start a New Search (Residential)";
        String Recently_Viewed_Find_Listings_Residential = "Recently Viewed - Find Listings (Residential)";
        /**
         * The only label in this group with no residential or commercial partner.
         */
        String Recently_Viewed_Property_Viewed = "Recently Viewed Property Viewed";
        String My_Favourites_Find_Listings_Commercial = "My Favourites - Find Listings (Commercial)";
        String My_Saved_Searches_Start_a_New_Search_Commercial = "My Saved Searches - Start a New Search (Commercial)";
        String Recently_Viewed_Find_Listings_Commercial = "Recently Viewed - Find Listings (Commercial)";
    }
}
