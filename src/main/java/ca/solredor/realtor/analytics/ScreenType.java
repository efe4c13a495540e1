package ca.solredor.realtor.analytics;

/**
 * Tracking names grouped by app area. Fields in these nested interfaces are implicitly public,
 * static and final, and the nested interfaces are implicitly static, so the written modifiers
 * change nothing. The string text is the tracked value and the constant name exists only for code.
 * Renaming a constant is harmless, but editing its text makes a different name.
 */
public class ScreenType {
	
	/**
	 * The intro page and the two choices made on it are separate strings, so a view of the page
	 * and the choice that follows it are counted apart.
	 */
	public static interface UserEducation {
		//Tracks when a user is shown the intro page to setting their mortgage
		static final String INTRO_MORTGAGE_SCREEN = "Intro Mortgage Save or Skipped";
		
		//Tracks when the user chooses to set their mortgage
		static final String INTRO_MORTGAGE_SELECTED = "User Intro - Set mortgage selected";
		
		//Tracks when the user chooses to skip set their mortgage
		static final String INTRO_MORTGAGE_SKIP = "User Intro - Set mortgage skipped";
		
		//Tracks when the user replayed the introduction videos from the settings page
		static final String USER_EDUCATION_REPLAYED = "User Education replayed (Settings)";
	}
	
	public static interface ConsumerLogin {
		//Tracks that a user loggged in
		static final String LOGIN = "login"; 
		//Tracks when a user is shown the "Sign in Welcome"
		static final String SIGN_IN_WELCOME = "Sign-in Welcome";
		
		//Tracks when a user is new and is shown the "Link Your Account" page
		static final String LINK_YOUR_ACCOUNT = "Link Your Account";
		
		//Tracks when a user is shown the standard terms of use & privacy policy page
		static final String STANDARD_TERMS_OF_USE = "Standard Terms of Use/Privacy Policy";
		
		//Tracks when a user is shown the special msm terms of use & privacy policy page
		static final String SM_TERMS_OF_USE = "SM Terms Of Use/Privacy Policy";
		
		//Tracks when the user is shown the more mandatory details page while trying to add a realtor or office
		static final String MORE_MANDATORY_INFORMATION = "More Mandatory Information";
		
		//Tracks when the user is shown the "More about you" (liveIn page)
		static final String MORE_ABOUT_YOU = "More About You";
		
		/**
		 * Keep this text exactly as written; any change in wording or case produces a new name.
		 */
		static final String EMAIL_NOT_VERIFIED = "Email not verified";
	}
	
	public static interface MyAccount {
		static final String MY_ACCOUNT_INFORMATION = "My Account Information";
	}

	/**
	 * These texts mix title-style wording with other forms, so copy each value exactly rather than
	 * retyping it.
	 */
	public static interface IntroScreen {
		static final String MORTGAGE_CALCULATOR = "Mortgage calculator - Set your mortgage";
		
		static final String NOW_WITH_COMMERCIAL = "Now with Commercial Listings";
		
		/**
		 * Snake case rather than a title like its neighbours. It must keep this exact form to be
		 * matched.
		 */
		static final String FIRST_HOME_SCREEN = "event_first_open";
	}
	
	/**
	 * Word capture, first use and later edits are three separate names, so each stage is counted
	 * on its own.
	 */
	public static interface KeywordSearch {
		//Capture words being used
		static final String CAPTURE_WORDS = "Capture words being used";
		
		//Keyword Search is used
		static final String KEYWORDS_USED = "Keyword Search is used";
		
		//Modifications to Keywords
		static final String MODIFICATION_KEYWORDS = "Modifications to Keywords";
	}
	
	public static interface InformationStaticPages {
		//Legal/Terms of Use Viewed
		static final String LEGAL_TOU_VIEW = "Legal/Terms of Use Viewed";

		//Privacy Policy Viewed
		static final String PRIVACY_POLICY_VIEW = "Privacy Policy Viewed";
		
