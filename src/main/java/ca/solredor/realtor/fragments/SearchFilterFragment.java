/*
 * Drives the listing search filter screen: it inflates a long form of spinners, wheels, switches,
 * check boxes, date pickers and a keyword box, fills each from lookup lists, and shows or hides
 * whole sections according to the chosen property type, the sale/rent/both slider and the
 * residential or commercial app mode. onViewCreated runs a fixed sequence of finding views,
 * loading adapters and date dialogs, attaching listeners, and then copying the current
 * SearchFilter into the views, because that last step reads the adapters and fires the listeners
 * the earlier steps install. User edits are reported through
 * SearchFiltersListener.onFilterChanged, and getFilter builds a fresh SearchFilter, reading
 * spinners, wheels, switches and check boxes only when they are currently shown. The searchFilter
 * and filterMode fields are shared by all these paths: setFilter and the reset button replace the
 * filter, the slider rewrites filterMode, and getFilter overwrites searchFilter with the object it
 * returns.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelHorizontalView;

import ca.solredor.creaservice.core.Database.LookupDatabaseUtils;
import ca.solredor.creaservice.core.enums.TransactionTypeId;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.adapters.CreaArrayWheelAdapter;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.ListingSearchInterface;
import ca.solredor.realtor.interfaces.SearchFiltersListener;
import ca.solredor.realtor.interfaces.ValidationListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceSwitchCompat;
import ca.solredor.realtor.views.CREAResourceTextView;
import ca.solredor.realtor.views.CreaSpinner;
import ca.solredor.realtor.views.SlidingSeekTabLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements ValidationListener, and receives the host's listener interfaces in onAttach. View
 * references are stored in fields by initView during onViewCreated and stay null before that, so
 * every method that touches the form assumes the view has been created.
 */
public class SearchFilterFragment extends BaseFragment implements ValidationListener{

    /**
     * Bundle key for the transaction mode string passed to newInstance; onCreate reads it back
     * into filterMode.
     */
    private static final String FILTER_MODE = "filter_mode";
    private static  String TAG = SearchFilterFragment.class.getSimpleName();
    public static final String TAG_FILTER = "tag_filter";
    /**
     * The three values filterMode takes. Every comparison against them uses TextUtils.equals, so a
     * null filterMode matches none of them and falls into the code paths written for the both
     * case: both price sections, both size sections and a FOR_BOTH transaction type.
     */
    public static final String MODE_BOTH = "mode_both";
    public static final String MODE_RENT = "mode_rent";
    public static final String MODE_SALE = "mode_sale";
    /**
     * Current transaction mode, set from the arguments, by setFilterValues from the filter's
     * transaction type, and by the slider. It decides which price and size sections are shown and
     * which transaction type getNewFilter writes.
     */
    public String filterMode;

    /**
     * Single formatter for every date text view: setDate writes with it and the get...Date methods
     * parse the same MM/dd/yyyy text back, so the pattern has to stay the same in both directions.
     * Locale.US keeps the output independent of the device locale.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "MM/dd/yyyy", Locale.US);
    /**
     * Filter being shown or built. It stays null when no filter argument was given, and then
     * setFilterValues and the slider handler do nothing until setFilter supplies one. getNewFilter
     * replaces it with the object it returns, so after getFilter this field holds the freshly read
     * filter rather than the one passed to setFilter.
     */
    private SearchFilter searchFilter;
    /**
     * Gate the min/max price coupling. Each price listener skips setEnabledLimits on its first
     * callback, which the spinner delivers for its initial selection, and then sets its flag.
     * setFilterValues sets a flag early when the restored position is not 0, so a restored price
     * limits the opposite spinner at once.
     */
    private boolean mFirstMinSell;
    private boolean mFirstMaxSell;
    private boolean mFirstMinRent;
    private boolean mFirstMaxRent;
    /**
     * Error texts looked up once in setViewData and shown on the keyword box when it holds too
     * many keywords or a keyword longer than 30 characters.
     */
    private String keywordMaxCharError, keywordMaxWordError;

    /**
     * Set when the keyword box gains focus and cleared by the first text change that follows, so
     * the keyword modification analytics event is sent once per focus gain rather than once per
     * keystroke.
     */
    private boolean keywordFocus;

    private SlidingSeekTabLayout filterSlidingTabLayout;

    private CREAResourceTextView forSaleText, forLeaseText, bothText;

    private LinearLayout sectionContainer;

    private RelativeLayout propersyTypeSection;

    /**
     * Section containers whose visibility the property type listener rewrites on each selection.
     * Because getLookup and getBoolean test isShown, anything inside a hidden container is read as
     * null or false when the filter is built.
     */
    private LinearLayout salePriceSection, rentPriceSection, bedroomBathroomSection, landSizeSection, landAcreageSection,
            landFarmTypeSection, parkingSection, parkingSpotsSection, parkingTypeSection, newListingSection, newListingSubSection,
            openHouseSection, openHouseSubSection, moreOptionsSection, moreOptionsSubSection, basicSubSection, storiesSubsection,
            bedroomBathroomAgricultureSection, agricultureSection, propertySubSection, attachmentSubSection, ownershipSubsection,
            viewsSubSection, vacantLandFeaturesSubSection, featuresSubSection, landSizeSelectionSection, buildingTypeSection,
            buildingSizeSelectionSection, numberofUnitsSelectionSection, spaceAvailableSelectionSection,
            withPropertySwitchSection, propertyBusinessMajorSection, propertyBusinessMinorSection,
            siteFeaturesSection, parkingTypeMoreSection, buildingAmenitiesSection, amenitiesNearbySection, zoningTypeSection,
            utilityAvailableSection, landUseSubsection;

    private RelativeLayout keywordSubSection;

    /**
     * Selectors read by getNewFilter through getLookup. Most get their adapter in setViewData;
     * propertyTypeSpinner's adapter is rebuilt by setFilterValues for the current app mode, and
     * propertyBusinessMinorSpinner's by the business type listener or by setFilterValues.
     */
    private Spinner propertyTypeSpinner, priceMinSpinner, priceMaxSpinner, rentPriceMinSpinner, rentPriceMaxSpinner, landAcreageSpinner,
            farmTypeSpinner, parkingSpotsSpinner, parkingTypeSpinner, storiesSpinner, cropTypeSpinner, livestockSpinner,
            ownershipSpinner, viewsSpinner, buildingTypeSpinner, attachmentTypeSpinner, landSizeSelectionSpinner, buildingSizeSpinner,
            spaceAvailableSelectionSpinner, numberOfUnitsSpinner, propertyBusinessMajorSpinner, propertyBusinessMinorSpinner,
            amenitiesNearbySpinner, buildingAmenitiesSpinner, siteFeaturesSpinner, parkingTypeMoreSpinner,
            zoningTypeSpinner, utilityAvailableSpinner, landUseSpinner;

    /**
     * Kept as fields because the price listeners call setEnabledLimits on the opposite adapter: a
     * min spinner's listener calls it on the matching max adapter and a max spinner's listener on
     * the matching min adapter.
     */
    private CreaSpinnerAdapter mMinSellPrice, mMaxSellPrice, mMinRentPrice, mMaxRentPrice, businessMajorAdapter;

    private SwitchCompat newListingSwitch, openHouseSwitch, featureWaterFrontSwitch;

    private WheelHorizontalView bedroomWheel, bathroomWheel;

    /**
     * Date fields whose text serves as both display and storage: getNewFilter parses the dates
     * back from these texts, so they have to hold MM/dd/yyyy text written by setDate.
     */
    private TextView newListingDate, openHouseFromDate, openHouseToDate;

    private CheckBox airConditioningCheckBox, waterFrontCheckBox, fireplaceCheckBox, acreageCheckBox, poolCheckBox, garageCheckBox;

    private CREAResourceSwitchCompat withPropertySwitch;

    private MultiAutoCompleteTextView keywordEditText;

    private ImageButton keywordHelpButton;

    private CREAResourceButton mResetButton;

    private View buildingAttachmentRow;

    private ListingSearchInterface mListener;

    /**
     * Host callback told after most edits. It stays null unless the host is a
     * SearchListingsActivity, and each call site in this class checks for null first.
     */
    private SearchFiltersListener mFiltersListener;

    /**
     * Last property type position picked in the spinner. setFilterValues(false) restores it after
     * rebuilding the property type adapter, so moving the sale/rent/both slider keeps the user's
     * property type instead of reverting to the one stored in the filter.
     */
    private int propertyTypePrevIndex = 0;

    /**
     * Adapter over attachementTypes. It starts over the empty list, and the building type listener
     * clears and refills that same list in place before calling notifyDataSetChanged, so the
     * adapter and the list have to stay paired.
     */
    CreaSpinnerAdapter attachmentAdapter;
    ArrayList<LookupItem> attachementTypes = new ArrayList<>();

    /**
     * Mode seen at the last preference event. It starts null and is assigned only in onEvent, so
     * later events with an unchanged mode return early.
     */
    private CREAPreference.MODE currentMode;
    /**
     * Date dialogs are recreated rather than updated: each open house dialog fixes its min and max
     * dates from the _selected calendars when it is constructed, so setDate builds a new opposite
     * dialog whenever one end of the range changes.
     */
    private DatePickerDialog newListingDatePickerDialog;
    private DatePickerDialog openHouseFromDatePickerDialog;
    private DatePickerDialog openHouseToDatePickerDialog;
    /**
     * Wheel adapters are kept so setFilterValues can map a stored count to a wheel position and
     * getNewFilter can map the current position back to an item.
     */
    private CreaArrayWheelAdapter bedroomWheelAdapter;
    private CreaArrayWheelAdapter bathroomWheelAdapter;