		//Contact Us Feedback Sent
		static final String CONTACT_FEEDBACK_SENT = "Contact Us Feedback Sent";

		/**
		 * Imperial and metric defaults each have their own name rather than one name with a value,
		 * so the chosen unit is carried by which name is used.
		 */
		static final String SETTINGS_VIEW = "User settings";
		static final String SETTINGS_CALCULATOR_DEFAULTS_EDIT = "Mortgage Calculator values set";
		static final String SETTINGS_IMPERIAL_DEFAULTS_EDIT = "Imperial set as default";
		static final String SETTINGS_METRIC_DEFAULTS_EDIT = "Metric set as default";
		static final String SETTINGS_LANGUAGE_DEFAULTS_EDIT = "Language selected";
		static final String SETTINGS_RESET = "Settings Reset";
		static final String SETTINGS_DIRECTIONS_DEFAULTS_EDIT = "Edit Directions Defaults";
		static final String SETTINGS_PROPERTY_DEFAULTS_EDIT = "User Settings: Edit Property Search Defaults";
	}
	
	/**
	 * Each multimedia link type and each calculator type has its own name. Adding a new kind needs
	 * a new constant, not a change to an existing text.
	 */
	public static interface PropertyDetails {
		/**
		 * Camel case, unlike the titles around it. Keep this exact spelling and case.
		 */
		static final String DATA_LAYER = "dataLayer";

		//Each thumbnail viewed or specific photo selected from gallery
		static final String GALLERY_VIEW = "Photo GalleryViewed/Selected";
		
		//Demographics Tab
		static final String DEMOGRAPHICS_CLICK = "Demographics Tab accessed";
		
		//Driving Directions clicked (both icons)
		static final String DRIVING_DIRECTIONS_CLICK = "Driving Directions clicked (both icons)";
		
		//Directions to Property | Listing | Location (Single directions)
		static final String DIRECTIONS_PROPERTY_CLICK = "Directions to Property";
		
		//Change Directions Location
		static final String CHANGE_DIRECTIONS_LOCATION_CLICK = "Change Directions Location";

		//Office website clicked
		static final String OFFICE_WEB_CLICK = "Office website clicked";
		
		//REALTOR® website clicked
		static final String REALTOR_WEB_CLICK = "REALTOR® website clicked";
		
		//REALTOR® profile accessed
		static final String REALTOR_PROFILE_FROM_PROPERTY_DETAILS = "REALTOR® profile accessed from Property Details Page";

		//Property added to Property Tour
		static final String PROPERTY_TOUR_ADDED = "Property added to Property Tour";
												
		//Property removed from Property Tour
		static final String PROPERTY_TOUR_REMOVED = "Property removed from Property Tour";                       
		                                
		//Property Tour: Driving or Walking Selected
		static final String PROPERTY_TOUR_DRIVE_WALK_SELECTED = "Property Tour: Driving or Walking Selected";

		//REALTOR®'s Multimedia links clicked: Video Tour
		static final String MULTIMEDIA_VIDEO_CLICK = "REALTOR®'s Multimedia links clicked: Video Tour";
		
		//REALTOR®'s Multimedia links clicked: Audio
		static final String MULTIMEDIA_AUDIO_CLICK = "REALTOR®'s Multimedia links clicked: Audio";
		
		//REALTOR®'s Multimedia links clicked: Map
		static final String MULTIMEDIA_MAP_CLICK = "REALTOR®'s Multimedia links clicked: Map";
		
		//REALTOR®'s Multimedia links clicked: Additional Pictures
		static final String MULTIMEDIA_PIC_CLICK = "REALTOR®'s Multimedia links clicked: Additional Pictures";
		
		//REALTOR®'s Multimedia links clicked: Sales Brochure
		static final String MULTIMEDIA_SALES_CLICK = "REALTOR®'s Multimedia links clicked: Sales Brochure";
		
		//Amortizations Schedule sent
		static final String AMORTIZATIONS_SCHEDULE_SENT = "Amortizations Schedule sent";
		
		//Mortgage Calculator by Mortgage
		static final String CALCULATOR_MORTGAGE = "Mortgage Calculator by Mortgage";

		//Mortgage Calculator by Affordability
		static final String CALCULATOR_AFFORDABILITY = "Mortgage Calculator by Affordability";

		//Mortgage Calculator by Land Transfer
		static final String CALCULATOR_LAND = "Mortgage Calculator by Land Transfer";
		
		//Mortgage Calculator by Amortization Schedule
		static final String CALCULATOR_AMORTIZATION = "Mortgage Calculator by Amortization Schedule";
		
		/**
		 * This holds "Add notes", while Other.ADD_NOTE holds "Notes". They are distinct strings
		 * despite the similar names.
		 */
		static final String NOTES = "Add notes";
	}
	
	/**
	 * The map, list and aerial result views each have their own name, so the active view is
	 * carried by which name is used.
	 */
	public static interface Navigation {
		static final String PROPERTIES_NEAR_ME = "Properties Near Me Link/Tab";
		static final String SEARCH_LISTING_ID = "Search Listing ID Link/Tab";
		static final String NEW_LISTINGS_NEAR_ME = "New Listings Near Me Link/Tab";
		static final String OPEN_HOUSES_NEAR_ME = "Open Houses Near Me Link/Tab";
		static final String LISTING_SEARCH = "Listing Search";
		static final String SEARCH_RESULTS_MAPVIEW = "Search Results viewed in Map View";
		static final String SEARCH_RESULTS_LISTVIEW = "Search Results viewed in List View";
		static final String SEARCH_RESULTS_AERIALVIEW = "Search Results viewed in Aerial View";
		
		static final String MAP_SELECTED_PROPERTY_DETAILS = "Map selected on Property Details Page";
		
		static final String LISTING_ADD_FAVOURITES = "Listing added to Favourites";
		static final String LISTING_REMOVE_FAVOURITES = "Listing Removed from Favourites";
		static final String LISTING_ADD_FAVOURITES_LISTVIEW = "Listing removed from Favourites on List View";
		static final String LISTING_REMOVE_FAVOURITES_LISTVIEW = "Listing Removed from Favourites on List View";

		
		static final String FAVOURITED_PROPERTY_VIEWED = "Favourited Property Viewed";
		/**
		 * This text spells "Favourites" with a u. MyStuffPages.MY_FAVORITES_PAGE spells
		 * "Favorites" without one, so the two never match.
		 */
		static final String FAVOURITED_LIST_VIEWED = "My Favourites";
		static final String VISIT_CREA = "Visit CREA";

		static final String PROPERTY_DETAILS = "Property Details";
		static final String PROPERTY_NEXT = "Next Property Detail";
		static final String PROPERTY_PREVIOUS = "Previous Property Detail";

		/**
		 * Create, edit, delete and execute are four separate names, one per action on a saved
		 * search.
		 */
		static final String SAVED_SEARCH_CREATED = "Saved Search Created";
		static final String SAVED_SEARCH_EDITED = "Saved Search Edited";
		static final String SAVED_SEARCH_DELETED = "Saved Search Deleted";
		static final String SAVED_SEARCH_EXECUTED = "Saved Search Executed";
		
		//Tracks when a user selects to see measurements in metric
		static final String MEASUREMENTS_METRIC = "Measurements viewed in Metric";
		
		//Tracks when a user selects to see measurements in imperial
		static final String MEASUREMENTS_IMPERIAL = "Measurements viewed in Imperial";
		
		//Walkscore Check 
		static final String WALKSCORE_CLICKED = "Walkscore Explored (clicked)";
	}
	
	/**
	 * This holds "My Favorites" and "Recently Viewed"; similar texts in Navigation and Other
	 * differ in spelling or case and stay separate names.
	 */
	public static interface MyStuffPages {
		static final String MY_STUFF_SIGN_IN = "My Stuff SignIn Clicked";
		static final String MY_FAVORITES_PAGE = "My Favorites";
		static final String RECENTLY_VIEWED_PAGE = "Recently Viewed";
	}
	