    //keeping the selected open house date seprate
    //need to use so that don't change the value of textview itself
    private Calendar _selectedOpenHouseFromDate;
    /**
     * The from calendar is set to 00:00:00 and the to calendar to 23:59:59 of their picked days;
     * openHousePickerDialog reads them to bound the opposite dialog. Both stay null until
     * setupOpenHousesDatePickers fills them from the first pair of dialogs.
     */
    private Calendar _selectedOpenHouseToDate;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mode Filter mode.
     * @return A new instance of fragment SearchFilterFragment.
     */
    public static SearchFilterFragment newInstance(String mode, String filter) {
        // Stores the mode under FILTER_MODE; onCreate reads it back together with any SearchFilter
        // parcelable stored under TAG_FILTER.
        SearchFilterFragment fragment = new SearchFilterFragment();
        Bundle args = new Bundle();
        args.putString(FILTER_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them filterMode and searchFilter stay null, and
        // setFilterValues returns early until setFilter provides a filter.
        if (getArguments() != null) {
            filterMode = getArguments().getString(FILTER_MODE);
            searchFilter = getArguments().getParcelable(TAG_FILTER);
        }
    }

    /**
     * Sets up touch listener for the views to hide the keyboard.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so the view still handles it as usual
            // after the keyboard is hidden. EditText subclasses, including the keyword
            // MultiAutoCompleteTextView, are skipped so that tapping them does not dismiss the
            // keyboard they open. setOnTouchListener replaces any touch listener the view already
            // had.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboad(getActivity(), v);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Containers get the listener too, since they are not EditText, so a touch on empty
            // space between fields also hides the keyboard.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Times only the inflation of the large form layout and logs the elapsed milliseconds
        // under the tag INFLATE total time.
        long start = new Date().getTime();
        View view = inflater.inflate(R.layout.fragment_search_filter, container, false);

        long total = (new Date().getTime()) - start;
        Log.d("INFLATE total time", Long.toString(total));

        // Keyboard-hiding listeners are installed here, before onViewCreated attaches the form's
        // own listeners. setListeners installs click, selection and change listeners but no touch
        // listeners, so the two sets do not replace each other.
        setupUI(view.findViewById(R.id.fragment_search_filter_top_layout_id));

        return view;
    }

    /**
     * Looks up every form view through getView(), which the fragment has already assigned by the
     * time onViewCreated calls this method, and stores each one in a field for the rest of the
     * view's life.
     */
    private void initView(View v) {

        //find view for sliding tab layout
        filterSlidingTabLayout = (SlidingSeekTabLayout) getView().findViewById(R.id.filter_viewpager_tabs);
        // Three stops, matching the sale, rent and both positions handled by
        // onTransactionTypeSliderChange.
        filterSlidingTabLayout.setDotCount(3);

        forSaleText = (CREAResourceTextView) getView().findViewById(R.id.search_listings_for_sale_text);
        forLeaseText = (CREAResourceTextView) getView().findViewById(R.id.search_listings_for_lease_text);
        bothText = (CREAResourceTextView) getView().findViewById(R.id.search_listings_both_text);

        sectionContainer = (LinearLayout) getView().findViewById(R.id.section_containers);

        propersyTypeSection = (RelativeLayout) getView().findViewById(R.id.property_type_section);
        salePriceSection = (LinearLayout) getView().findViewById(R.id.sale_price_section);
        rentPriceSection = (LinearLayout) getView().findViewById(R.id.rent_price_section);
        bedroomBathroomSection = (LinearLayout) getView().findViewById(R.id.bedroom_bathroom_section);
        landSizeSection = (LinearLayout) getView().findViewById(R.id.land_size_section);
        landAcreageSection = (LinearLayout) getView().findViewById(R.id.acreage_subsection);
        landFarmTypeSection = (LinearLayout) getView().findViewById(R.id.farm_type_subsection);
        parkingSection = (LinearLayout) getView().findViewById(R.id.parking_section);
        parkingSpotsSection = (LinearLayout) getView().findViewById(R.id.spots_subsection);
        parkingTypeSection = (LinearLayout) getView().findViewById(R.id.parkign_type_subsection);
        newListingSection = (LinearLayout) getView().findViewById(R.id.new_listing_section);
        newListingSubSection = (LinearLayout) getView().findViewById(R.id.new_listing_subsection);
        openHouseSection = (LinearLayout) getView().findViewById(R.id.open_house_section);
        openHouseSubSection = (LinearLayout) getView().findViewById(R.id.open_house_subsection);
        moreOptionsSection = (LinearLayout) getView().findViewById(R.id.more_options_section);
        moreOptionsSubSection = (LinearLayout) getView().findViewById(R.id.more_options_subsection);
        // More options content is forced visible at start; the property type listener then shows
        // or hides its individual subsections.
        moreOptionsSubSection.setVisibility(View.VISIBLE);
        basicSubSection = (LinearLayout) getView().findViewById(R.id.basics_subsection);
        storiesSubsection = (LinearLayout) getView().findViewById(R.id.stories_subsection);
        bedroomBathroomAgricultureSection = (LinearLayout) getView().findViewById(R.id.bedroom_bathroom_agriculture_section);
        agricultureSection = (LinearLayout) getView().findViewById(R.id.agriculture_section);
        propertySubSection = (LinearLayout) getView().findViewById(R.id.property_subsection);
        attachmentSubSection = (LinearLayout) getView().findViewById(R.id.attachment_subsection);
        ownershipSubsection = (LinearLayout) getView().findViewById(R.id.ownership_subsection);
        viewsSubSection = (LinearLayout) getView().findViewById(R.id.views_subsection);
        vacantLandFeaturesSubSection = (LinearLayout) getView().findViewById(R.id.vacant_features_subsection);
        keywordSubSection = (RelativeLayout) getView().findViewById(R.id.keywords_subsection);
        featuresSubSection = (LinearLayout) getView().findViewById(R.id.features_subsection);

        propertyTypeSpinner = (Spinner) getView().findViewById(R.id.listing_search_property_type_filter);
        priceMinSpinner = (Spinner) getView().findViewById(R.id.listing_search_price_min_filter);
        priceMaxSpinner = (Spinner) getView().findViewById(R.id.listing_search_price_max_filter);
        rentPriceMinSpinner = (Spinner) getView().findViewById(R.id.listing_search_rent_price_min_filter);
        rentPriceMaxSpinner = (Spinner) getView().findViewById(R.id.listing_search_rent_price_max_filter);
        landAcreageSpinner = (Spinner) getView().findViewById(R.id.listing_search_acreage_size_filter);
        farmTypeSpinner = (Spinner) getView().findViewById(R.id.listing_search_farm_type_filter);
        parkingSpotsSpinner = (Spinner) getView().findViewById(R.id.listing_search_parking_spots_filter);
        parkingTypeSpinner = (Spinner) getView().findViewById(R.id.listing_search_paking_type_filter);
        bedroomWheel = (WheelHorizontalView) getView().findViewById(R.id.listing_search_bedroom_wheel_filter);
        bathroomWheel = (WheelHorizontalView) getView().findViewById(R.id.listing_search_bathroom_wheel_filter);
        newListingSwitch = (SwitchCompat) getView().findViewById(R.id.listing_search_new_listing_switch_filter);
        openHouseSwitch = (SwitchCompat) getView().findViewById(R.id.listing_search_open_houses_switch_filter);
        storiesSpinner = (Spinner) getView().findViewById(R.id.listing_search_stories_filter);
        cropTypeSpinner = (Spinner) getView().findViewById(R.id.listing_search_crops_filter);
        livestockSpinner = (Spinner) getView().findViewById(R.id.listing_search_livestock_filter);
        ownershipSpinner = (Spinner) getView().findViewById(R.id.listing_search_ownership_title_filter);
        viewsSpinner = (Spinner) getView().findViewById(R.id.listing_search_views_filter);

        buildingTypeSection = (LinearLayout) getView().findViewById(R.id.listing_search_building);
        buildingTypeSpinner = (Spinner) getView().findViewById(R.id.listing_search_building_filter);
        buildingAttachmentRow = getView().findViewById(R.id.building_attachment_row);
        attachmentTypeSpinner = (Spinner) getView().findViewById(R.id.listing_search_attachement_filter);
        keywordEditText = (MultiAutoCompleteTextView) getView().findViewById(R.id.listing_search_keyword_filter);
        keywordHelpButton = (ImageButton) getView().findViewById(R.id.listing_search_keyword_help);
        airConditioningCheckBox = (CheckBox) getView().findViewById(R.id.listing_search_air_conditioning_filter);
        waterFrontCheckBox = (CheckBox) getView().findViewById(R.id.listing_search_water_front_filter);
        fireplaceCheckBox = (CheckBox) getView().findViewById(R.id.listing_search_fireplace_filter);
        acreageCheckBox = (CheckBox) getView().findViewById(R.id.listing_search_acreage_filter);
        poolCheckBox = (CheckBox) getView().findViewById(R.id.listing_search_pool_filter);
        garageCheckBox = (CheckBox) getView().findViewById(R.id.listing_search_garage_filter);
        featureWaterFrontSwitch = (SwitchCompat) getView().findViewById(R.id.listing_search_features_filter);
        mResetButton = (CREAResourceButton) getView().findViewById(R.id.listing_search_clear_button);

        //new additional search filter layout
        landSizeSelectionSection = (LinearLayout) getView().findViewById(R.id.search_filter_land_size_selection_section);
        landSizeSelectionSpinner = (Spinner) getView().findViewById(R.id.search_filter_land_size_spinner);

        buildingSizeSelectionSection = (LinearLayout) getView().findViewById(R.id.search_filter_building_size_selection_section);
        buildingSizeSpinner = (Spinner) getView().findViewById(R.id.search_filter_building_size_spinner);

        numberofUnitsSelectionSection = (LinearLayout) getView().findViewById(R.id.search_filter_number_units_selection_section);
        numberOfUnitsSpinner = (Spinner) getView().findViewById(R.id.search_filter_number_units_spinner);

        spaceAvailableSelectionSection = (LinearLayout) getView().findViewById(R.id.search_filter_space_available_selection_section);
        spaceAvailableSelectionSpinner = (Spinner) getView().findViewById(R.id.search_filter_space_available_spinner);

        withPropertySwitchSection = (LinearLayout) getView().findViewById(R.id.search_filter_business_property_type_switch_section);
        withPropertySwitch = (CREAResourceSwitchCompat) getView().findViewById(R.id.search_filter_business_property_type_switch);

        propertyBusinessMajorSection = (LinearLayout) getView().findViewById(R.id.search_filter_business_property_major_section);
        propertyBusinessMajorSpinner = (Spinner) getView().findViewById(R.id.search_filter_major_business_spinner);

        propertyBusinessMinorSection = (LinearLayout) getView().findViewById(R.id.search_filter_business_property_minor_section);
        propertyBusinessMinorSpinner = (Spinner) getView().findViewById(R.id.search_filter_minor_business_spinner);

        siteFeaturesSection = (LinearLayout) getView().findViewById(R.id.search_filter_site_features);
        siteFeaturesSpinner = (Spinner) getView().findViewById(R.id.listing_search_site_features_filter);

        parkingTypeMoreSection = (LinearLayout) getView().findViewById(R.id.search_filter_parking_type);
        parkingTypeMoreSpinner = (Spinner) getView().findViewById(R.id.listing_search_parking_filter);

        buildingAmenitiesSection = (LinearLayout) getView().findViewById(R.id.search_filter_building_amenities);
        buildingAmenitiesSpinner = (Spinner) getView().findViewById(R.id.listing_search_building_amenities_filter);

        amenitiesNearbySection = (LinearLayout) getView().findViewById(R.id.search_filter_amenities_nearby);
        amenitiesNearbySpinner = (Spinner) getView().findViewById(R.id.listing_search_amenities_nearby_filter);

        zoningTypeSection = (LinearLayout) getView().findViewById(R.id.attachment_zoning_type);
        zoningTypeSpinner = (Spinner) getView().findViewById(R.id.attachment_zoning_type_filter);

        utilityAvailableSection = (LinearLayout) getView().findViewById(R.id.attachment_utility_available);
        utilityAvailableSpinner = (Spinner) getView().findViewById(R.id.attachment_utility_available_filter);

        landUseSubsection = (LinearLayout) getView().findViewById(R.id.land_use_subsection);
        landUseSpinner = (CreaSpinner) getView().findViewById(R.id.listing_land_use);
    }

    /**
     * Fills the selectors from lookup data, some fetched by numeric lookup id strings and others
     * by lookup type names through CREAUtils, then builds the date dialogs and the keyword
     * suggestions. It has to run after initView and before setFilterValues, because
     * setFilterValues casts these spinners' adapters to ArrayAdapter and calls getPosition on
     * them, which would throw on a spinner left without an adapter.
     */
    private void setViewData() {

        zoningTypeSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupId(getContext(), "49")));
        utilityAvailableSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupId(getContext(), "50")));
        buildingAmenitiesSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupId(getContext(), "43")));
        amenitiesNearbySpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupId(getContext(), "44")));
        parkingTypeMoreSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPParkingType")));
        siteFeaturesSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupId(getContext(), "48")));
        numberOfUnitsSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupId(getContext(), "42")));
        spaceAvailableSelectionSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupId(getContext(), "45")));
        // The business listener does not ask the spinner for its item: it re-reads lookup id "41"
        // and indexes that list by position, so the list and this adapter have to come back in the
        // same order.
        businessMajorAdapter = new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupId(getContext(), "41"));
        propertyBusinessMajorSpinner.setAdapter(businessMajorAdapter);

        //init Building size selectors
        buildingSizeSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupId(getContext(), "40")));

        // Each price adapter gets R.string.price_dollar_sign twice in addition to its list. These
        // four adapters are the ones the price listeners later limit with setEnabledLimits.
        mMinSellPrice = new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "MinSalePrices"),
                R.string.price_dollar_sign, R.string.price_dollar_sign);
        priceMinSpinner.setAdapter(mMinSellPrice);


        mMaxSellPrice = new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "MaxSalePrices"),
                R.string.price_dollar_sign, R.string.price_dollar_sign);
        priceMaxSpinner.setAdapter(mMaxSellPrice);

        mMinRentPrice = new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "MinRentPrices"),
                R.string.price_dollar_sign, R.string.price_dollar_sign);
        rentPriceMinSpinner.setAdapter(mMinRentPrice);

        mMaxRentPrice = new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "MaxRentPrices"),
                R.string.price_dollar_sign, R.string.price_dollar_sign);
        rentPriceMaxSpinner.setAdapter(mMaxRentPrice);

        landAcreageSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPLotsizes")));

        farmTypeSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "FarmType")));

        parkingSpotsSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPParkingSpaces")));

        parkingTypeSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPParkingType")));

        storiesSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPStories")));

        cropTypeSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "CropType")));

        livestockSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LivestockType")));

        ownershipSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPOwnershipTypeGroup")));

        viewsSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPViewTypeGroup")));

        buildingTypeSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPBuildingType")));

        // Starts over the empty attachementTypes list; the building type listener fills it once a
        // building type is chosen.
        attachmentAdapter = new CreaSpinnerAdapter(getActivity(),  attachementTypes);
        attachmentTypeSpinner.setAdapter(attachmentAdapter);


        // Wheel item layout and text view id are set before the adapter is attached to the wheel.
        bedroomWheelAdapter = new CreaArrayWheelAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "BedRooms"));
        bedroomWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        bedroomWheelAdapter.setItemTextResource(R.id.text);
        bedroomWheel.setViewAdapter(bedroomWheelAdapter);

        bathroomWheelAdapter = new CreaArrayWheelAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "BathRooms"));
        bathroomWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        bathroomWheelAdapter.setItemTextResource(R.id.text);
        bathroomWheel.setViewAdapter(bathroomWheelAdapter);

        landUseSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                CREAUtils.getLookupItemsFromLookupType(getActivity(), "60")));

        // Both date setups run before setFilterValues, which replaces the shown dates only when
        // the filter has new listings or open houses turned on. Otherwise the defaults written
        // here remain: seven days ago for new listings, and today through seven days ahead for
        // open houses.
        setupNewListingDatePicker(getView());


        setupOpenHousesDatePickers(getView());


        // Converts the integer resource, treated as dp, to pixels with round-half-up: for a value
        // of 8 at density 1.5, 8 × 1.5 + 0.5 = 12.5, which the int cast truncates to 12. The
        // result is added to each check box's existing left padding rather than replacing it.
        float scale = getResources().getDisplayMetrics().density;
        //convert the DP into pixel
        int pixels = (int) (getActivity().getResources().getInteger(R.integer.checkbox_padding_left) * scale + 0.5f);
        airConditioningCheckBox.setPadding(pixels + airConditioningCheckBox.getPaddingLeft(), airConditioningCheckBox.getPaddingTop(), airConditioningCheckBox.getPaddingRight(), airConditioningCheckBox.getPaddingBottom());
        poolCheckBox.setPadding(pixels + poolCheckBox.getPaddingLeft(), poolCheckBox.getPaddingTop(), poolCheckBox.getPaddingRight(), poolCheckBox.getPaddingBottom());
        fireplaceCheckBox.setPadding(pixels + fireplaceCheckBox.getPaddingLeft(), fireplaceCheckBox.getPaddingTop(), fireplaceCheckBox.getPaddingRight(), fireplaceCheckBox.getPaddingBottom());
        waterFrontCheckBox.setPadding(pixels + waterFrontCheckBox.getPaddingLeft(), waterFrontCheckBox.getPaddingTop(), waterFrontCheckBox.getPaddingRight(), waterFrontCheckBox.getPaddingBottom());
        acreageCheckBox.setPadding(pixels + acreageCheckBox.getPaddingLeft(), acreageCheckBox.getPaddingTop(), acreageCheckBox.getPaddingRight(), acreageCheckBox.getPaddingBottom());
        garageCheckBox.setPadding(pixels + garageCheckBox.getPaddingLeft(), garageCheckBox.getPaddingTop(), garageCheckBox.getPaddingRight(), garageCheckBox.getPaddingBottom());

        // Logged on each view creation, since setViewData runs from onViewCreated.
        CREAAnalytics.getInstance(getContext()).event("Search Filter Selected", "navigation", "click",
                "search filter selected");

        // Suggestions come from a comma separated preference string chosen by language: 0 selects
        // the English list and any other value the French list. The CommaTokenizer set next lets
        // the field complete one keyword per comma separated token.
        String[] words = CREAPreference.getInstance(getActivity()).getDefaultLanguage() == 0 ? CREAPreference.getInstance(getActivity()).getKeywordEnglish().split(",")
                : CREAPreference.getInstance(getActivity()).getKeywordFrench().split(",");
        ArrayAdapter<String> edittextAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, words);
        keywordEditText.setAdapter(edittextAdapter);

        MultiAutoCompleteTextView.CommaTokenizer tokenizer = new MultiAutoCompleteTextView.CommaTokenizer();
        keywordEditText.setTokenizer(tokenizer);

        // Error texts are read by resource id strings at setup and kept in fields, so they are
        // refreshed only when the view is created again.
        keywordMaxCharError = CREAUtils.getStringByResourceID(getActivity(), "2117");
        keywordMaxWordError = CREAUtils.getStringByResourceID(getActivity(), "2116");

        // The lease label depends on the app mode; onEvent applies the same two resource ids when
        // the mode changes later. A mode matching neither case leaves the label as laid out.
        CREAPreference.MODE mode = CREAPreference.getInstance(getContext()).getMode();
        switch(mode) {
            case RESIDENTIAL:
                forLeaseText.setResourceId("267");
                break;
            case COMMERCIAL:
                forLeaseText.setResourceId("2519");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views are found before adapters are attached, listeners are attached
        // before values are restored so the switch and spinner callbacks run while the stored
        // values are applied, and restoring values reads the adapters created by setViewData.
        initView(view);

        // Populate spinners
        setViewData();

        // Call this method last to set listeners
        setListeners(view);

        //Set the filter data
        setFilterValues(true);
    }

    /**
     * Maps slider positions 0, 1 and 2 to sale, rent and both, updating filterMode and the
     * filter's transaction type together, and gives the chosen label font face 3 and the other two
     * font face 0. Any other progress value changes neither but still reaches
     * setFilterValues(false), which keeps the user's current property type position instead of
     * reapplying the filter's.
     */
    private void onTransactionTypeSliderChange(int progress) {
        // Nothing happens before the fragment is added or while no filter is set, so slider moves
        // made before setFilter leave filterMode unchanged.
        if (isAdded() && searchFilter != null) {
            if (progress == 0) {
                filterMode = MODE_SALE;
                searchFilter.transactionTypeId = TransactionTypeId.FOR_SALE;

                forSaleText.setFontFace(3);
                forLeaseText.setFontFace(0);
                bothText.setFontFace(0);

            } else if (progress == 1) {
                filterMode = MODE_RENT;
                searchFilter.transactionTypeId = TransactionTypeId.FOR_RENT;

                forLeaseText.setFontFace(3);
                forSaleText.setFontFace(0);
                bothText.setFontFace(0);

            } else if (progress == 2) {
                filterMode = MODE_BOTH;
                searchFilter.transactionTypeId = TransactionTypeId.FOR_BOTH;

                forLeaseText.setFontFace(0);
                forSaleText.setFontFace(0);
                bothText.setFontFace(3);
            }

            // Populate new filter after changing property type.
            setFilterValues(false);
        }

    }

    private void setListeners(View v) {

        // All three SeekBar callbacks route the current progress through the same mapping, with
        // any value outside 0 to 2 treated as 0, so a touch start, each progress change and the
        // touch release each recompute the mode and reapply the filter values.
        filterSlidingTabLayout.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch(progress){
                    case 0:
                        onTransactionTypeSliderChange(0);
                        break;
                    case 1:
                        onTransactionTypeSliderChange(1);
                        break;
                    case 2:
                        onTransactionTypeSliderChange(2);
                        break;
                    default:
                        onTransactionTypeSliderChange(0);
                }

            }

            // Starting a drag reapplies the current position, so even a tap that does not move the
            // slider refreshes the sections.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                switch(seekBar.getProgress()){
                    case 0:
                        onTransactionTypeSliderChange(0);
                        break;
                    case 1:
                        onTransactionTypeSliderChange(1);
                        break;
                    case 2:
                        onTransactionTypeSliderChange(2);
                        break;
                    default:
                        onTransactionTypeSliderChange(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                switch(seekBar.getProgress()){
                    case 0:
                        onTransactionTypeSliderChange(0);
                        break;
                    case 1:
                        onTransactionTypeSliderChange(1);
                        break;
                    case 2:
                        onTransactionTypeSliderChange(2);
                        break;
                    default:
                        onTransactionTypeSliderChange(0);
                }
            }
        });

        // Looks the selected item up by re-reading lookup id "41" and indexing it with the spinner
        // position. Position 0 hides the sub-type section; any other position shows it and
        // rebuilds the sub-type adapter from BusinessTypeSubType entries filtered by the selected
        // item's Value. This listener does not notify mFiltersListener.
        propertyBusinessMajorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LookupItem selectedItem = CREAUtils.getLookupItemsFromLookupId(getContext(), "41").get(position);
                if (position == 0) propertyBusinessMinorSection.setVisibility(View.GONE);
                else {
                    propertyBusinessMinorSection.setVisibility(View.VISIBLE);
                    propertyBusinessMinorSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                            CREAUtils.getLookupItemsFromLookupType(getContext(), "BusinessTypeSubType", selectedItem.Value)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Shows and hides form sections for the selected property type. The branch is chosen by
        // app mode first, then by the first LookupDatabaseUtils predicate that matches, so an item
        // matching two predicates gets the earlier branch. Branches do not all set the same
        // sections: any section a branch leaves out keeps whatever visibility the previous
        // selection or initView gave it. The listener ends by notifying mFiltersListener.
        propertyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Save new property type value. This will update the previous value only after a new selection is made by the user.
                // Otherwise, the "setFilter" method would alter it unwantedly.
                propertyTypePrevIndex = position;

                LookupItem selectedItem = (LookupItem) propertyTypeSpinner.getSelectedItem();
                // Residential mode tests residential, recreational, condo, isFam, agriculture,
                // parking and vacant land in that order, with a final branch for anything else.
                if (CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL) {
                    if (LookupDatabaseUtils.isResidential(selectedItem)) {
                        //hide other selection
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(View.GONE);

                        bedroomBathroomSection.setVisibility(View.VISIBLE);
                        landSizeSelectionSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.VISIBLE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.VISIBLE);
                        storiesSubsection.setVisibility(View.VISIBLE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        ownershipSubsection.setVisibility(View.VISIBLE);
                        viewsSubSection.setVisibility(View.VISIBLE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        buildingTypeSection.setVisibility(View.VISIBLE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                        airConditioningCheckBox.setVisibility(View.VISIBLE);
                        waterFrontCheckBox.setVisibility(View.VISIBLE);
                        fireplaceCheckBox.setVisibility(View.VISIBLE);
                        acreageCheckBox.setVisibility(View.VISIBLE);
                        poolCheckBox.setVisibility(View.VISIBLE);
                        garageCheckBox.setVisibility(View.VISIBLE);

                        //hide other selection
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);

                    } else if (LookupDatabaseUtils.isRecreational(selectedItem)) {
                        //hide other selection
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(View.GONE);

                        bedroomBathroomSection.setVisibility(View.VISIBLE);
                        landSizeSelectionSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.VISIBLE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.VISIBLE);
                        storiesSubsection.setVisibility(View.VISIBLE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        buildingTypeSection.setVisibility(View.VISIBLE);
                        ownershipSubsection.setVisibility(View.VISIBLE);
                        viewsSubSection.setVisibility(View.VISIBLE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                        airConditioningCheckBox.setVisibility(View.VISIBLE);
                        waterFrontCheckBox.setVisibility(View.VISIBLE);
                        fireplaceCheckBox.setVisibility(View.VISIBLE);
                        acreageCheckBox.setVisibility(View.VISIBLE);
                        poolCheckBox.setVisibility(View.VISIBLE);
                        garageCheckBox.setVisibility(View.VISIBLE);

                        //hide other selection
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);

                    }
                    else if (LookupDatabaseUtils.isCondo(selectedItem)) {
                        //hide other selection
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(View.GONE);

                        bedroomBathroomSection.setVisibility(View.VISIBLE);
                        landSizeSelectionSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.VISIBLE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.VISIBLE);
                        storiesSubsection.setVisibility(View.VISIBLE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        buildingTypeSection.setVisibility(View.VISIBLE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.VISIBLE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                        airConditioningCheckBox.setVisibility(View.VISIBLE);
                        waterFrontCheckBox.setVisibility(View.VISIBLE);
                        fireplaceCheckBox.setVisibility(View.VISIBLE);
                        acreageCheckBox.setVisibility(View.VISIBLE);
                        poolCheckBox.setVisibility(View.VISIBLE);
                        garageCheckBox.setVisibility(View.VISIBLE);

                        //hide other selection
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);

                    } else if (LookupDatabaseUtils.isFam(selectedItem)) {
                        // Shows building size, number of units, parking type, building amenities
                        // and amenities nearby, and hides bedrooms, stories, ownership, views and
                        // the business sections. Open houses, features, keywords and the
                        // attachment row stay visible.
                        landSizeSelectionSection.setVisibility(View.GONE);

                        buildingSizeSelectionSection.setVisibility(View.VISIBLE);
                        numberofUnitsSelectionSection.setVisibility(View.VISIBLE);
                        spaceAvailableSelectionSection.setVisibility(View.GONE);

                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        parkingSpotsSection.setVisibility(View.GONE);
                        parkingTypeSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.VISIBLE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.VISIBLE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.VISIBLE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.VISIBLE);
                        amenitiesNearbySection.setVisibility(View.VISIBLE);
                        withPropertySwitchSection.setVisibility(View.GONE);

                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);

                        // The size sections then follow the transaction mode: sale shows only
                        // building size, rent only space available, and both or a null mode shows
                        // the two. Every mode selects index 11 in the number of units spinner.
                        if (TextUtils.equals(filterMode, MODE_SALE)) {
                            spaceAvailableSelectionSection.setVisibility(View.GONE);
                            buildingSizeSelectionSection.setVisibility(View.VISIBLE);
                            numberOfUnitsSpinner.setSelection(11);
                        } else if (TextUtils.equals(filterMode, MODE_RENT)) {
                            spaceAvailableSelectionSection.setVisibility(View.VISIBLE);
                            buildingSizeSelectionSection.setVisibility(View.GONE);
                            numberOfUnitsSpinner.setSelection(11);
                        } else {
                            spaceAvailableSelectionSection.setVisibility(View.VISIBLE);
                            buildingSizeSelectionSection.setVisibility(View.VISIBLE);
                            numberOfUnitsSpinner.setSelection(11);
                        }
                    } else if (LookupDatabaseUtils.isAgriculture(selectedItem)) {
                        //hide other selection
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(View.GONE);

                        // Agriculture shows acreage and farm type inside the land size section,
                        // the agriculture subsection and bedrooms, and hides open houses and
                        // basics. Several sections are set twice in this branch and the later call
                        // decides: building type, views and the attachment row end up visible,
                        // zoning and utilities hidden.
                        bedroomBathroomSection.setVisibility(View.VISIBLE);
                        landSizeSelectionSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.VISIBLE);
                        landAcreageSection.setVisibility(View.VISIBLE);
                        landFarmTypeSection.setVisibility(View.VISIBLE);
                        landUseSubsection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        //no open house
                        openHouseSection.setVisibility(View.GONE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.VISIBLE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);
                        //hide other selection
                        buildingTypeSection.setVisibility(View.GONE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);

                        buildingTypeSection.setVisibility(View.VISIBLE);
                        viewsSubSection.setVisibility(View.VISIBLE);

                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.VISIBLE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);

                        airConditioningCheckBox.setVisibility(View.VISIBLE);
                        waterFrontCheckBox.setVisibility(View.VISIBLE);
                        fireplaceCheckBox.setVisibility(View.VISIBLE);
                        acreageCheckBox.setVisibility(View.VISIBLE);
                        poolCheckBox.setVisibility(View.VISIBLE);
                        garageCheckBox.setVisibility(View.VISIBLE);
                    } else if (LookupDatabaseUtils.isParking(selectedItem)) {
                        //hide other selection
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(View.GONE);

                        // Parking shows the parking section with its spots and type rows, hides
                        // bedrooms, open houses and the property, features and basics subsections,
                        // and keeps keywords and the attachment row. The business, amenity, site
                        // feature, zoning and utility sections are not touched in this branch.
                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSelectionSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.VISIBLE);
                        parkingSpotsSection.setVisibility(View.VISIBLE);
                        parkingTypeSection.setVisibility(View.VISIBLE);
                        newListingSection.setVisibility(View.VISIBLE);
                        //no open house
                        openHouseSection.setVisibility(View.GONE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                    } else if (LookupDatabaseUtils.isVacantLand(selectedItem)) {
                        //hide other selection
                        landSizeSelectionSection.setVisibility(View.GONE);
                        // Vacant land shows acreage and land use inside the land size section,
                        // open houses, views and the vacant land features subsection, and hides
                        // bedrooms, basics, features and the attachment row.
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(View.GONE);

                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.VISIBLE);
                        landAcreageSection.setVisibility(View.VISIBLE);
                        landFarmTypeSection.setVisibility(View.GONE);
                        landUseSubsection.setVisibility(View.VISIBLE);
                        buildingSizeSelectionSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.VISIBLE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.VISIBLE);
                        vacantLandFeaturesSubSection.setVisibility(View.VISIBLE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                        buildingAttachmentRow.setVisibility(View.GONE);

                    } else {
                        // Fallback for any other residential item: keeps new listings, open
                        // houses, more options and keywords, and hides the size, bedroom, parking,
                        // stories, property, agriculture, basics and features sections. The
                        // attachment row is set visible and later hidden, so it ends hidden.
                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSelectionSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.VISIBLE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);

                        storiesSubsection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        basicSubSection.setVisibility(View.GONE);
                        buildingAttachmentRow.setVisibility(View.GONE);
                        featuresSubSection.setVisibility(View.GONE);
                    }

            } else {
                    // Commercial sections
                    if (LookupDatabaseUtils.isBusiness(selectedItem)) {
                        //display change for business for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                        // Commercial mode tests business, isFam, retail, industrial, office,
                        // vacant land, agriculture, hospitality and institutional in that order
                        // before its fallback. Each of these branches ties the two size sections
                        // to filterMode: building size is hidden only for rent and space available
                        // only for sale, so with MODE_BOTH or a null mode both show.
                        buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);

                        // Business also shows the business type and with-property switch sections,
                        // keeps the sub-type section hidden until the business listener sees a
                        // non-zero type, and hides open houses, features and the attachment row.
                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        parkingSpotsSection.setVisibility(View.GONE);
                        parkingTypeSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.GONE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        propertyBusinessMajorSection.setVisibility(View.VISIBLE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.VISIBLE);

                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                        buildingAttachmentRow.setVisibility(View.GONE);
                    } else if (LookupDatabaseUtils.isFam(selectedItem)) {
                    //display change for FAM for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        numberofUnitsSelectionSection.setVisibility(View.VISIBLE);
                        // Commercial isFam shows number of units with index 11 selected, open
                        // houses, features and the attachment row, and hides building type,
                        // zoning, utilities and the business and amenity sections.
                        numberOfUnitsSpinner.setSelection(11);
                        spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);

                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        parkingSpotsSection.setVisibility(View.GONE);
                    parkingTypeSection.setVisibility(View.GONE);
                    newListingSection.setVisibility(View.VISIBLE);
                    openHouseSection.setVisibility(View.VISIBLE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                    basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);

                        buildingTypeSection.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                    } else if (LookupDatabaseUtils.isRetail(selectedItem)) {
                        //display change for retail for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);

                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        parkingSpotsSection.setVisibility(View.GONE);
                        parkingTypeSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.GONE);

                        // Retail's more options content depends on the mode. For sale it shows the
                        // property subsection with parking type and the attachment row. For rent
                        // and for both it keeps more options and keywords, hides the property,
                        // features, basics and stories subsections, and the attachment row ends
                        // hidden because its second call wins.
                        if (TextUtils.equals(filterMode, MODE_SALE)) {
                            moreOptionsSection.setVisibility(View.VISIBLE);
                            basicSubSection.setVisibility(View.GONE);
                            storiesSubsection.setVisibility(View.GONE);
                            bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                            agricultureSection.setVisibility(View.GONE);
                            propertySubSection.setVisibility(View.VISIBLE);
                            propertyBusinessMajorSection.setVisibility(View.GONE);
                            propertyBusinessMinorSection.setVisibility(View.GONE);
                            parkingTypeMoreSection.setVisibility(View.VISIBLE);
                            siteFeaturesSection.setVisibility(View.GONE);
                            buildingAmenitiesSection.setVisibility(View.GONE);
                            amenitiesNearbySection.setVisibility(View.GONE);
                            withPropertySwitchSection.setVisibility(View.GONE);
                            ownershipSubsection.setVisibility(View.GONE);
                            viewsSubSection.setVisibility(View.GONE);
                            vacantLandFeaturesSubSection.setVisibility(View.GONE);
                            keywordSubSection.setVisibility(View.VISIBLE);
                            featuresSubSection.setVisibility(View.GONE);
                            buildingAttachmentRow.setVisibility(View.VISIBLE);
                        } else if (TextUtils.equals(filterMode, MODE_RENT)) {
                            moreOptionsSection.setVisibility(View.VISIBLE);
                            keywordSubSection.setVisibility(View.VISIBLE);
                            buildingAttachmentRow.setVisibility(View.VISIBLE);

                            bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                            storiesSubsection.setVisibility(View.GONE);
                            propertySubSection.setVisibility(View.GONE);
                            agricultureSection.setVisibility(View.GONE);
                            basicSubSection.setVisibility(View.GONE);
                            buildingAttachmentRow.setVisibility(View.GONE);
                            featuresSubSection.setVisibility(View.GONE);
                        } else {
                            moreOptionsSection.setVisibility(View.VISIBLE);
                            keywordSubSection.setVisibility(View.VISIBLE);
                            buildingAttachmentRow.setVisibility(View.VISIBLE);

                            bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                            storiesSubsection.setVisibility(View.GONE);
                            propertySubSection.setVisibility(View.GONE);
                            agricultureSection.setVisibility(View.GONE);
                            basicSubSection.setVisibility(View.GONE);
                            buildingAttachmentRow.setVisibility(View.GONE);
                            featuresSubSection.setVisibility(View.GONE);
                        }
                    } else if (LookupDatabaseUtils.isIndustrial(selectedItem)) {
                        //display change for industrial for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);

                        bedroomBathroomSection.setVisibility(View.GONE);
                    // Industrial shows the land size section with its land use and farm type rows
                    // hidden, and the property subsection without the attachment row; zoning is
                    // hidden.
                    landSizeSection.setVisibility(View.VISIBLE);
                        landUseSubsection.setVisibility(View.GONE);
                        landFarmTypeSection.setVisibility(View.GONE);
                    parkingSection.setVisibility(View.GONE);
                    parkingSpotsSection.setVisibility(View.GONE);
                    parkingTypeSection.setVisibility(View.GONE);
                    newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.GONE);
                    moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.GONE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                    }
                    else if (LookupDatabaseUtils.isOffice(selectedItem)) {
                        //display change for office for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);

                        // Office hides the land size, parking, property and building type sections
                        // along with zoning and utilities, leaving the size sections, new
                        // listings, more options and keywords.
                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        parkingSpotsSection.setVisibility(View.GONE);
                        parkingTypeSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.GONE);
                        moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.GONE);
                        buildingAttachmentRow.setVisibility(View.GONE);
                        buildingTypeSection.setVisibility(View.GONE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                    }
                    else if (LookupDatabaseUtils.isVacantLand(selectedItem)) {
                        //display change for vacant land for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);

                        // Commercial vacant land shows the land size section without farm type and
                        // land use rows, and shows zoning, utilities and the attachment row while
                        // hiding building type.
                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.VISIBLE);
                        landFarmTypeSection.setVisibility(View.GONE);
                    parkingSection.setVisibility(View.GONE);
                    parkingSpotsSection.setVisibility(View.GONE);
                    parkingTypeSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.GONE);
                    moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                    landUseSubsection.setVisibility(View.GONE);
                    propertySubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                        zoningTypeSection.setVisibility(View.VISIBLE);
                        utilityAvailableSection.setVisibility(View.VISIBLE);
                        buildingTypeSection.setVisibility(View.GONE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                    }
                    else if (LookupDatabaseUtils.isAgriculture(selectedItem)) {
                        //display change for agriculture for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                        buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);
                        // Commercial agriculture shows acreage and farm type in the land size
                        // section but hides the agriculture subsection. Zoning is hidden and later
                        // shown again, so it ends visible; utilities stay hidden.
                        bedroomBathroomSection.setVisibility(View.GONE);
                    landSizeSection.setVisibility(View.VISIBLE);
                        landAcreageSection.setVisibility(View.VISIBLE);
                        landFarmTypeSection.setVisibility(View.VISIBLE);
                    landUseSubsection.setVisibility(View.GONE);
                    parkingSection.setVisibility(View.GONE);
                    newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                    moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);


                        buildingTypeSection.setVisibility(View.GONE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        zoningTypeSection.setVisibility(View.VISIBLE);
                        utilityAvailableSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                    }
                    else if (LookupDatabaseUtils.isHospitality(selectedItem)) {
                        //display change for hospitality for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                    buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);

                        // Hospitality shows the land size section without the farm type row, and
                        // the property subsection with the attachment row; zoning, utilities and
                        // building type are hidden.
                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.VISIBLE);
                        landFarmTypeSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.VISIBLE);
                    parkingSection.setVisibility(View.GONE);
                    parkingSpotsSection.setVisibility(View.GONE);
                    parkingTypeSection.setVisibility(View.GONE);
                    newListingSection.setVisibility(View.VISIBLE);
                    openHouseSection.setVisibility(View.GONE);
                    moreOptionsSection.setVisibility(View.VISIBLE);
                    basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                        zoningTypeSection.setVisibility(View.GONE);
                        utilityAvailableSection.setVisibility(View.GONE);

                        buildingTypeSection.setVisibility(View.GONE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                        withPropertySwitchSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                    }

                    else if (LookupDatabaseUtils.isInstitutional(selectedItem))
                    {
                        //display change for institutional for sale and rent
                        landSizeSelectionSection.setVisibility(View.GONE);
                    buildingSizeSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_RENT) ? View.GONE : View.VISIBLE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);
                    spaceAvailableSelectionSection.setVisibility(TextUtils.equals(filterMode, MODE_SALE) ? View.GONE : View.VISIBLE);

                        // Sets the same sections to the same states as the hospitality branch.
                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.VISIBLE);
                        landFarmTypeSection.setVisibility(View.GONE);
                    parkingSection.setVisibility(View.GONE);
                    parkingSpotsSection.setVisibility(View.GONE);
                    parkingTypeSection.setVisibility(View.GONE);
                    newListingSection.setVisibility(View.VISIBLE);
                    openHouseSection.setVisibility(View.GONE);
                    moreOptionsSection.setVisibility(View.VISIBLE);
                    basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                    buildingTypeSection.setVisibility(View.GONE);
                        propertySubSection.setVisibility(View.VISIBLE);
                        buildingAttachmentRow.setVisibility(View.VISIBLE);
                        zoningTypeSection.setVisibility(View.GONE);
                    utilityAvailableSection.setVisibility(View.GONE);
                        propertyBusinessMajorSection.setVisibility(View.GONE);
                        propertyBusinessMinorSection.setVisibility(View.GONE);
                        parkingTypeMoreSection.setVisibility(View.GONE);
                        siteFeaturesSection.setVisibility(View.GONE);
                        buildingAmenitiesSection.setVisibility(View.GONE);
                        amenitiesNearbySection.setVisibility(View.GONE);
                    withPropertySwitchSection.setVisibility(View.GONE);
                        ownershipSubsection.setVisibility(View.GONE);
                        viewsSubSection.setVisibility(View.GONE);
                        vacantLandFeaturesSubSection.setVisibility(View.GONE);
                        keywordSubSection.setVisibility(View.VISIBLE);
                        featuresSubSection.setVisibility(View.GONE);
                    }
                else {
                    // Fallback for other commercial items: explicit mode checks give the same size
                    // sections as the named branches, and of the main sections only new listings,
                    // more options and keywords are shown.
                    if (TextUtils.equals(filterMode, MODE_SALE)) {
                        buildingSizeSelectionSection.setVisibility(View.VISIBLE);
                        spaceAvailableSelectionSection.setVisibility(View.GONE);
                    } else if (TextUtils.equals(filterMode, MODE_RENT)) {
                        buildingSizeSelectionSection.setVisibility(View.GONE);
                        spaceAvailableSelectionSection.setVisibility(View.VISIBLE);
                    } else {
                        buildingSizeSelectionSection.setVisibility(View.VISIBLE);
                        spaceAvailableSelectionSection.setVisibility(View.VISIBLE);
                    }

                    landSizeSelectionSection.setVisibility(View.GONE);
                        numberofUnitsSelectionSection.setVisibility(View.GONE);

                        bedroomBathroomSection.setVisibility(View.GONE);
                        landSizeSection.setVisibility(View.GONE);
                        parkingSection.setVisibility(View.GONE);
                        parkingSpotsSection.setVisibility(View.GONE);
                        parkingTypeSection.setVisibility(View.GONE);
                        newListingSection.setVisibility(View.VISIBLE);
                        openHouseSection.setVisibility(View.GONE);
                    moreOptionsSection.setVisibility(View.VISIBLE);
                        basicSubSection.setVisibility(View.GONE);
                        storiesSubsection.setVisibility(View.GONE);
                        bedroomBathroomAgricultureSection.setVisibility(View.GONE);
                        agricultureSection.setVisibility(View.GONE);
                    propertySubSection.setVisibility(View.GONE);
                    ownershipSubsection.setVisibility(View.GONE);
                    viewsSubSection.setVisibility(View.GONE);
                    vacantLandFeaturesSubSection.setVisibility(View.GONE);
                    keywordSubSection.setVisibility(View.VISIBLE);
                    featuresSubSection.setVisibility(View.GONE);
                    buildingAttachmentRow.setVisibility(View.GONE);
                    }
                }
                // Runs after the branch, so the host learns of the new layout whether the
                // selection came from the user or from setFilterValues.
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        keywordHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword help layout is used as the dialog's custom view, with false for the
                // library's scroll-view wrapping; the positive button text is looked up by
                // resource id "1202" with R.string.ok passed along.
                new MaterialDialog.Builder(getActivity())
                        .customView(R.layout.dialog_keywords_help, false)
                        .positiveText(CREAUtils.getStringByResourceID(getActivity(), "1202", R.string.ok))
                        .build()
                        .show();
            }
        });

        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset loads the stored default filter and hands it to setFilter, which
                // repositions the slider and reapplies every value, then notifies the host and
                // logs an analytics event.
                SearchFilter defaultFilter = CREAPreference.getInstance(getActivity()).getDefaultSearchFilter(false);
                setFilter(defaultFilter);
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
                CREAAnalytics.getInstance(getActivity()).event("Listing Search", "navigation", "click",
                        "Set search as default");
            }
        });

        buildingTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Attachment styles depend on the building type: LKPAttachmentBuilding entries
                // filtered by the selected item's Value replace the contents of attachementTypes.
                // The section is shown only when that list is non-empty and the building type sits
                // at position 1 or 2, and hidden otherwise; the adapter is told its data changed
                // either way.
                LookupItem selected = (LookupItem)buildingTypeSpinner.getSelectedItem();
                ArrayList<LookupItem> types = CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPAttachmentBuilding", selected.Value);
                //Show attachementStyle
                attachementTypes.clear();
                if (types == null || types.isEmpty()) {
                    attachmentSubSection.setVisibility(View.GONE);
                } else {
                    attachementTypes.addAll(types);
                    if (position==1 || position==2)
                        attachmentSubSection.setVisibility(View.VISIBLE);
                    else
                        attachmentSubSection.setVisibility(View.GONE);
                }
                attachmentAdapter.notifyDataSetChanged();
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shared by spinners whose only side effect is telling the host the filter changed; the
        // price, property type, building type and business type spinners have their own listeners.
        AdapterView.OnItemSelectedListener filterListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        landAcreageSpinner.setOnItemSelectedListener(filterListener);
        farmTypeSpinner.setOnItemSelectedListener(filterListener);
        parkingSpotsSpinner.setOnItemSelectedListener(filterListener);
        parkingTypeSpinner.setOnItemSelectedListener(filterListener);
        storiesSpinner.setOnItemSelectedListener(filterListener);
        ownershipSpinner.setOnItemSelectedListener(filterListener);
        viewsSpinner.setOnItemSelectedListener(filterListener);
        attachmentTypeSpinner.setOnItemSelectedListener(filterListener);
        cropTypeSpinner.setOnItemSelectedListener(filterListener);
        livestockSpinner.setOnItemSelectedListener(filterListener);


        // Example: once the first callback has passed, choosing position 3 here calls
        // setEnabledLimits(3, GREATER_THAN) on the max sale adapter, and returning to position 0
        // passes -1 instead. The max listener mirrors this with LESS_THAN on the min adapter.
        priceMinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mFirstMinSell) {
                    if (position != 0) mMaxSellPrice.setEnabledLimits(position, CreaSpinnerAdapter.ENABLE_LIMIT.GREATER_THAN);
                    else mMaxSellPrice.setEnabledLimits(-1, CreaSpinnerAdapter.ENABLE_LIMIT.GREATER_THAN);
                }
                mFirstMinSell = true;
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        priceMaxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mFirstMaxSell) {
                    if (position != 0) mMinSellPrice.setEnabledLimits(position, CreaSpinnerAdapter.ENABLE_LIMIT.LESS_THAN);
                    else mMinSellPrice.setEnabledLimits(-1, CreaSpinnerAdapter.ENABLE_LIMIT.LESS_THAN);
                }
                mFirstMaxSell = true;
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Rent prices repeat the sale logic with their own flags and adapters, so sale and rent
        // limits are kept apart.
        rentPriceMinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mFirstMinRent) {
                    if (position != 0) mMaxRentPrice.setEnabledLimits(position, CreaSpinnerAdapter.ENABLE_LIMIT.GREATER_THAN);
                    else mMaxRentPrice.setEnabledLimits(-1, CreaSpinnerAdapter.ENABLE_LIMIT.GREATER_THAN);
                }
                mFirstMinRent = true;
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rentPriceMaxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mFirstMaxRent) {
                    if (position != 0) mMinRentPrice.setEnabledLimits(position, CreaSpinnerAdapter.ENABLE_LIMIT.LESS_THAN);
                    else mMinRentPrice.setEnabledLimits(-1, CreaSpinnerAdapter.ENABLE_LIMIT.LESS_THAN);
                }
                mFirstMaxRent = true;
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The switch controls both the date row's visibility and the filter. setFilterValues's
        // setChecked call also lands here when the stored value differs from the switch's current
        // state, since CompoundButton calls its listener only on a change.
        newListingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                newListingSubSection.setVisibility(b ? View.VISIBLE : View.GONE);
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        });

        // Same pattern as the new listing switch, for the open house date row.
        openHouseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                openHouseSubSection.setVisibility(b ? View.VISIBLE : View.GONE);
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        });

        // Feature check boxes only notify the host; their values are read later by getNewFilter
        // through getBoolean.
        airConditioningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        });

        waterFrontCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        });

        fireplaceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        });

        acreageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        });

        poolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        });

        garageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        });


        // Registered as a changing listener on both wheels, so the host is notified as the current
        // item of either wheel changes.
        OnWheelChangedListener wheelFilterListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (mFiltersListener != null) {
                    mFiltersListener.onFilterChanged();
                }
            }
        };

        bedroomWheel.addChangingListener(wheelFilterListener);
        bathroomWheel.addChangingListener(wheelFilterListener);

        // After a suggestion is picked the text is split on commas; when that yields exactly 5
        // tokens the text is rewritten through CREAUtils.composeKeywordList and the cursor moved
        // to the end. Each pick also sends an analytics event.
        keywordEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String[] tag=keywordEditText.getText().toString().split(",");
                if(tag.length==5) {
                    String temp =CREAUtils.composeKeywordList(tag);
                    keywordEditText.setText(temp);
                    keywordEditText.setSelection(temp.length());
                }
                CREAAnalytics.getInstance(getActivity()).event("Capture words being used", "keyword search -",
                        "click", "capture words being used");

            }
        });

        keywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Cleans the keyword text in stages. A stage that rewrites the text calls setText and
            // returns, and setText runs this watcher again on the new text, so one edit can pass
            // through several stages in turn until the text no longer changes.
            @Override
            public void afterTextChanged(Editable editable) {
                //always do the string hadnle first

                //1. if key word edit text start with ,
                if (editable.toString().length() >0 && editable.toString().charAt(0) == ',') {
                    // A text of just "," becomes empty; ",pool" becomes "pool" with the cursor at
                    // 4, the old length minus one.
                    if (editable.toString().length() == 1)
                        keywordEditText.setText("");
                    else {
                        keywordEditText.setText( editable.toString().substring(1));
                        keywordEditText.setSelection(editable.toString().length()-1);
                    }
                    return;
                }

                //2. check for abnormality , , or ,,
                if (editable.toString().indexOf(",,")>=0) {
                    // replace works pairwise from left to right: "a,,,b" becomes "a,,b", which the
                    // re-run collapses to "a,b". The cursor is put at the end.
                    keywordEditText.setText(editable.toString().replace(",,", ","));
                    keywordEditText.setSelection(keywordEditText.getText().toString().length());
                    return;
                }

                //3.4. check if user add abnormally add keyword with , , or ,, between keyword, remove all this error
                boolean errorInReccuringCharacter = false;
                // String.split drops trailing empty tokens, so a trailing comma is not an error
                // here; only whitespace-only tokens are. Example: "a, ,b" splits into "a", " ",
                // "b"; the blank token sets the flag, and the rebuild adds a comma after each kept
                // token and another before every kept token after the first, giving "a,,b,", which
                // the next run reduces to "a,b," through the ",," stage.
                String[] spliValue=editable.toString().split(",");
                String temp = "";
                for (String s : spliValue)
                {
                    if(s.trim().length()==0)
                        errorInReccuringCharacter=true;
                    else {
                        if (!temp.isEmpty())
                            temp += ",";
                        temp += s + ",";
                    }
                }

                if(errorInReccuringCharacter && editable.toString().length()>0)
                {
                    keywordEditText.setText(temp);
                    keywordEditText.setSelection(keywordEditText.getText().toString().length());
                    return;
                }

                // Counts come from the split tokens: six or more keywords are rebuilt through
                // composeKeywordList with the word-limit error set; exactly five with a trailing
                // comma, such as "a,b,c,d,e,", keeps the text and shows the same error.
                if(spliValue.length>5)
                {
                    //first clean, rebuild the string
                    String temp1 =CREAUtils.composeKeywordList(spliValue);
                    keywordEditText.setText(temp1);
                    keywordEditText.setSelection(temp1.length());
                    keywordEditText.setError(keywordMaxWordError);
                }
                else if (spliValue.length==5 && editable.toString().charAt(editable.toString().length()-1)==',')
                {
                    keywordEditText.setError(keywordMaxWordError);
                }
                else
                {
                    // Otherwise each token is checked against a 30-character limit measured after
                    // trimming: a longer token is cut to its first 30 trimmed characters, the text
                    // is rebuilt and the character-limit error set. If no token is too long, any
                    // earlier error is cleared.
                    boolean noExceedError = true;
                    for (int i=0; i <spliValue.length; i++)
                    {
                        String s= spliValue[i];
                        if(s.trim().length()>30)
                        {
                            spliValue[i]= s.trim().substring(0,30);
                            noExceedError = false;
                            String temp1 =CREAUtils.composeKeywordList(spliValue);
                            keywordEditText.setText(temp1);
                            keywordEditText.setSelection(temp1.length());
                            keywordEditText.setError(keywordMaxCharError);
                        }
                    }
                    if(noExceedError)
                        keywordEditText.setError(null);
                }

                if (keywordFocus) {
                    CREAAnalytics.getInstance(getActivity()).event("Modifications to Keywords", "keyword search -",
                            "click", "modifications to keywords");
                    keywordFocus = false;
                }
            }

        });

        keywordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) keywordFocus = true;
            }
        });

        keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key hides the keyboard and consumes the action; other actions return
                // false so their default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Utils.hideKeyboad(getActivity(), v);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Sets new filter values on UI views.
     * @param stateChanged True when property type has been changed (rent/sale/both).
     */
    private void setFilterValues(boolean stateChanged) {

        // Copies searchFilter into the form. stateChanged is true when a filter was supplied, as
        // on view creation, setFilter, reset or a mode change: the slider and filterMode then
        // follow the filter's transaction type and the property type spinner selects the filter's
        // property type. It is false when called from the slider, keeping the property type
        // position the user last picked. Start and end timestamps are logged.
        Log.d("DEFUALTS START", Long.toString(new Date().getTime()));

        // Returns before touching any view when the fragment is not added or no filter exists yet.
        if (!isAdded() || searchFilter == null) {
            Log.d("DEFUALTS END", Long.toString(new Date().getTime()));
            return;
        }

        // A null transaction type leaves the slider and filterMode as they are.
        if (stateChanged && searchFilter.transactionTypeId != null) {
            if (searchFilter.transactionTypeId == TransactionTypeId.FOR_SALE) {
                filterSlidingTabLayout.setProgress(0);
                filterMode=MODE_SALE;
            } else if (searchFilter.transactionTypeId == TransactionTypeId.FOR_RENT) {
                filterSlidingTabLayout.setProgress(1);
                filterMode=MODE_RENT;

            } else if (searchFilter.transactionTypeId == TransactionTypeId.FOR_BOTH) {
                filterSlidingTabLayout.setProgress(2);
                filterMode=MODE_BOTH;

            }
        }

        // The property type adapter is rebuilt on each call, from lookup type
        // LKPPropertySearchType in residential mode or lookup id "39" otherwise. Open houses are
        // shown here only in residential mode; the property type listener may change that again
        // for the selected type.
        if (CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL) {
            propertyTypeSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                    CREAUtils.getLookupItemsFromLookupType(getActivity(), "LKPPropertySearchType")));
            openHouseSection.setVisibility(View.VISIBLE);
        } else {
            propertyTypeSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                    CREAUtils.getLookupItemsFromLookupId(getActivity(), "39")));
            openHouseSection.setVisibility(View.GONE);
        }

        this.keywordEditText.setHint(CREAUtils.getStringByResourceID(getActivity(), "2288"));

        // Price sections follow filterMode, and rent prices appear only in residential mode.
        // Example: commercial mode with MODE_BOTH shows the sale prices and hides the rent prices;
        // a null filterMode is handled like MODE_BOTH.
        if (TextUtils.equals(filterMode, MODE_SALE)) {
            salePriceSection.setVisibility(View.VISIBLE);
            rentPriceSection.setVisibility(View.GONE);
        } else if (TextUtils.equals(filterMode, MODE_RENT)) {
            salePriceSection.setVisibility(View.GONE);
            rentPriceSection.setVisibility(CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL ? View.VISIBLE : View.GONE);
        } else {
            salePriceSection.setVisibility(View.VISIBLE);
            rentPriceSection.setVisibility(CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL ? View.VISIBLE : View.GONE);
        }

        // ArrayAdapter.getPosition finds the item with equals and returns -1 when it is absent, so
        // a stored value not present in the current list yields -1, not 0.
        int valuePosition=((ArrayAdapter<LookupItem>) propertyTypeSpinner.getAdapter()).getPosition(searchFilter.propertyType);
        if (stateChanged)
            propertyTypeSpinner.setSelection(valuePosition);
        else propertyTypeSpinner.setSelection(propertyTypePrevIndex);

        // A restored position other than 0 sets the first-callback flag before setSelection, so
        // the coming callback already limits the opposite spinner; position 0 leaves the flag as
        // it was.
        valuePosition=((ArrayAdapter<LookupItem>)priceMinSpinner.getAdapter()).getPosition(searchFilter.minPrice);
        if(valuePosition!=0)
            mFirstMinSell = true;
        priceMinSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)priceMaxSpinner.getAdapter()).getPosition(searchFilter.maxPrice);
        if(valuePosition!=0)
            mFirstMaxSell = true;
        priceMaxSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>) rentPriceMinSpinner.getAdapter()).getPosition(searchFilter.minRentPrice);
        if(valuePosition!=0)
            mFirstMinRent = true;
        rentPriceMinSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>) rentPriceMaxSpinner.getAdapter()).getPosition(searchFilter.maxRentPrice);
        if(valuePosition!=0)
            mFirstMaxRent = true;
        rentPriceMaxSpinner.setSelection(valuePosition);

        // Wheels are moved only when the filter has a count; a null count leaves the wheel where
        // it is.
        if(searchFilter.bedroomCount != null) {
            valuePosition = bedroomWheelAdapter.getItemPosition(searchFilter.bedroomCount);
            bedroomWheel.setCurrentItem(valuePosition, false, false);
        }
        if(searchFilter.bathroomCount != null) {
            valuePosition = bathroomWheelAdapter.getItemPosition(searchFilter.bathroomCount);
            bathroomWheel.setCurrentItem(valuePosition, false, false);
        }

        // The stored dates are applied only when the matching flag is on; otherwise the default
        // dates written during setup stay in the text views.
        newListingSwitch.setChecked(searchFilter.NewListings);
        //calendar view
        if(searchFilter.NewListings) {
            setNewListingDatePicker(searchFilter.NewListingsSinceDate);
        }
        openHouseSwitch.setChecked(searchFilter.OpenHouse);
        if(searchFilter.OpenHouse) {
            setOpenHousesDatePickers(searchFilter.OpenHouseStartDate,searchFilter.OpenHouseEndDate);
        }
        // The remaining spinners are restored the same way, by finding the stored LookupItem in
        // each adapter with equals.
        valuePosition=((ArrayAdapter<LookupItem>)landAcreageSpinner.getAdapter()).getPosition(searchFilter.landSize);
        landAcreageSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)farmTypeSpinner.getAdapter()).getPosition(searchFilter.farmType);
        farmTypeSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)parkingSpotsSpinner.getAdapter()).getPosition(searchFilter.parkingSpot);
        parkingSpotsSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)parkingTypeSpinner.getAdapter()).getPosition(searchFilter.parkingType);
        parkingTypeSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)storiesSpinner.getAdapter()).getPosition(searchFilter.stories);
        storiesSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)cropTypeSpinner.getAdapter()).getPosition(searchFilter.cropType);
        cropTypeSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)livestockSpinner.getAdapter()).getPosition(searchFilter.livestockType);
        livestockSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)ownershipSpinner.getAdapter()).getPosition(searchFilter.ownershipTitle);
        ownershipSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)viewsSpinner.getAdapter()).getPosition(searchFilter.views);
        viewsSpinner.setSelection(valuePosition);

        //Populate additional filters
        valuePosition=((ArrayAdapter<LookupItem>)buildingTypeSpinner.getAdapter()).getPosition(searchFilter.buildingType);
        buildingTypeSpinner.setSelection(valuePosition);

        // Attachment style is looked up in attachementTypes as it is filled at this moment by the
        // building type listener.
        valuePosition=((ArrayAdapter<LookupItem>)attachmentTypeSpinner.getAdapter()).getPosition(searchFilter.attachmentStyle);
        attachmentTypeSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)buildingSizeSpinner.getAdapter()).getPosition(searchFilter.buildingSizeRange);
        buildingSizeSpinner.setSelection(valuePosition);

        valuePosition=((ArrayAdapter<LookupItem>)spaceAvailableSelectionSpinner.getAdapter()).getPosition(searchFilter.floorSpaceRange);
        spaceAvailableSelectionSpinner.setSelection(valuePosition);

        // Business type is restored only when set and the major spinner has an adapter: the major
        // spinner is positioned, then the sub-type adapter is rebuilt from the filter's business
        // type Value so that businessSubType can be found in it.
        if(searchFilter.businessType!=null && propertyBusinessMajorSpinner.getAdapter() != null) {
            valuePosition = ((ArrayAdapter<LookupItem>) propertyBusinessMajorSpinner.getAdapter()).getPosition(searchFilter.businessType);
            propertyBusinessMajorSpinner.setSelection(valuePosition);

            propertyBusinessMinorSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(),
                    CREAUtils.getLookupItemsFromLookupType(getContext(), "BusinessTypeSubType", searchFilter.businessType.Value)));
            valuePosition = ((ArrayAdapter<LookupItem>) propertyBusinessMinorSpinner.getAdapter()).getPosition(searchFilter.businessSubType);
            propertyBusinessMinorSpinner.setSelection(valuePosition);
        }

        // Hide ownership and water front for property type "4"
        if (searchFilter.propertyType != null && searchFilter.propertyType.ID.equals("4")) {
            ownershipSpinner.setVisibility(View.GONE);
            waterFrontCheckBox.setVisibility(View.GONE);
        }


        //populate more filters
        keywordEditText.setText(searchFilter.keyword);
        // The keyword text set just before this runs the keyword watcher, so a stored keyword
        // string is cleaned and checked against the count and length limits as it is restored.
        airConditioningCheckBox.setChecked(searchFilter.airConditioning);
        fireplaceCheckBox.setChecked(searchFilter.fireplace);
        waterFrontCheckBox.setChecked(searchFilter.waterfront);
        poolCheckBox.setChecked(searchFilter.pool);
        garageCheckBox.setChecked(searchFilter.garage);
        acreageCheckBox.setChecked(searchFilter.acreage);

        Log.d("DEFUALTS END", Long.toString(new Date().getTime()));
    }

    /**
     * Replaces the filter and reapplies every value with stateChanged true, moving the slider to
     * the filter's transaction type and selecting its property type.
     */
    public void setFilter(SearchFilter filter) {
        this.searchFilter = filter;
        setFilterValues(true);
    }

    /**
     * Returns a new SearchFilter read from the form, or null if reading throws; the exception is
     * only printed. The returned object also becomes this fragment's searchFilter.
     */
    public SearchFilter getFilter() {
        try{

            return getNewFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the selected item only when View.isShown is true, which requires the spinner and all
     * its ancestors to be visible, so spinners inside hidden sections give null. The cast to T is
     * unchecked, so an adapter item that is not a LookupItem would fail at the caller's
     * assignment.
     */
    private <T extends LookupItem> T getLookup(Spinner spinner) {
        if (spinner != null && spinner.isShown()) {
            return (T) spinner.getSelectedItem();
        }

        return null;
    }

    /**
     * Callback receiving the value getBoolean resolves, so each caller can write it into a
     * different filter field.
     */
    private interface OnValue<T> {
        void onValueSet(T value);
    }

    /**
     * Reports isChecked for a shown switch or check box and false for a null or hidden one, so
     * features in hidden sections are written as false rather than left at their previous value.
     */
    private <T extends View & Checkable> void getBoolean(T switchCompat, OnValue<Boolean> onValue) {
        if (switchCompat != null && switchCompat.isShown()) {
            onValue.onValueSet(switchCompat.isChecked());
        } else {
            onValue.onValueSet(false);
        }
    }

    // Builds a new search filter from the visible UI views.
    private SearchFilter getNewFilter() {
        // The anonymous OnValue callbacks write to the searchFilter field, so this new object has
        // to be in place before any getBoolean call.
        searchFilter = new SearchFilter();

        // Defaults to FOR_BOTH, so MODE_BOTH, a null mode or any other string all produce both.
        TransactionTypeId transactionTypeId = TransactionTypeId.FOR_BOTH;
        if (TextUtils.equals(filterMode, MODE_SALE)) {
            transactionTypeId = TransactionTypeId.FOR_SALE;
        } else if (TextUtils.equals(filterMode, MODE_RENT)) {
            transactionTypeId = TransactionTypeId.FOR_RENT;
        }


        // Read like any other spinner, so the property type is null if its section is hidden.
        LookupItem propertyType = getLookup(propertyTypeSpinner);

        // New listings take the date parsed from the text view only when the switch is shown and
        // on; otherwise the flag is false and the date null. Open houses follow the same rule with
        // their start and end dates.
        getBoolean(newListingSwitch, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                if (value) {
                    searchFilter.NewListings = true;
                    searchFilter.NewListingsSinceDate = getNewListingDate();
                }else
                {
                    searchFilter.NewListings = false;
                    searchFilter.NewListingsSinceDate = null;
                }
            }
        });
        getBoolean(openHouseSwitch, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                if (value) {
                    searchFilter.OpenHouse = true;
                    searchFilter.OpenHouseStartDate = getOpenhouseStartDate();
                    searchFilter.OpenHouseEndDate = getOpenhouseEndDate();
                }
                else {
                    searchFilter.OpenHouse = false;
                    searchFilter.OpenHouseStartDate = null;
                    searchFilter.OpenHouseEndDate = null;
                }
            }
        });

        getBoolean(acreageCheckBox, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                searchFilter.acreage = value;
            }
        });


        getBoolean(airConditioningCheckBox, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                searchFilter.airConditioning = value;
            }
        });

        // Example: in residential mode with a condo selected, the business and zoning sections are
        // hidden, so businessType and zoningTypeGroupId come out null.
        searchFilter.amenityType = getLookup(amenitiesNearbySpinner);
        searchFilter.attachmentStyle = getLookup(attachmentTypeSpinner);
        searchFilter.buildingAmenityType = getLookup(buildingAmenitiesSpinner);
        searchFilter.buildingSizeRange = getLookup(buildingSizeSpinner);
        searchFilter.buildingType = getLookup(buildingTypeSpinner);
        searchFilter.businessType = getLookup(propertyBusinessMajorSpinner);
        searchFilter.businessSubType = getLookup(propertyBusinessMinorSpinner);
        // Wheels are read only when shown; the current wheel position is mapped back to an item
        // through the adapter.
        searchFilter.bathroomCount = bathroomWheel.isShown() ? bathroomWheelAdapter.getItemAtPosition(bathroomWheel.getCurrentItem()) : null;
        searchFilter.bedroomCount = bedroomWheel.isShown() ? bedroomWheelAdapter.getItemAtPosition(bedroomWheel.getCurrentItem()) : null;
        searchFilter.cropType = getLookup(cropTypeSpinner);
        // culture is the stored language index plus one, so 0 gives 1 and 1 gives 2.
        searchFilter.culture = CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1;
        searchFilter.farmType = getLookup(farmTypeSpinner);

        getBoolean(fireplaceCheckBox, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                searchFilter.fireplace = value;
            }
        });

        searchFilter.floorSpaceRange = getLookup(spaceAvailableSelectionSpinner);

        getBoolean(garageCheckBox, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                searchFilter.garage = value;
            }
        });

        getBoolean(withPropertySwitch, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                searchFilter.includesProperty = value;
            }
        });

        // Keywords are read whether or not the keyword section is visible, with one trailing comma
        // removed by getKeywords.
        searchFilter.keyword = getKeywords();
        searchFilter.landSizeRange = getLookup(landSizeSelectionSpinner);
        searchFilter.landSize = getLookup(landAcreageSpinner);
        searchFilter.landUse = getLookup(landSizeSelectionSpinner);
        searchFilter.livestockType = getLookup(livestockSpinner);
        searchFilter.maxRecords = CreaConstants.MAX_RECORDS;
        searchFilter.ownershipTitle = getLookup(ownershipSpinner);

        getBoolean(poolCheckBox, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                searchFilter.pool = value;
            }
        });
        searchFilter.parkingSpot = getLookup(parkingSpotsSpinner);
        searchFilter.parkingType = getLookup(parkingTypeSpinner);
        searchFilter.maxPrice = getLookup(priceMaxSpinner);
        searchFilter.minPrice = getLookup(priceMinSpinner);
        searchFilter.propertyType = propertyType;

        // 1 = residential, 2 = commercial
        searchFilter.propertyTypeGroupID = CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL ? 1 : 2;
        searchFilter.maxRentPrice = getLookup(rentPriceMaxSpinner);
        searchFilter.minRentPrice = getLookup(rentPriceMinSpinner);
        searchFilter.siteFeatureId = getLookup(siteFeaturesSpinner);
        searchFilter.storeyRange = getLookup(storiesSpinner);
        searchFilter.transactionTypeId = transactionTypeId;
        searchFilter.unitRange = getLookup(numberOfUnitsSpinner);
        searchFilter.utilitiesGroupId = getLookup(utilityAvailableSpinner);
        searchFilter.views = getLookup(viewsSpinner);
        searchFilter.landUse = getLookup(landUseSpinner);
        getBoolean(waterFrontCheckBox, new OnValue<Boolean>() {
            @Override
            public void onValueSet(Boolean value) {
                searchFilter.waterfront = value;
            }
        });

        searchFilter.zoningTypeGroupId = getLookup(zoningTypeSpinner);

        return searchFilter;
    }

    // Get old search filter settings from UI views.
    private SearchFilter getOldFilter() {


        searchFilter = new SearchFilter();

        TransactionTypeId transactionTypeId = TransactionTypeId.FOR_BOTH;
        if (TextUtils.equals(filterMode, MODE_SALE)) {
            transactionTypeId = TransactionTypeId.FOR_SALE;
        } else if (TextUtils.equals(filterMode, MODE_RENT)) {
            transactionTypeId = TransactionTypeId.FOR_RENT;
        }

        searchFilter.transactionTypeId = transactionTypeId;
        LookupItem propertyType = (LookupItem) propertyTypeSpinner.getSelectedItem();
        searchFilter.propertyType = propertyType;
        //Price

        if (TextUtils.equals(filterMode, MODE_SALE)) {
            searchFilter.minPrice = (LookupItem) priceMinSpinner.getSelectedItem();
            searchFilter.maxPrice = (LookupItem) priceMaxSpinner.getSelectedItem();
        } else if (TextUtils.equals(filterMode, MODE_RENT)){
            searchFilter.minRentPrice = (LookupItem) rentPriceMinSpinner.getSelectedItem();
            searchFilter.maxRentPrice = (LookupItem) rentPriceMaxSpinner.getSelectedItem();
        } else {
            searchFilter.minPrice = (LookupItem) priceMinSpinner.getSelectedItem();
            searchFilter.maxPrice = (LookupItem) priceMaxSpinner.getSelectedItem();
            searchFilter.minRentPrice = (LookupItem) rentPriceMinSpinner.getSelectedItem();
            searchFilter.maxRentPrice = (LookupItem) rentPriceMaxSpinner.getSelectedItem();
        }

        // Bedrooms and bathrooms
        if (LookupDatabaseUtils.isResidential(propertyType) || LookupDatabaseUtils.isCondo(propertyType) || LookupDatabaseUtils.isRecreational(propertyType)) {
            searchFilter.bedroomCount = bedroomWheelAdapter.getItemAtPosition(bedroomWheel.getCurrentItem());
            searchFilter.bathroomCount = bathroomWheelAdapter.getItemAtPosition(bathroomWheel.getCurrentItem());

        }
        // Land Size Agriculture, Land
        if (LookupDatabaseUtils.isAgriculture(propertyType) || LookupDatabaseUtils.isVacantLand(propertyType)) {
            searchFilter.landSize = (LookupItem) landAcreageSpinner.getSelectedItem();
        }

        // Parking Facilities
        if (LookupDatabaseUtils.isParking(propertyType)) {
            searchFilter.parkingSpot = (LookupItem) parkingSpotsSpinner.getSelectedItem();
            searchFilter.parkingType = (LookupItem) parkingTypeSpinner.getSelectedItem();
        }

        // Properties with Land Parcel
        if (LookupDatabaseUtils.isAgriculture(propertyType)) {
            searchFilter.farmType = (LookupItem) farmTypeSpinner.getSelectedItem();
        }

        if (newListingSwitch.isChecked()) {
            searchFilter.NewListings = true;
            searchFilter.NewListingsSinceDate = getNewListingDate();
        }
        else
            searchFilter.NewListings = false;

        if (!LookupDatabaseUtils.isParking(propertyType) && openHouseSwitch.isChecked()) {
            searchFilter.OpenHouse = true;
            searchFilter.OpenHouseStartDate = getOpenhouseStartDate();
            searchFilter.OpenHouseEndDate = getOpenhouseEndDate();
        } else
            searchFilter.OpenHouse = false;

        // Crops and livestock Agriculture
        if (LookupDatabaseUtils.isResidential(propertyType) || LookupDatabaseUtils.isCondo(propertyType) || LookupDatabaseUtils.isRecreational(propertyType)) {
            searchFilter.stories = (LookupItem) storiesSpinner.getSelectedItem();
        } else if (LookupDatabaseUtils.isAgriculture(propertyType)) {
            searchFilter.cropType = (LookupItem) cropTypeSpinner.getSelectedItem();
            searchFilter.livestockType = (LookupItem) livestockSpinner.getSelectedItem();
        }
        // Ownership type & Views
        if (LookupDatabaseUtils.isResidential(propertyType) || LookupDatabaseUtils.isCondo(propertyType) || LookupDatabaseUtils.isRecreational(propertyType)
                || LookupDatabaseUtils.isAgriculture(propertyType)) {
            searchFilter.ownershipTitle = (LookupItem) ownershipSpinner.getSelectedItem();
            searchFilter.views = (LookupItem) viewsSpinner.getSelectedItem();
            searchFilter.buildingType = (LookupItem) buildingTypeSpinner.getSelectedItem();
            // Attachement for residential
            searchFilter.attachmentStyle = (LookupItem) attachmentTypeSpinner.getSelectedItem();
        } else if (LookupDatabaseUtils.isVacantLand(propertyType)) {
            // Views & water front for Vacant Land
            searchFilter.views = (LookupItem) viewsSpinner.getSelectedItem();
            searchFilter.waterfront = featureWaterFrontSwitch.isChecked();
        }

        // Key Words
        if (!keywordEditText.getText().toString().isEmpty() && keywordEditText.getText().toString().indexOf(",") >= 0)
            this.searchFilter.keyword = (keywordEditText.getText().toString().charAt(keywordEditText.getText().toString().length() - 1) == ',')
                    ? keywordEditText.getText().toString().substring(0, keywordEditText.getText().toString().length() -1) : keywordEditText.getText().toString();

        // Features (Residential, Recreational, Condo, Agriculture)
        if (LookupDatabaseUtils.isResidential(propertyType) || LookupDatabaseUtils.isCondo(propertyType) || LookupDatabaseUtils.isRecreational(propertyType)
                || LookupDatabaseUtils.isAgriculture(propertyType)) {
            searchFilter.airConditioning = airConditioningCheckBox.isChecked();
            searchFilter.waterfront = waterFrontCheckBox.isChecked();
            searchFilter.fireplace = fireplaceCheckBox.isChecked();
            searchFilter.acreage = acreageCheckBox.isChecked();
            searchFilter.pool = poolCheckBox.isChecked();
            searchFilter.garage = garageCheckBox.isChecked();
        }

        return searchFilter;
    }

    /**
     * Removes a single trailing comma: "pool,garage," becomes "pool,garage", while "pool,," loses
     * only its last comma. An empty box gives an empty string rather than null.
     */
    private String getKeywords() {
        if (this.keywordEditText.getText().toString().length() > 0) {
            return (this.keywordEditText.getText().toString().charAt(this.keywordEditText.getText().toString().length() - 1) == ',')
                    ? this.keywordEditText.getText().toString().substring(0, this.keywordEditText.getText().toString().length() -1) : this.keywordEditText.getText().toString();
        }
        return  "";
    }

    // Date Picker Method
    private void setupNewListingDatePicker(View v) {
        // The default new listing date is seven days before now; a filter with new listings on
        // supplies its own date instead. The TextView is found through the passed view, which is
        // the fragment's root view here.
        newListingDate = (TextView) v.findViewById(R.id.listing_search_new_listing_picker_filter);
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DAY_OF_YEAR, -7);

        if(searchFilter!=null && searchFilter.NewListings)
            setNewListingDatePicker(searchFilter.NewListingsSinceDate);
        else
            setNewListingDatePicker(currentDate.getTime());

    }

    /**
     * The date must be non-null, since Calendar.setTime dereferences it. Writes the text and
     * builds a fresh dialog opened on that day; the click listener shows whichever dialog the
     * field holds at click time, so a rebuilt dialog takes effect at once.
     */
    private void setNewListingDatePicker(Date date) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(date);
        setDate(newListingDate, date);

        newListingDatePickerDialog = new newListingPickerDialog(getActivity(), newListingDate, currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        newListingDatePickerDialog.getDatePicker().setCalendarViewShown(false);

        newListingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newListingDatePickerDialog.show();
            }
        });
    }

    private Date getNewListingDate() {
        //NOTE: If there is an error parsing the date, just return a
        //new date.
        String dateSt = (String) newListingDate.getText();
        try {
            return dateFormatter.parse(dateSt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    // Date Picker Method
    private void setupOpenHousesDatePickers(View v) {
        // The default range is today through seven days ahead unless the filter has open houses
        // on. On this first run setDate finds no dialogs yet and only writes the texts; once the
        // dialogs exist, both _selected calendars are filled from their pickers so later dialogs
        // built in setDate can be bounded by them.
        openHouseFromDate = (TextView) v.findViewById(R.id.listing_search_open_houses_from_date_picker_filter);
        openHouseToDate = (TextView) v.findViewById(R.id.listing_search_open_houses_to_date_picker_filter);

        Calendar currentDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_YEAR, 7);

        if(searchFilter!=null && searchFilter.OpenHouse)
            setOpenHousesDatePickers(searchFilter.OpenHouseStartDate, searchFilter.OpenHouseEndDate);
        else
            setOpenHousesDatePickers(currentDate.getTime(), endDate.getTime());

        if (_selectedOpenHouseFromDate == null) {
            _selectedOpenHouseFromDate = Calendar.getInstance();
        }
        if (_selectedOpenHouseToDate == null) {
            _selectedOpenHouseToDate = Calendar.getInstance();
        }

        _selectedOpenHouseFromDate.set(openHouseFromDatePickerDialog.getDatePicker().getYear(), openHouseFromDatePickerDialog.getDatePicker().getMonth(), openHouseFromDatePickerDialog.getDatePicker().getDayOfMonth(), 0, 0, 0);
        _selectedOpenHouseToDate.set(openHouseToDatePickerDialog.getDatePicker().getYear(), openHouseToDatePickerDialog.getDatePicker().getMonth(), openHouseToDatePickerDialog.getDatePicker().getDayOfMonth(), 23, 59, 59);

    }

    /**
     * Writes both texts before building the dialogs, so on a repeat call setDate works with the
     * previous dialogs. Two new dialogs then replace them, each bounded by the _selected calendars
     * as they stand, and the click listeners are set to show them.
     */
    private void setOpenHousesDatePickers(Date startDate, Date endDate) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(startDate);
        Calendar endDate1 = Calendar.getInstance();
        endDate1.setTime(endDate);

        setDate(openHouseFromDate, startDate);

        setDate(openHouseToDate, endDate);

        openHouseFromDatePickerDialog = new openHousePickerDialog(getActivity(), openHouseFromDate, currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        openHouseToDatePickerDialog = new openHousePickerDialog(getActivity(), openHouseToDate, endDate1.get(Calendar.YEAR),
                endDate1.get(Calendar.MONTH), endDate1.get(Calendar.DAY_OF_MONTH));

        openHouseFromDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        openHouseToDatePickerDialog.getDatePicker().setCalendarViewShown(false);


        openHouseFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHouseFromDatePickerDialog.show();
            }
        });

        openHouseToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHouseToDatePickerDialog.show();
            }
        });


    }

    private Date getOpenhouseStartDate() {
        //NOTE: If there is an error parsing the date, just return a
        //new date.
        String dateSt = (String) openHouseFromDate.getText();
        try {
            return dateFormatter.parse(dateSt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    private Date getOpenhouseEndDate() {
        //If a date is specified in the text view, then
        //return it as the end date. Otherwise, return
        //7 days from now
        String dateSt = (String) openHouseToDate.getText();
        try {
            return dateFormatter.parse(dateSt);
        } catch (ParseException e) {
            e.printStackTrace();
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.DAY_OF_YEAR, 7);

            return endDate.getTime();
        }
    }

    /**
     * Besides writing the formatted date, keeps the open house range consistent once both dialogs
     * exist. Setting the from text stores the from picker's day at 00:00:00 and builds a new to
     * dialog whose minimum is that day; setting the to text stores the to picker's day at 23:59:59
     * and builds a new from dialog whose maximum is that day. The new listing field only gets its
     * text.
     */
    private void setDate(TextView dateTextView, Date date) {

        // This changes the current dialog's minimum/maximum dates.
        if ((dateTextView.getId() == R.id.listing_search_open_houses_from_date_picker_filter) &&
                openHouseFromDatePickerDialog != null && openHouseToDatePickerDialog != null) {


            if (_selectedOpenHouseFromDate == null) {
                _selectedOpenHouseFromDate = Calendar.getInstance();

            }
            // When onDateSetListener calls here, the picker already holds the picked day, so
            // reading it gives the new start; the to dialog is rebuilt because its minimum date is
            // fixed at construction.
            _selectedOpenHouseFromDate.set(openHouseFromDatePickerDialog.getDatePicker().getYear(), openHouseFromDatePickerDialog.getDatePicker().getMonth(), openHouseFromDatePickerDialog.getDatePicker().getDayOfMonth(), 0, 0, 0);
            openHouseToDatePickerDialog = new openHousePickerDialog(getActivity(), openHouseToDate, _selectedOpenHouseToDate.get(Calendar.YEAR),
                    _selectedOpenHouseToDate.get(Calendar.MONTH), _selectedOpenHouseToDate.get(Calendar.DAY_OF_MONTH));

            openHouseToDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        } else if ((dateTextView.getId() == R.id.listing_search_open_houses_to_date_picker_filter) &&
                openHouseFromDatePickerDialog != null && openHouseToDatePickerDialog != null) {

            if (_selectedOpenHouseToDate == null) {
                _selectedOpenHouseToDate = Calendar.getInstance();
            }
            _selectedOpenHouseToDate.set(openHouseToDatePickerDialog.getDatePicker().getYear(), openHouseToDatePickerDialog.getDatePicker().getMonth(), openHouseToDatePickerDialog.getDatePicker().getDayOfMonth(), 23, 59, 59);
            openHouseFromDatePickerDialog = new openHousePickerDialog(getActivity(), openHouseFromDate, _selectedOpenHouseFromDate.get(Calendar.YEAR),
                    _selectedOpenHouseFromDate.get(Calendar.MONTH), _selectedOpenHouseFromDate.get(Calendar.DAY_OF_MONTH));

            openHouseFromDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        }

         // Formatted with dateFormatter as MM/dd/yyyy, the form the get...Date parsers read back.
         dateTextView.setText(dateFormatter.format(date));
    }

    private Date getDate(TextView dateTextView) {
        if (dateTextView != null && dateTextView.getText() != null) {
            try {
                dateFormatter.parse(dateTextView.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Height of the keyword subsection, or 0 before initView; View.getHeight is also 0 until the
     * first layout pass.
     */
    public int getMinHeight() {
        RelativeLayout keywordSubSection =  this.keywordSubSection;
        if (keywordSubSection != null) {
            return keywordSubSection.getHeight();
        }else {
            return 0;
        }
    }

    /**
     * Forces a redraw and a new layout pass of the whole form; does nothing when the view has not
     * been created.
     */
    public void refresh() {
        if(getView() != null) {
            getView().invalidate();
            getView().requestLayout();
        }
    }

    /**
     * Listeners are taken only from a SearchListingsActivity; any other host leaves both null, and
     * since each onFilterChanged call checks for null, such a host gets no notifications. A
     * SearchListingsActivity lacking either interface turns the cast failure into a
     * ClassCastException naming both interfaces.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof SearchListingsActivity) {
                mListener = (ListingSearchInterface) activity;
                mFiltersListener = (SearchFiltersListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ListingSearchInterface and SearchFiltersListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reacts only to a preference event whose data is app_mode_residential. On a real mode change
     * it reapplies the filter with stateChanged true, which swaps the property type list for the
     * new mode and reselects the filter's property type, then relabels the lease option with that
     * mode's resource id.
     */
    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);

        if (event instanceof CREAPreference.PrefUpdatedEvent &&
                ((CREAPreference.PrefUpdatedEvent) event).getData().equals("app_mode_residential")) {

            CREAPreference.MODE mode = CREAPreference.getInstance(getContext()).getMode();
            if (mode == currentMode) {
                return;
            }
            // Populate spinner based on comertial/residential mode.
            currentMode = mode;
            setFilterValues(true);
            if (mode == CREAPreference.MODE.RESIDENTIAL) {
                forLeaseText.setResourceId("267");
            } else {
                forLeaseText.setResourceId("2519");
            }

        }

    }

    /**
     * Nothing on this form blocks validation; the result is constant.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * The picked day is written back through setDate and the host notified. Selectable days run
     * from one year and ten seconds before the dialog was built up to the moment it was built, so
     * future days cannot be chosen.
     */
    private class newListingPickerDialog extends DatePickerDialog {
        public newListingPickerDialog(Context context, final TextView dateTextView, int year, int month, int day) {
            super(
                    context,
                    new OnDateSetListener() {
                        public void onDateSet(DatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(year, monthOfYear, dayOfMonth);
                            setDate(dateTextView, newDate.getTime());
                            if (mFiltersListener != null) {
                                mFiltersListener.onFilterChanged();
                            }
                        }
                    }, year, month,
                    day);

            getDatePicker().setMaxDate(new Date().getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            calendar.add(Calendar.SECOND, -10);
            getDatePicker().setMinDate(calendar.getTime().getTime());
        }

    }

    /**
     * Bounds are computed once, from the _selected calendars as they are when the dialog is built.
     * A from dialog with no range yet allows now minus ten seconds up to seven days ahead,
     * otherwise up to the selected to day; a to dialog allows up to ten years ahead, starting from
     * the selected from day when a range exists. setDate rebuilds the opposite dialog so these
     * bounds follow each pick.
     */
    private class openHousePickerDialog extends DatePickerDialog {
        public openHousePickerDialog(Context context, final TextView dateTextView, int year, int month, int day) {

            super(
                    context,
                    new OnDateSetListener() {
                        public void onDateSet(DatePicker view,
                                              int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            // Calendar.set with a year, month and day keeps the current time of
                            // day; setDate writes only the day into the text, so that time does
                            // not reach the filter.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            setDate(dateTextView, newDate.getTime());
                            if (mFiltersListener != null) {
                                mFiltersListener.onFilterChanged();
                            }
                        }
                    }, year, month,
                    day);
            Calendar minDate = Calendar.getInstance();
            Calendar maxDate = Calendar.getInstance();

            if (dateTextView.getId() == R.id.listing_search_open_houses_from_date_picker_filter) {

                // Limit the "from" dialog by the selected "to" date, if any.
                if (_selectedOpenHouseFromDate == null && _selectedOpenHouseToDate == null) {
                    minDate.add(Calendar.SECOND, -10);
                    maxDate.add(Calendar.DAY_OF_MONTH, 7);
                } else {
                    minDate.add(Calendar.SECOND, -10);
                    maxDate.setTime(_selectedOpenHouseToDate.getTime());
                }

            } else if (dateTextView.getId() == R.id.listing_search_open_houses_to_date_picker_filter) {

                // Limit the "to" dialog by the selected "from" date, if any.
                if (_selectedOpenHouseFromDate == null && _selectedOpenHouseToDate == null) {
                    minDate.add(Calendar.SECOND, -10);
                    maxDate.add(Calendar.YEAR, 10);
                } else {
                    minDate.setTime(_selectedOpenHouseFromDate.getTime());
                    maxDate.add(Calendar.YEAR, 10);
                }
            }
            getDatePicker().setMinDate(minDate.getTime().getTime());
            getDatePicker().setMaxDate(maxDate.getTime().getTime());
        }

    }
}