	/**
	 * Several texts here are lower case or differ from their constant names; PROPERTY_TOUR, for
	 * example, is "My Route Planner". The text is what counts, so match it exactly.
	 */
	public static interface Other {
		//Email Failure by email type
		static final String EMAIL_FAILURE = "Email Failure by email type";

		//Contact Us / Email CREA
		static final String CONTACT_US = "Contact Us / Email CREA";

		//My Saved Searches
		static final String MY_SAVED_SEARCHES= "My Saved Searches";

		//Feedback clicked
		static final String FEEDBACK_CLICK = "Feedback clicked";

		//Mortgage Calculator by type of calculator
		static final String CALCULATOR_TYPE = "Mortgage Calculator by type of calculator";

		//App Shared
		static final String SHARE_APP = "App Shared";

		//Asked to Rate the App
		static final String ASK_RATE_APP = "Asked to Rate the App";

		//Property Tour Directions
		static final String PROPERTY_TOUR_DIRECTIONS = "Property Tour Directions";

		//Property Tour List
		static final String PROPERTY_TOUR_LIST = "Property Tour List";

		//My recently viewed
		static final String MY_RECENTLY_VIEWED = "My recently viewed";

		//Recently Viewed viewed
		static final String RECENTLY_VIEWED_VIEWED = "Recently Viewed viewed";

		//Recently Viewed property viewed
		static final String RECENTLY_VIEWED_PROPERTY_VIEWED = "Recently Viewed property viewed";

		//My Route Planner
		static final String PROPERTY_TOUR = "My Route Planner";

		//my realtor
		static final String MY_REALTOR = "My realtor";

		//email friend
		static final String EMAIL_FRIEND = "email friend";

		//Notes
		static final String ADD_NOTE = "Notes";

		//my favourite
		static final String MY_FAVOURITE = "My favourite";

		//my route
		static final String MY_ROUTE = "My route";
		
		/**
		 * Lower case, like LOGIN; keep it as written.
		 */
		static final String COMMERCIAL = "commercial";
	}
	
	/**
	 * Cancel and reject share one name, so the two cannot be told apart from this value alone.
	 */
	public static interface Legal {
		//Terms of Use accepted
		static final String TOU_ACCEPTED = "Terms of Use accepted";

		//Terms of Use canceled or rejected
		static final String TOU_REJECTED = "Terms of Use canceled or rejected";
	}
	
	/**
	 * Each sort option has its own name, so a new sort option needs its own constant.
	 */
	public static interface PropertySearch {
		static final String MY_STUFF_VIEW = "My Stuff Tab";
		static final String SEARCH = "Property Search";
		
		//Listing added to Favourites on Property Details Page
		static final String LISTING_ADD_FAVOURITES_PROPERTY_DETAILS = "Listing added to Favourites on Property Details Page";

		//Listing removed from Favourites on Property Details Page
		static final String LISTING_REMOVE_FAVOURITES_PROPERTY_DETAILS = "Listing removed from Favourites on Property Details Page";

		//Listing removed from Favourites on Favourites List
		static final String LISTING_REMOVE_FAVOURITES_FAVOURITES_LIST = "Listing removed from Favourites on Favourites List";

		//Search Filter Selected
		static final String SEARCH_FILTER_SELECTED = "Search Filter Selected";
				

		//Search Results - Map View - Pin Select
		static final String SEARCH_RESULTS_PIN_SELECT = "Search Results - Map View - Pin Select";

		//Search Results - Sort Options used (Distance)
		static final String SEARCH_RESULTS_SORT_DISTANCE = "Search Results - Sort Options used (Distance)";

		//Search Results - Sort Options used (Low to High)
		static final String SEARCH_RESULTS_SORT_LOW_HIGH = "Search Results - Sort Options used (Low to High)";

		//Search Results - Sort Options used (High to Low)
		static final String SEARCH_RESULTS_SORT_HIGH_LOW = "Search Results - Sort Options used (High to Low)";
	}
	
	/**
	 * Office and REALTOR® searches each have an executed name and a selected name, so a search and
	 * a pick from its results are counted apart.
	 */
	public static interface RealtorOfficeSearch {
		//Office Search Results executed
		static final String OFFICE_SEARCH = "Office Search Results executed";
		
		//Office Information details
		static final String OFFICE_DETAILS = "Office Information details (social media links, etc.)";
		
		//Office Search Results item selected
		static final String OFFICE_RESULTS_SELECTED = "Office Search Results item selected";
		
		//REALTOR® Search Results executed
		static final String REALTOR_SEARCH = "REALTOR® Search Results executed";
		
		//REALTOR® Search Results item selected
		static final String REALTOR_RESULTS_SELECTED = "REALTOR® Search Results item selected";
		
		
		//REALTOR® Information Details  (social media links, etc.)
		static final String REALTOR_DETAILS = "REALTOR® Information Details (social media links, etc.)";
		
		
		//Add to My REALTOR®
		static final String REALTOR_ADD = "Add to My REALTOR®";
		
		//My REALTORS (REALTOR® List)
		static final String REALTOR_TAB = "My REALTORS";
		
		
		//How REALTORS® Help selected
		static final String HOW_REALTORS_CLICK = "How REALTORS® Help selected";
		
		//How REALTORS® Help video played
		static final String HOW_REALTORS_VIDEO_PLAY = "How REALTORS® Help video played";
		
		//Visit Howrealtorshelp.ca
		static final String HOW_REALTORS_WEB = "Visit Howrealtorshelp.ca";
		
		//REALTOR® Injection clicked
		static final String HOW_REALTORS_INJECTION = "REALTOR® Injection";
	}
	
	/**
	 * The "(by page of origin)" texts hold no page themselves, so the origin is not part of the
	 * name. Clicked and sent are separate names for each contact option.
	 */
	public static interface Conversions {
		//By Family
		//Conversions > Contact Options > Email a Friend by Family
		//Email a Friend sent (by page of origin)
		static final String EMAIL_FRIEND_SENT= "Email a Friend sent (by page of origin)";
				
		//Email a Friend clicked (by page of origin)
		static final String EMAIL_FRIEND_CLICK= "Email a Friend clicked (by page of origin)";

		//Email a REALTOR® clicked (by page of origin)
		static final String EMAIL_REALTOR_CLICK = "Email a REALTOR® clicked (by page of origin)";
		
		//Email a REALTOR® sent (by page of origin)
		static final String EMAIL_REALTOR_SENT = "Email a REALTOR® sent (by page of origin)";
		
		//Email office clicked (by page of origin)
		static final String EMAIL_OFFICE_CLICK = "Email office clicked (by page of origin)";
		
		//Email office sent (by page of origin)
		static final String EMAIL_OFFICE_SENT = "Email office sent (by page of origin)";

		//By Action
		//Conversions > Email a Friend by Action
		//Email a Friend send copy sent
		static final String EMAIL_FRIEND_COPY_SENT= "Email a Friend send copy sent";
		
		//Conversions > Email a Friend by Action
		//Email a Friend send copy clicked
		static final String EMAIL_FRIEND_COPY_CLICK = "Email a Friend send copy clicked";
		
		//For Conversions > Contact Options
		//phone my REALTOR®
		static final String PHONE_MY_REALTOR = "Phone my REALTOR®";
		
		//phone a REALTOR®
		static final String PHONE_REALTOR= "Phone a REALTOR®";
		
		//Conversions > Contact Options
		//REALTOR® added to contacts
		static final String CONTACTS_ADD_REALTOR= "REALTOR® added to contacts";
		
		//Conversions > Contact Options
		//My REALTOR® added to contacts
		static final String CONTACTS_ADD_MY_REALTOR= "My REALTOR® added to contacts";
		
		//Conversions > By Action
		//Open Houses added to calendar
		static final String CALENDAR_ADD_OPEN_HOUSE = "Open Houses added to calendar";
	}
}
