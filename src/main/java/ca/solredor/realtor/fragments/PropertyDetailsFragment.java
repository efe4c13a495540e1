/*
 * Shows one property listing in a fragment. It first renders the summary listing passed in its
 * arguments, then fetches the full details in metric or imperial units and rebuilds the gallery,
 * header, description, tables, realtor cards, open houses and multimedia from the copy that
 * matches the chosen unit. Responses for each unit are cached in separate fields, so a unit toggle
 * reuses a loaded copy and requests only a missing one. The host activity must implement the
 * click, load and bottom-bar interfaces checked in onAttach, and it starts loading by calling the
 * public requestDetails(), which also runs the one-time tooltips. Favourite, note and tour state
 * are stored on the current Consumer and are reflected by the heart, the note icon and the tour
 * button.
 */
package ca.solredor.realtor.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.enums.PropertyTypeId;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.OpenHouse;
import ca.solredor.creaservice.core.model.Photo;
import ca.solredor.creaservice.core.model.Property;
import ca.solredor.creaservice.core.model.Room;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.requests.PropertyDetailsRequest;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.responses.PropertyDetailsResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.BrowseRealtorsActivity;
import ca.solredor.realtor.activities.DemographicsActivity;
import ca.solredor.realtor.activities.PropertyGalleryActivity;
import ca.solredor.realtor.activities.PropertyTourActivity;
import ca.solredor.realtor.adapters.GalleryAdapter;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.adapters.PropertyDetailsExtraAdapter;
import ca.solredor.realtor.adapters.PropertyDetailsTableAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.interfaces.PropertyLoadListener;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.DialogKeepNotes;
import ca.solredor.realtor.utils.DialogPropertyDetailsNotes;
import ca.solredor.realtor.utils.NoteChangeListener;
import ca.solredor.realtor.utils.ProvinceSearcher;
import ca.solredor.realtor.views.CREAResourceTextView;
import ca.solredor.realtor.views.PropertyInfoView;
import ca.solredor.realtor.views.RowRealtorView;
import ca.solredor.realtor.views.ToggleTabView;

import com.crittercism.app.Crittercism;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.CancelableAPIRequest;
import com.lanneto.joomo.parser.JsonParser;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the gallery click callback so tapping a photo in the pager opens the full gallery;
 * updateUI passes this fragment to each new GalleryAdapter as its listener.
 */
public class PropertyDetailsFragment extends BaseFragment implements GalleryAdapter.GalleryImageClickListener {

    private static String TAG = PropertyDetailsFragment.class.getSimpleName();

    /**
     * Length in milliseconds of each stage of the heart animation. The shrink and the bounce-back
     * each take this long and run one after the other, so a full toggle lasts about 600 ms.
     */
    private static final int ANIMATION_DURATION = 300;
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * A tension of 4 makes the heart grow past full size before it settles when it scales back
     * from 0 to 1.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * Request code for the directions screen. launchDirections starts that screen through the host
     * activity, so the result goes to the activity's onActivityResult.
     */
    public static final int GET_DIRECTIONS_RCODE = 50;
    private static final int REQUEST_DELAY = 0;

    /**
     * Localized fallback text read in onCreateView. It is used for missing address parts,
     * descriptions, room levels and dimensions, the disclaimer, and the error toast.
     */
    private String notAvailable;
    /**
     * Set before a unit-toggle request so the response refreshes only the info view and the table
     * instead of the whole screen. Both the response and the error handler clear it.
     */
    private boolean mOnlyMeasurements;

    /**
     * Implemented by the host activity, which onAttach enforces. Each bottom-bar button passes the
     * argument listing mProperty, never the loaded details.
     */
    public interface BottomBarFunctionalityInterface {
        void onContactClick(Listing listing);
        void onShareClick(Listing listing);
        void onMapClick(Listing listing);
        void onTourClick(Listing listing);
    }

    //UI Elements
    private ListingAdapter.ListingClickListener listingClickListener;
    private BottomBarFunctionalityInterface mBottomBarButtonInterface;
    private PropertyInfoView mInfoView;
    /**
     * Given the displayed listing after a full rebuild driven by a network response. It is not
     * called when the screen is rebuilt from cache or after a unit-only refresh.
     */
    private PropertyLoadListener mLoadCompleteListener;
    private View tooltipOverlay;
    private View tooltipBox;
    private View tooltipArrowSwipe;
    private View tooltipArrowNote;
    private View tooltipArrowFav;
    private CREAResourceTextView tooltipText;
    private ImageView listingFavorite;
    private ImageView listingNotes;
    private LinearLayout liveStreamContainer;
    private ImageView liveStreamImage;
    private TextView liveStreamTitle;
    private ImageView swipeTooltipIcon;
    private TextView mPrice;
    private TextView mPriceHeader;
    private TextView mRent;
    private TextView mRentHeader;
    private View mPriceRentDiv;
    private View propertyTypeInd;
    private CREAResourceTextView propertyTypeIndTxt;
    private TextView mAddressP1;
    private TextView mAddressP2;
    private TextView mDescription;
    private LinearLayout mDescriptionSection;
    private TextView mDisclaimer;
    private LinearLayout mBottomBar;
    private TextView mBarContact;
    private TextView mBarShare;
    private TextView mBarMap;
    private TextView mBarTour;
    /**
     * Pager over the padded photo list. Page 1 holds the first real photo; see addPicture.
     */
    private ViewPager mGalleryPager;
    private ImageView mGalleryPlaceHolder;
    private CirclePageIndicator mGalleryIndicator;
    private ProgressBar mGlobalProgressBar;
    /**
     * Spinner shown only while a unit-toggle request is pending. A successful response or an error
     * hides it.
     */
    private ProgressBar mMeasurementLoading;
    private Button mDemographicsButton;
    private LinearLayout mDemographicsSection;

    /**
     * Holds the property, building, unit-toggle and room rows. updateTableRecycler clears and
     * refills it.
     */
    private RecyclerView propertyDetailsInfoRecycler;
    private PropertyDetailsTableAdapter propertyDetailsInfoAdapter;

    /**
     * Holds live streams, open houses, multimedia links and realtor cards, each set by its own
     * update method.
     */
    private RecyclerView extraDetailsRecycler;
    private PropertyDetailsExtraAdapter extraDetailsAdapter;

    private View root;

    /* Member Variables */
    private boolean mIsRequestGoingImperial;
    /**
     * In-flight flags, one per unit. requestDetails(boolean) sets a flag when it issues a request,
     * and that request's response or error clears it. cancelDetailsRequest reads these flags to
     * choose which request to cancel.
     */
    private boolean mIsRequestGoingMetrics;
    /**
     * Becomes true as soon as a response for that unit arrives, before it is parsed, so it is set
     * even when the body holds no usable data.
     */
    private boolean mRequestDoneMetrics;
    private boolean mRequestDoneImperial;

    /**
     * Chooses which arrow showTooltip displays; NONE removes the overlay and the box.
     */
    public static enum TooltipType {
        SWIPE, NOTE, FAV, NONE
    }

    /**
     * The last request issued for each unit. A newer request for the same unit cancels the older
     * one, and cancelDetailsRequest uses these handles.
     */
    private CancelableAPIRequest mRequestMetrics;
    private CancelableAPIRequest mRequestImperial;
    /**
     * Context saved in onAttach. launchDirections casts it to FragmentActivity, and several
     * consumer lookups read it.
     */
    private Context mContext;
    private Consumer consumer;

    /**
     * Property whose photos drive showGallery. It starts as the argument listing's Property, and
     * updateUI replaces it with the loaded Property when that Property has photos.
     */
    private Property mCurrentPropertyObj;
    /**
     * The listing on screen. It stays null until details arrive, then holds whichever unit copy
     * matches mMeasurementsShown. While it is null, most update methods read mProperty instead.
     */
    private Listing mCurrentListing;
    /**
     * Cached detail responses, one per unit. A non-null cache lets a unit toggle or a repeated
     * requestDetails() skip the network.
     */
    private Listing mDetailsMetrics;
    private Listing mDetailsImperial;
    /**
     * Summary listing from the 'properties_results' argument. Its id, MLS number and Property feed
     * requests, favourites, notes, tour state and every bottom-bar action.
     */
    private Listing mProperty;
    /**
     * Comma-separated search keywords from the arguments; updateDescription bolds them in the
     * remarks.
     */
    private String mKeywords;
    private boolean autoRequest;

    /**
     * Whether the listing is in the consumer's tour list. The tour button flips it and its label
     * follows it.
     */
    private boolean mIsTour;

    /**
     * True until the photo list has been padded once. initView sets it to true again each time the
     * view is built.
     */
    private boolean mFirstOpen;
    /**
     * Set once the map screen has been launched from this fragment.
     */
    private boolean mGoMap;

    private boolean mTooltipShown;


    /* Adapters */
    private GalleryAdapter mGalleryAdapter;

    private boolean mShowMortgage;
    /**
     * The unit on screen: 0 for metric, 1 for imperial. onCreateView seeds it from the preference,
     * the toggle dialog changes it, and updateTableRecycler sets it again to the unit whose rooms
     * it lists.
     */
    private int mMeasurementsShown = 0;


    private LoadingListener mLoadinglistener;

    /**
     * Optional callback fired at the end of every updateUI, whether the data came from a response
     * or from cache.
     */
    public interface LoadingListener {
        void onLoadingCompleted();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnLoadingListener(LoadingListener listener) {
        mLoadinglistener = listener;
    }

    /**
     * Inflates the layout and reads the arguments. 'properties_results' must hold a Listing,
     * because its Property and Favorited fields are read straight away. It also records analytics
     * for favourited listings and for the starting unit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("Performance", "Before inflating: " + System.currentTimeMillis());

        final View view = inflater.inflate(R.layout.fragment_property_details, container, false);

        Log.d("Performance", "After inflating: " + System.currentTimeMillis());

        mProperty = (Listing) getArguments().get("properties_results");

        // Tour membership is read once here. From then on, the tour button keeps mIsTour and the
        // stored tour list in step.
        mIsTour = Consumer.getCurrent(getActivity()).isPropertyInTourListings(mProperty);

        mKeywords = getArguments().getString("keyword");
        autoRequest = getArguments().getBoolean("auto_request");
        mCurrentPropertyObj = mProperty.Property;

        notAvailable = getText(R.string.details_property_not_available).toString();

        if(mProperty.Favorited) {
            CREAAnalytics.getInstance(getActivity()).screen("Favourited Property Viewed");
        }

        // A preference value of 0 selects metric; any other value selects imperial. The screen
        // event records which unit was chosen.
        if (CREAPreference.getInstance(getActivity()).getDefaultMeasurement() == 0) {
            CREAAnalytics.getInstance(getActivity()).screen("Measurements viewed in Metric");
            mMeasurementsShown = 0;
        } else {
            CREAAnalytics.getInstance(getActivity()).screen("Measurements viewed in Imperial");
            mMeasurementsShown = 1;
        }

        return view;
    }

    /**
     * Calls initView before initListeners, because the listeners attach to views that initView
     * looks up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        root = view;
        initView(view);
        initListeners(view);

        // A dead listing switches the flipper to its second child and hides the bottom bar.
        // requestDetails also returns early for such a listing, so no details are fetched.
        if(mProperty.isDead) {
            ((ViewFlipper) view.findViewById(R.id.fragment_flipper)).setDisplayedChild(1);
            mBottomBar.setVisibility(View.GONE);
        } else {
            mBottomBar.setVisibility(View.VISIBLE);
        }
        // The label depends on tour membership. The replace calls insert line breaks after 'To '
        // or 'from ' and before ' la' where those substrings occur, and leave the text unchanged
        // otherwise. setPropertyTourButton repeats this.
        if(!mIsTour) {
            mBarTour.setText(CREAUtils.getStringByResourceID(getContext(), "2002").replace("To ", "To\n").replace(" la", "\nla"));
        } else {
            mBarTour.setText(CREAUtils.getStringByResourceID(getContext(), "1541").replace("from ", "from\n").replace(" la", "\nla"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Looks up every view, tints the badge and bottom bar by app mode, sets up both recyclers, and
     * fills the header from the argument listing. It also sets mFirstOpen, so the next photo load
     * pads the list again.
     */
    private void initView(View v) {
        mFirstOpen = true;
        Log.d("Performance", "Before lookups: " + System.currentTimeMillis());

        mBarContact = (TextView) v.findViewById(R.id.property_bar_contact);
        mBarShare = (TextView) v.findViewById(R.id.property_bar_share);
        mBarMap = (TextView) v.findViewById(R.id.property_bar_map);
        mBarTour = (TextView) v.findViewById(R.id.property_bar_tour);
        mBottomBar = (LinearLayout) v.findViewById(R.id.bottom_bar);

        mGlobalProgressBar = (ProgressBar) v.findViewById(R.id.property_loading_bar);
        mGalleryPager = (ViewPager) v.findViewById(R.id.property_gallery_pager);
        mGalleryIndicator = (CirclePageIndicator) v.findViewById(R.id.property_gallery_indicator);
        mGalleryPlaceHolder = (ImageView) v.findViewById(R.id.property_gallery_placeholder);
        mPriceRentDiv = v.findViewById(R.id.property_details_divider);
        propertyTypeInd = v.findViewById(R.id.property_type_ind);
        propertyTypeIndTxt = (CREAResourceTextView) v.findViewById(R.id.property_type_ind_txt);

        // Residential and commercial modes tint the type badge and bottom bar and set the badge
        // text from a resource id with an inline default. Any other mode keeps the layout's own
        // colours and text.
        switch (CREAUtils.getAppMode(getContext())) {
            case RESIDENTIAL:
                propertyTypeInd.setBackgroundColor(
                        getResources().getColor(R.color.myStuffResBgColor));
                propertyTypeIndTxt.setText(
                        CREAUtils.getStringByResourceID(getContext(), "2475", "Residential"));
                mBottomBar.setBackgroundColor(getResources().getColor(R.color.myStuffResBgColor));
                break;
            case COMMERCIAL:
                propertyTypeInd.setBackgroundColor(
                        getResources().getColor(R.color.myStuffComBgColor));
                propertyTypeIndTxt.setText(
                        CREAUtils.getStringByResourceID(getContext(), "2474", "Commercial"));
                mBottomBar.setBackgroundColor(getResources().getColor(R.color.myStuffComBgColor));
                break;
            default:
                break;
        }

        mAddressP1 = (TextView) v.findViewById(R.id.property_details_address_part1);
        mAddressP2 = (TextView) v.findViewById(R.id.property_details_address_part2);

        mPrice = (TextView) v.findViewById(R.id.property_details_price);
        mPriceHeader = (TextView) v.findViewById(R.id.property_details_price_header);
        mRent = (TextView) v.findViewById(R.id.property_details_rent);
        mRentHeader = (TextView) v.findViewById(R.id.property_details_rent_header);

        listingFavorite = (ImageView) v.findViewById(R.id.listing_favorite);
        listingNotes = (ImageView) v.findViewById(R.id.listing_note_iv);

        liveStreamTitle = (TextView) v.findViewById(R.id.listing_live_stream_text);
        liveStreamImage = (ImageView) v.findViewById(R.id.listing_live_stream_image);
        liveStreamContainer = (LinearLayout) v.findViewById(R.id.listing_live_stream_container);

        // Must come after the price, rent, note and live-stream lookups above, because it writes
        // to those views. mCurrentListing is still null at this point, so the header comes from
        // mProperty.
        updateMainInfo();


        mInfoView = (PropertyInfoView) v.findViewById(R.id.property_info_section);
        // Draws the heart without animation from the stored favourite state, now that
        // listingFavorite has been found.
        updateHeartButton(false);

        mDescription = (TextView) v.findViewById(R.id.property_description_content);
        mDescriptionSection = (LinearLayout) v.findViewById(R.id.property_description_section);
        mMeasurementLoading = (ProgressBar) v.findViewById(R.id.property_measurements_loading_bar);

        mDemographicsButton = (Button) v.findViewById(R.id.property_demographics_button);

        mDemographicsSection = (LinearLayout) v.findViewById(R.id.property_demographics_section);

        // Opens demographics using the loaded details when they have an address, and otherwise the
        // argument listing. If neither has an address, the tap does nothing. The province code is
        // derived from the one-line address text. The demographics button below repeats this
        // logic.
        mDemographicsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentListing != null && mCurrentListing.Property != null && mCurrentListing.Property.Address != null) {
                    Intent demographicsIntent = new Intent(getActivity(), DemographicsActivity.class);
                    demographicsIntent.putExtra("longitude", mCurrentListing.Property.Address.Longitude);
                    demographicsIntent.putExtra("latitude", mCurrentListing.Property.Address.Latitude);

                    String provinceCode = ProvinceSearcher.getProvinceCode(mCurrentListing.Property.Address.AddressText);
                    demographicsIntent.putExtra("province_code", provinceCode);
                    startActivity(demographicsIntent);
                } else if (mProperty != null && mProperty.Property != null && mProperty.Property.Address != null) {
                    Intent demographicsIntent = new Intent(getActivity(), DemographicsActivity.class);
                    demographicsIntent.putExtra("longitude", mProperty.Property.Address.Longitude);
                    demographicsIntent.putExtra("latitude", mProperty.Property.Address.Latitude);

                    String provinceCode = ProvinceSearcher.getProvinceCode(mProperty.Property.Address.AddressText);
                    demographicsIntent.putExtra("province_code", provinceCode);
                    startActivity(demographicsIntent);
                }
            }
        });

        mDisclaimer = (TextView) v.findViewById(R.id.property_disclaimer_header);



        swipeTooltipIcon = (ImageView) v.findViewById(R.id.property_swipe_tooltip_icon);

        tooltipOverlay = v.findViewById(R.id.property_details_tooltip_overlay);
        tooltipBox = v.findViewById(R.id.property_detail_tooltip_body);
        tooltipArrowSwipe = v.findViewById(R.id.property_detail_swipe_arrow);
        tooltipArrowNote = v.findViewById(R.id.property_detail_note_arrow);
        tooltipArrowFav = v.findViewById(R.id.property_detail_fav_arrow);
        tooltipText = (CREAResourceTextView) v.findViewById(R.id.property_detail_tooltip_text);

        propertyDetailsInfoRecycler = (RecyclerView) v.findViewById(R.id.property_and_building_info_recycler);
        // Nested scrolling is turned off so these lists move with the enclosing scroll view
        // instead of scrolling on their own.
        propertyDetailsInfoRecycler.setNestedScrollingEnabled(false);
        propertyDetailsInfoAdapter = new PropertyDetailsTableAdapter();
        RecyclerView.LayoutManager infoLayoutManager = new LinearLayoutManager(getContext());
        propertyDetailsInfoRecycler.setLayoutManager(infoLayoutManager);
        propertyDetailsInfoRecycler.setAdapter(propertyDetailsInfoAdapter);

        extraDetailsRecycler = (RecyclerView) v.findViewById(R.id.extra_info_recycler);
        extraDetailsRecycler.setNestedScrollingEnabled(false);
        // The adapter is told once, at creation, whether the device is a tablet in landscape.
        extraDetailsAdapter = new PropertyDetailsExtraAdapter(CREAUtils.isTabletLandscape(getContext()));
        RecyclerView.LayoutManager extraDetailsLayoutManager = new LinearLayoutManager(getContext());
        extraDetailsRecycler.setLayoutManager(extraDetailsLayoutManager);
        extraDetailsRecycler.setAdapter(extraDetailsAdapter);
        extraDetailsAdapter.notifyDataSetChanged();


        Log.d("Performance", "After lookups: " + System.currentTimeMillis());

    }

    private void initListeners(View v) {

        // Flips membership first, then setPropertyTourButton updates the stored list and the
        // label, and then the host is told with the argument listing.
        mBarTour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mIsTour = !mIsTour;

                setPropertyTourButton(mIsTour);

                if(mBottomBarButtonInterface != null)
                    mBottomBarButtonInterface.onTourClick(mProperty);
            }
        });

        mBarContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBottomBarButtonInterface != null)
                    mBottomBarButtonInterface.onContactClick(mProperty);
            }
        });


        mBarShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mBottomBarButtonInterface != null)
                    mBottomBarButtonInterface.onShareClick(mProperty);

            }
        });

        // Tells the host, then also opens the directions screen itself with directions shown.
        mBarMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(mBottomBarButtonInterface != null)
                    mBottomBarButtonInterface.onMapClick(mProperty);

                launchDirections(true);
            }
        });



        // Opens the note editor for the argument listing. Saving a note sets the positive note
        // icon and the red heart; deleting a note resets only the note icon. Either way the host
        // is told with position -1 and the base listener's result is returned.
        listingNotes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogPropertyDetailsNotes dlg = new DialogPropertyDetailsNotes(v.getContext(), mProperty);
                dlg.setOnPropertyNoteChangeListener(new NoteChangeListener(getActivity(), mCurrentListing) {
                    @Override
                    public boolean OnPropertyNoteDone(Note note) {

                        listingNotes.setImageResource(R.drawable.ic_note_positive);
                        listingFavorite.setImageResource(R.drawable.ic_favourite_red);
                        listingClickListener.onFavoriteClicked(mProperty, -1);
                        return super.OnPropertyNoteDone(note);
                    }

                    @Override
                    public boolean OnPropertyNoteDelete(Note note) {
                        listingNotes.setImageResource(R.drawable.ic_note_negtive);
                        listingClickListener.onFavoriteClicked(mProperty, -1);
                        return super.OnPropertyNoteDelete(note);
                    }
                });
                dlg.show();
            }
        });


        // Tapping the heart toggles favourite state through switchFavouriteState, which may ask
        // before removing a listing that has a note.
        listingFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchFavouriteState();
            }

        });

        // Uses the same address fallback as the demographics section's click handler.
        mDemographicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentListing != null && mCurrentListing.Property != null && mCurrentListing.Property.Address != null) {
                    Intent demographicsIntent = new Intent(getActivity(), DemographicsActivity.class);
                    demographicsIntent.putExtra("longitude", mCurrentListing.Property.Address.Longitude);
                    demographicsIntent.putExtra("latitude", mCurrentListing.Property.Address.Latitude);

                    String provinceCode = ProvinceSearcher.getProvinceCode(mCurrentListing.Property.Address.AddressText);
                    demographicsIntent.putExtra("province_code", provinceCode);
                    startActivity(demographicsIntent);
                } else if (mProperty != null && mProperty.Property != null && mProperty.Property.Address != null) {
                    Intent demographicsIntent = new Intent(getActivity(), DemographicsActivity.class);
                    demographicsIntent.putExtra("longitude", mProperty.Property.Address.Longitude);
                    demographicsIntent.putExtra("latitude", mProperty.Property.Address.Latitude);

                    String provinceCode = ProvinceSearcher.getProvinceCode(mProperty.Property.Address.AddressText);
                    demographicsIntent.putExtra("province_code", provinceCode);
                    startActivity(demographicsIntent);
                }
            }
        });

    };

    /**
     * Toggles favourite state for the argument listing. A favourite that also has a note goes to
     * showRemoveNoteDialog and nothing else happens here. Otherwise a new favourite is stored only
     * when storage is NotFull, and either full state shows a dialog instead. A listing already in
     * favourites goes through StoreFavoriteListing again. Afterwards the host is told and the
     * heart is animated from the stored state, not from an assumed one.
     */
    public void switchFavouriteState() {
        if(mProperty != null) {
            final String listingId = mProperty.Id;



            Consumer consumer =  Consumer.getCurrent(mContext);
            final Note note = consumer.getNoteForListingId(listingId);
            boolean isFav = consumer.isListingInFavourites(listingId);

            if(isFav && note != null) {
                showRemoveNoteDialog(mProperty);
            } else {

                // The analytics label follows the listing's Favorited field, not the isFav value
                // checked just above.
                if(mProperty.Favorited) {
                    CREAAnalytics.getInstance(getActivity()).screen("Listing removed from Favourites on Property Details Page");
                } else {
                    CREAAnalytics.getInstance(getActivity()).screen("Listing added to Favourites on Property Details Page");
                }

                if (!isFav) {
                    StorageState storageState = Consumer.getCurrent(getActivity()).getFavStorageState();
                    if (storageState == StorageState.NotFull) {
                        Consumer.getCurrent(getActivity()).StoreFavoriteListing(getActivity(), mProperty, CREAUtils.getAppModeStr(getContext()));
                    } else if (storageState == StorageState.GuestFull || storageState == StorageState.ConsumerFull) {
                        CREAUtils.showFavFullDialog(getActivity(), storageState);
                    }
                } else {
                    Consumer.getCurrent(getActivity()).StoreFavoriteListing(getActivity(), mProperty, CREAUtils.getAppModeStr(getContext()));
                }
                listingClickListener.onFavoriteClicked(mProperty, -1);
                updateHeartButton(true);

            }
        }
    }

    /**
     * Offers delete, export or cancel for a favourite that has a note. Export shares the note text
     * through a chooser and then deletes the favourite and the note all the same. Cancel leaves
     * everything as it was.
     */
    private void showRemoveNoteDialog(final Listing listing) {
        DialogKeepNotes dialog = new DialogKeepNotes(mContext, "keep_notes_delete_mode", new DialogKeepNotes.KeepNoteListener() {
            @Override
            public void onDialogDeleted() {
                deleteFavWithNotes(listing);
            }

            @Override
            public void onDialogExported() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                Consumer mConsumer = Consumer.getCurrent(mContext);
                Note note = mConsumer.getNoteForListingId(listing.Id);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My Title");
                shareIntent.putExtra(Intent.EXTRA_TEXT, note.note);
                mContext.startActivity(Intent.createChooser(shareIntent, ""));
                deleteFavWithNotes(listing);
            }

            @Override
            public void onDialogCancelled() {

            }
        });
        dialog.show();
    }

    /**
     * Removes the note and the favourite only when a note still exists. It saves locally before
     * starting a sync. Favourite.from builds the entry to remove, so the removal depends on
     * Favourite equality. The heart, the note icon and the host are refreshed even when nothing
     * was removed.
     */
    private void deleteFavWithNotes(Listing listing) {
        Consumer consumer = Consumer.getCurrent(mContext);
        Note deletedNote = consumer.getNoteForListingId(listing.Id);
        if (deletedNote != null) {
            consumer.user.Notes.remove(deletedNote);
            consumer.user.Favourites.remove(Favourite.from(listing));
            consumer.save(mContext);
            consumer.syncNotesAndFavs(mContext);
        }
        updateHeartButton(true);
        listingNotes.setImageResource(R.drawable.ic_note_negtive);
        listingClickListener.onFavoriteClicked(mProperty, -1);
        CREAAnalytics.getInstance(mContext).screen("Listing removed from Favourites on Favourites List");
    }

    /**
     * Applies a tour state. False removes the argument listing from the consumer's tour list; true
     * adds it and reports a 'tour' listing event. The label uses the same line-break replacement
     * as onViewCreated.
     */
    private void setPropertyTourButton(boolean isTourModeActive) {
        if(!isTourModeActive) {
            Consumer.getCurrent(getContext()).deletePropertyTourListing(getContext(), mProperty);
            mBarTour.setText(CREAUtils.getStringByResourceID(getContext(), "2002").replace("To ", "To\n").replace(" la", "\nla"));
            CREAAnalytics.getInstance(getActivity()).event("Property removed from Property Tour", "navigation", "click", "Listing removed from My Route Planner");
        }
        else {
            Consumer.getCurrent(getContext()).addPropertyTourListing(getContext(), mProperty);
            mBarTour.setText(CREAUtils.getStringByResourceID(getContext(), "1541").replace("from ", "from\n").replace(" la", "\nla"));
            CREAAnalytics.getInstance(getContext()).event("Property added to Property Tour", "navigation", "click", "listing added to my route planner");
            CREAListingAnalytics.getInstance(getContext()).reportAnalytics(mProperty, "tour");
        }
    }

    /**
     * Leaves a crash-report breadcrumb naming this screen each time it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Crittercism.leaveBreadcrumb("Property Details screen");
    }

    /**
     * Draws the heart from the consumer's stored favourite state. With animation, the icon shrinks
     * to zero on both axes and then bounces back to full size with overshoot. The image is swapped
     * when the bounce-back starts, so the change happens while the icon has no size.
     */
    public void updateHeartButton(boolean doAnimation) {
        if (doAnimation) {
            AnimatorSet animatorSet = new AnimatorSet();

            // Both branches build the same sequence; they differ only in the image set and the
            // sign of the rotation.
            if(Consumer.getCurrent(getActivity()).isFavoriteListing(mProperty.Id)) {
                ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(listingFavorite, "rotation", 0f, 360f);
                rotationAnim.setDuration(ANIMATION_DURATION);
                rotationAnim.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

                ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(listingFavorite, "scaleX", 1f, 0f);
                bounceAnimX.setDuration(ANIMATION_DURATION);
                bounceAnimX.setInterpolator(DECCELERATE_INTERPOLATOR);

                ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(listingFavorite, "scaleY", 1f, 0f);
                bounceAnimY.setDuration(ANIMATION_DURATION);
                bounceAnimY.setInterpolator(DECCELERATE_INTERPOLATOR);

                ObjectAnimator bounceBackAnimX = ObjectAnimator.ofFloat(listingFavorite, "scaleX", 0f, 1f);
                bounceBackAnimX.setDuration(ANIMATION_DURATION);
                bounceBackAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                ObjectAnimator bounceBackAnimY = ObjectAnimator.ofFloat(listingFavorite, "scaleY", 0f, 1f);
                bounceBackAnimY.setDuration(ANIMATION_DURATION);
                bounceBackAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                bounceBackAnimY.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        listingFavorite.setImageResource(R.drawable.ic_favourite_red);
                    }
                });
                animatorSet.play(bounceAnimX).with(bounceAnimY);
                // after(bounceAnimY) starts the grow stage once the shrink ends, with X and Y
                // running together in each stage.
                animatorSet.play(bounceBackAnimX).with(bounceBackAnimY).after(bounceAnimY);
            } else {
                ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(listingFavorite, "rotation", 0f, -360f);
                rotationAnim.setDuration(ANIMATION_DURATION);
                rotationAnim.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

                ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(listingFavorite, "scaleX", 1f, 0f);
                bounceAnimX.setDuration(ANIMATION_DURATION);
                bounceAnimX.setInterpolator(DECCELERATE_INTERPOLATOR);

                ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(listingFavorite, "scaleY", 1f, 0f);
                bounceAnimY.setDuration(ANIMATION_DURATION);
                bounceAnimY.setInterpolator(DECCELERATE_INTERPOLATOR);

                ObjectAnimator bounceBackAnimX = ObjectAnimator.ofFloat(listingFavorite, "scaleX", 0f, 1f);
                bounceBackAnimX.setDuration(ANIMATION_DURATION);
                bounceBackAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

                ObjectAnimator bounceBackAnimY = ObjectAnimator.ofFloat(listingFavorite, "scaleY", 0f, 1f);
                bounceBackAnimY.setDuration(ANIMATION_DURATION);
                bounceBackAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);
                bounceBackAnimY.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        listingFavorite.setImageResource(R.drawable.ic_favourite_grey);
                    }
                });
                animatorSet.play(bounceAnimX).with(bounceAnimY);
                animatorSet.play(bounceBackAnimX).with(bounceBackAnimY).after(bounceAnimY);
            }
            animatorSet.start();

        } else {
            if(Consumer.getCurrent(getActivity()).isFavoriteListing(mProperty.Id)) {
                listingFavorite.setImageResource(R.drawable.ic_favourite_red);
            } else {
                listingFavorite.setImageResource(R.drawable.ic_favourite_grey);
            }
        }
    }

    /**
     * Opens the tour and map screen for the argument listing. The listing is handed over through
     * the BigDataHelper singleton rather than in the intent, so it is set before the screen
     * starts. mGoMap records that the map was opened.
     */
    public void launchDirections(boolean openDirections) {
        CREAAnalytics.getInstance(mContext).screen("Map selected on Property Details Page");
        Intent directionIntent = new Intent(mContext, PropertyTourActivity.class);
        BigDataHelper.getInstance().setCurrentListing(mProperty);
        directionIntent.putExtra("direct_directions", false);
        directionIntent.putExtra("direct_directions_open", openDirections);
        directionIntent.putExtra("map_access", true);
        ((FragmentActivity) mContext).startActivityForResult(directionIntent, GET_DIRECTIONS_RCODE);
        mGoMap = true;
    }

    /**
     * With photos, shows the pager and makes the placeholder INVISIBLE, so it keeps its space. The
     * dots appear only for more than one photo and are set to page 1 to match the padded list.
     * With no photos, the pager and dots are removed and the placeholder is shown.
     */
    private void showGallery() {
        if (mCurrentPropertyObj.Photo != null && mCurrentPropertyObj.Photo.size() > 0) {
            mGalleryPager.setVisibility(View.VISIBLE);
            Log.d(TAG,"mCurrentPropertyObj.Photo.size():"+ mCurrentPropertyObj.Photo.size());
            if(mCurrentPropertyObj.Photo.size() > 1) {
                mGalleryIndicator.setVisibility(View.VISIBLE);
                mGalleryIndicator.setCurrentItem(1);
            }
            mGalleryPlaceHolder.setVisibility(View.INVISIBLE);
        } else {
            mGalleryPager.setVisibility(View.GONE);
            mGalleryIndicator.setVisibility(View.GONE);
            mGalleryPlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header from mCurrentListing when it is set, otherwise from mProperty. Address
     * parts are written only on tablets. Price and rent are written only while their views are
     * empty, so a later call cannot change a value already shown. It also sets the note icon and
     * the live-stream banner.
     */
    private void updateMainInfo() {
        String address = null;
        String city = null;
        String price = null;
        String rent = null;
        String propertyType = null;
        String neighbourhood = null;

        if (mCurrentListing != null) {
            if (mCurrentListing.Property != null) {
                if (mCurrentListing.Property.Address != null) {
                    // Address parses the one-line text into parts. The second line joins city,
                    // province and postal code; for example, city X, province Y and code Z give
                    // 'X, Y Z'.
                    Address addressParser = new Address(mCurrentListing.Property.Address.AddressText);
                    address = addressParser.street;
                    city = addressParser.city + ", " + addressParser.province +  " " + addressParser.postalCode;
                }
                if (!TextUtils.isEmpty(mCurrentListing.Property.Price)) {
                    price = mCurrentListing.Property.Price;
                }

                if (!TextUtils.isEmpty(mCurrentListing.Property.LeaseRent)) {
                    rent = mCurrentListing.Property.LeaseRent;
                }

                propertyType = mCurrentListing.Property.Type;

                if (mCurrentListing.Property.Address != null) {
                    if (mCurrentListing.Property.Address.Neighbourhood != null) {
                        neighbourhood = mCurrentListing.Property.Address.Neighbourhood;
                    } else {
                        neighbourhood = mCurrentListing.Property.Address.CommunityName;
                    }
                }
            }

        } else if (mProperty.Property != null) {
            if (mProperty.Property.Address != null) {
                Address addressParser = new Address(mProperty.Property.Address.AddressText);
                address = addressParser.street;
                city = addressParser.city + ", " + addressParser.province + " " + addressParser.postalCode;
            }

            if (!TextUtils.isEmpty(mProperty.Property.Price)) {
                price = mProperty.Property.Price;
            }

            if (!TextUtils.isEmpty(mProperty.Property.LeaseRent)) {
                rent = mProperty.Property.LeaseRent;
            }

            propertyType = mProperty.Property.Type;

            if (mProperty.Property.Address != null) {
                if (mProperty.Property.Address.Neighbourhood != null) {
                    neighbourhood = mProperty.Property.Address.Neighbourhood;
                } else {
                    neighbourhood = mProperty.Property.Address.CommunityName;
                }
            }
        }

        if(CREAUtils.isTablet(getActivity())) {
            if (!TextUtils.isEmpty(address)) {

                mAddressP1.setText(address);
            } else {
                mAddressP1.setText(notAvailable);
            }

            if (!TextUtils.isEmpty(city)) {
                mAddressP2.setText(city);
            } else {
                mAddressP2.setText(notAvailable);
            }
        }

        if(TextUtils.isEmpty(mPrice.getText())) {

            if (TextUtils.isEmpty(price)) {
                mPrice.setVisibility(View.GONE);
                mPriceHeader.setVisibility(View.GONE);
            } else {
                mPrice.setText(price);
                mPriceHeader.setVisibility(View.VISIBLE);
            }
        }

        if(TextUtils.isEmpty(mRent.getText())) {

            if (TextUtils.isEmpty(rent)) {
                mRent.setVisibility(View.GONE);
                mRentHeader.setVisibility(View.GONE);
            } else {
                // The price and rent divider appears only when a rent is written while the price
                // view already has text. Nothing here hides it again.
                if(!TextUtils.isEmpty(mPrice.getText())) {
                    mPriceRentDiv.setVisibility(View.VISIBLE);
                }
                mRent.setText(rent);
                mRentHeader.setVisibility(View.VISIBLE);
            }
        }

        Consumer consumer = Consumer.getCurrent(getContext());

        // Guests have no notes, so the icon is hidden for them. For other users the image shows
        // whether a note exists for this listing id.
        if(consumer.isGuest()) {
            listingNotes.setVisibility(View.GONE);
        } else {
            listingNotes.setVisibility(View.VISIBLE);

            Note note = consumer.getNoteForListingId(mProperty.Id);
            if (note == null) {
                listingNotes.setImageResource(R.drawable.ic_note_negtive);
            }else
                listingNotes.setImageResource(R.drawable.ic_note_positive);
        }

        // Live-stream data comes only from loaded details, so the banner stays hidden until they
        // arrive.
        boolean hasLiveStream = false;
        OpenHouse activeLiveStream = null;
        if (mCurrentListing != null) {
            activeLiveStream = mCurrentListing.getActiveLiveStreamOpenHouse();
        }

        if (activeLiveStream != null) {
            hasLiveStream = true;
        }

        String title = null;
        if (hasLiveStream) {
            title = getTitleForLiveStreamOpenHouse(activeLiveStream);
        }

        // title is still null when there is no live stream; this clears the text while the
        // container is hidden.
        liveStreamTitle.setText(title);
        liveStreamImage.setImageResource(
            CREAUtils.getActiveLiveStreamImageResource(mContext));
        liveStreamContainer.setVisibility(hasLiveStream ? View.VISIBLE
                                                        : View.GONE);

    }

    /**
     * Formats only the start as a short month and day. Language 0 uses English with the month
     * first ('MMM d'); any other language uses Canadian French with the day first ('d MMM').
     * Neither the time nor the end is shown.
     */
    private String getTitleForLiveStreamOpenHouse(OpenHouse openHouse) {

        boolean isEnglish = (CREAPreference.getInstance(mContext).getDefaultLanguage() == 0);

        String pattern = isEnglish ? "MMM d" : "d MMM";
        Locale locale = isEnglish ? Locale.ENGLISH : Locale.CANADA_FRENCH;

        return new SimpleDateFormat(pattern, locale)
                .format(openHouse.StartDateTime);
    }

    /**
     * Shows the info section for the given listing. updateUI and the unit-toggle paths call it
     * with the copy on screen.
     */
    private void updatePropertyInfo(Listing listing) {
        mInfoView.setData(listing, false);
        mInfoView.setVisibility(View.VISIBLE);
    }

    /**
     * Bolds each keyword's first case-insensitive match in the remarks, then renders the text as
     * HTML. The match keeps its original case, and every exact-case copy of it is wrapped. For
     * 'Pool and pool' with keyword 'pool', the match is 'Pool' at 0, giving '<b>Pool</b> and
     * pool'. Only the whole keyword string is trimmed, so a space after a comma stays part of the
     * next keyword.
     */
    private void updateDescription() {
        Listing listing = mCurrentListing != null ? mCurrentListing : mProperty;
        String descriptionText = listing.PublicRemarks;
        if (descriptionText != null && TextUtils.isEmpty(mKeywords) == false) {
            String keywords[] = mKeywords.trim().split(",");

            for (String keyword: keywords) {
                int startIndex = descriptionText.toLowerCase().indexOf(keyword.toLowerCase());

                if (startIndex >= 0) {
                    String realKeyword = descriptionText.substring(startIndex, startIndex + keyword.length());
                    descriptionText = descriptionText.replace(realKeyword, "<b>" + realKeyword + "</b>");
                }
            }
        }

        // Null remarks hide the whole section; the fallback text set on the hidden view is never
        // seen.
        if(descriptionText != null) {
            mDescription.setText(Html.fromHtml(descriptionText));
            mDescriptionSection.setVisibility(View.VISIBLE);
        } else {
            mDescription.setText(notAvailable);
            mDescriptionSection.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mCurrentListing directly and is called only from updateUI, after details exist.
     * Virtual open houses feed the live-stream list and regular ones feed the open-house list.
     * When a group is empty, the adapter's earlier entries for it are left untouched.
     */
    private void updateOpenHouses() {
        List<OpenHouse> liveStreaming = mCurrentListing.getVirtualOpenHouses();
        if(liveStreaming.size() > 0) {
            List<PropertyDetailsExtraAdapter.OpenHouseModel> lives = getOpenHouseModels(liveStreaming);
            extraDetailsAdapter.setLiveStreams(lives);
        }

        List<OpenHouse> openHouses = mCurrentListing.getRegularOpenHouses();
        if(openHouses.size() > 0) {
            List<PropertyDetailsExtraAdapter.OpenHouseModel> houses = getOpenHouseModels(openHouses);
            extraDetailsAdapter.setOpenHouses(houses);
        }
    }

    /**
     * Keeps only open houses that have both a start and an end; each model also carries the
     * displayed listing.
     */
    private List<PropertyDetailsExtraAdapter.OpenHouseModel> getOpenHouseModels(List<OpenHouse> openHouseList) {
        List<PropertyDetailsExtraAdapter.OpenHouseModel> list = new ArrayList<>();

        for(OpenHouse b: openHouseList) {
            if(b.StartDateTime != null && b.EndDateTime != null) {
                list.add(new PropertyDetailsExtraAdapter.OpenHouseModel(b, mCurrentListing));
            }
        }
        return list;
    }

    /**
     * Appends the uploader's name in bold to the text the view already holds and shows the view.
     * With no uploader, it appends the fallback text and hides the view. It builds on the view's
     * current text instead of resetting it.
     */
    private void updateDisclaimer() {
        String sourceName = null;
        if(mCurrentListing != null) {
            sourceName = mCurrentListing.UploadedBy;
        }

        if(sourceName != null) {
            // getText() is turned into a plain string before concatenation, so earlier styling is
            // dropped and the whole string is parsed again as HTML.
            mDisclaimer.setText(Html.fromHtml(mDisclaimer.getText() + "<b>" + sourceName + "</b>"));
            mDisclaimer.setVisibility(View.VISIBLE);
        } else {
            mDisclaimer.setText(mDisclaimer.getText() + " " + notAvailable);
            mDisclaimer.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the five alternate links in a fixed order: sound, video, brochure, photo, map. Null
     * entries are passed on as they are. With no AlternateURL, the adapter gets an empty list.
     */
    private void updateMultimedia() {
        List<String> urlList = new ArrayList<>();
        if(mCurrentListing != null) {
            if(mCurrentListing.AlternateURL != null) {
                urlList.add(mCurrentListing.AlternateURL.SoundLink);
                urlList.add(mCurrentListing.AlternateURL.VideoLink);
                urlList.add(mCurrentListing.AlternateURL.BrochureLink);
                urlList.add(mCurrentListing.AlternateURL.PhotoLink);
                urlList.add(mCurrentListing.AlternateURL.MapLink);
            }
        } else {
            if(mProperty.AlternateURL != null) {
                urlList.add(mProperty.AlternateURL.SoundLink);
                urlList.add(mProperty.AlternateURL.VideoLink);
                urlList.add(mProperty.AlternateURL.BrochureLink);
                urlList.add(mProperty.AlternateURL.PhotoLink);
                urlList.add(mProperty.AlternateURL.MapLink);
            }
        }

        extraDetailsAdapter.setMultimedia(urlList);
    }

    /**
     * Builds one card per individual on the loaded details; with none, the adapter keeps what it
     * had. A card click opens the realtor browser with the whole list and that card's index, plus
     * the argument listing's id, address text and MLS number.
     */
    private void updateRealtors() {

        if (mCurrentListing.Individual != null && mCurrentListing.Individual.size() > 0) {

            List<PropertyDetailsExtraAdapter.RealtorModel> models = new ArrayList<>();

            for(int i = 0; i < mCurrentListing.Individual.size(); i++) {

                final Individual individual = mCurrentListing.Individual.get(i);
                // finalI copies the loop index so each anonymous listener captures its own
                // position.
                final int finalI = i;
                models.add(new PropertyDetailsExtraAdapter.RealtorModel(
                        individual,
                        new RowRealtorView.RealtorClickListener() {
                            @Override
                            public void onRealtorClicked() {
                                Intent intent = new Intent(getActivity(), BrowseRealtorsActivity.class);
                                intent.putParcelableArrayListExtra("listing", new ArrayList<>(mCurrentListing.Individual));
                                intent.putExtra("email_property_id", mProperty.Id);
                                intent.putExtra("email_property_address", mProperty.Property.Address.AddressText);
                                intent.putExtra("email_reference_number", mProperty.MlsNumber );
                                intent.putExtra("position", finalI);
                                intent.putExtra("realtor_property", true);

                                startActivity(intent);

                                CREAAnalytics.getInstance(getActivity()).screen("REALTOR\u00ae profile accessed from Property Details Page");

                            }
                        },
                        mCurrentListing));


            }

            extraDetailsAdapter.setRealtors(models);
        }
    }

    /**
     * Rebuilds the details table in this order: property rows, building rows, the unit toggle,
     * then room rows grouped by level. It clears the adapter first, so a call after a unit change
     * replaces the rows instead of adding to them. Values come from mCurrentListing when it is
     * loaded, otherwise from mProperty.
     */
    private void updateTableRecycler() {
        propertyDetailsInfoAdapter.clear();

        PropertyTypeId vacantLandPropertyTypeId = PropertyTypeId.NO_PREFERENCE;

        String propertyType = null;
        String propertyOwnership = null;
        String propertyParkingType = null;
        String propertyParkingSpaceTotal = null;
        String propertyCommunityFeatures = null;
        String propertyCrop = null;
        String propertyEasement = null;
        String propertyAmenitiesNearby = null;
        String propertyFarmType = null;
        String propertyFeatures = null;
        String propertyIrrigationType = null;
        String propertyLiveStockType = null;
        String propertyLoadingType = null;
        String propertyLocationDescription = null;
        String propertyMaintenanceFee = null;
        String propertyPoolType = null;
        String propertyStorageType = null;
        String propertySignType = null;
        String propertyTotalBuildings = null;
        String propertyTransactionType = null;
        String propertyWaterFrontType = null;
        String propertyWaterFrontName = null;
        String propertyWater = null;

        String landSizeTotal = null;
        String landSizeDepth = null;
        String landSizeFrontage = null;

        if (mCurrentListing != null) {
            if(mCurrentListing.Property != null) {
                propertyType = mCurrentListing.Property.Type;
                propertyOwnership = mCurrentListing.Property.OwnershipType;
                propertyParkingSpaceTotal = mCurrentListing.Property.ParkingSpaceTotal;
                propertyCommunityFeatures = mCurrentListing.Property.CommunityFeatures;
                propertyCrop = mCurrentListing.Property.Crop;
                propertyEasement = mCurrentListing.Property.Easement;
                propertyAmenitiesNearby = mCurrentListing.Property.AmmenitiesNearBy;
                propertyFarmType = mCurrentListing.Property.FarmType;
                propertyFeatures = mCurrentListing.Property.Features;
                propertyIrrigationType = mCurrentListing.Property.IrrigationType;
                propertyLiveStockType = mCurrentListing.Property.LiveStockType;
                propertyLoadingType = mCurrentListing.Property.LoadingType;
                propertyLocationDescription = mCurrentListing.Property.LocationDescription;
                propertyMaintenanceFee = mCurrentListing.Property.MaintenanceFee;
                propertyPoolType = mCurrentListing.Property.PoolType;
                propertyStorageType = mCurrentListing.Property.StorageType;
                propertySignType = mCurrentListing.Property.SignType;
                propertyTotalBuildings = mCurrentListing.Property.TotalBuildings;
                propertyTransactionType = mCurrentListing.Property.TransactionType;
                propertyWaterFrontType = mCurrentListing.Property.WaterFrontType;
                propertyWaterFrontName = mCurrentListing.Property.WaterFrontName;

                if(mCurrentListing.Building != null) {
                    propertyWater = mCurrentListing.Building.Water;
                }

                // Only the first parking entry's name is shown.
                if (mCurrentListing.Property.Parking != null) {
                    propertyParkingType = mCurrentListing.Property.Parking.get(0).Name;
                }
            }

            if (mCurrentListing.Land != null) {
                landSizeTotal = mCurrentListing.Land.SizeTotal;
                landSizeDepth = mCurrentListing.Land.SizeDepth;
                landSizeFrontage  = mCurrentListing.Land.SizeFrontage;
            }

            // A present TypeId must be a numeric string, because parseInt throws on anything that
            // is not a number.
            if (mCurrentListing.Property != null && !TextUtils.isEmpty(mCurrentListing.Property.TypeId)) {
                vacantLandPropertyTypeId = PropertyTypeId.ToPropertyTypeId(Integer.parseInt(mCurrentListing.Property.TypeId));
            }

        } else {
            if(mProperty.Property != null) {
                propertyType = mProperty.Property.Type;
                propertyOwnership = mProperty.Property.OwnershipType;
                propertyParkingSpaceTotal = mProperty.Property.ParkingSpaceTotal;
                propertyCommunityFeatures = mProperty.Property.CommunityFeatures;
                propertyCrop = mProperty.Property.Crop;
                propertyEasement = mProperty.Property.Easement;
                propertyAmenitiesNearby = mProperty.Property.AmmenitiesNearBy;
                propertyFarmType = mProperty.Property.FarmType;
                propertyFeatures = mProperty.Property.Features;
                propertyIrrigationType = mProperty.Property.IrrigationType;
                propertyLiveStockType = mProperty.Property.LiveStockType;
                propertyLoadingType = mProperty.Property.LoadingType;
                propertyLocationDescription = mProperty.Property.LocationDescription;
                propertyMaintenanceFee = mProperty.Property.MaintenanceFee;
                propertyPoolType = mProperty.Property.PoolType;
                propertyStorageType = mProperty.Property.StorageType;
                propertySignType = mProperty.Property.SignType;
                propertyTotalBuildings = mProperty.Property.TotalBuildings;
                propertyTransactionType = mProperty.Property.TransactionType;
                propertyWaterFrontType = mProperty.Property.WaterFrontType;
                propertyWaterFrontName = mProperty.Property.WaterFrontName;
                if(mProperty.Building != null) {
                    propertyWater =  mProperty.Building.Water;
                }

                if (mProperty.Property.Parking != null) {
                    propertyParkingType = mProperty.Property.Parking.get(0).Name;
                }
            }

            if (mProperty.Land != null) {
                landSizeTotal = mProperty.Land.SizeTotal;
                landSizeDepth = mProperty.Land.SizeDepth;
                landSizeFrontage  = mProperty.Land.SizeFrontage;
            }

            vacantLandPropertyTypeId = PropertyTypeId.ToPropertyTypeId(Integer.parseInt(mProperty.Property.TypeId));
        }

        // Rows appear on screen in the order they are added. A null or empty value adds no row.
        // The first argument of each row is a numeric id string, like those passed to
        // getStringByResourceID elsewhere.
        List<PropertyDetailsTableAdapter.RowModel> propertyRows = new ArrayList<>();
        if (!TextUtils.isEmpty(propertyType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("666", propertyType));
        if (!TextUtils.isEmpty(propertyOwnership))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("566", propertyOwnership));
        if (!TextUtils.isEmpty(propertyParkingType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("585", propertyParkingType));
        if (!TextUtils.isEmpty(propertyParkingSpaceTotal))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("1608", propertyParkingSpaceTotal));
        if (!TextUtils.isEmpty(landSizeTotal))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("351", landSizeTotal));
        if (!TextUtils.isEmpty(landSizeFrontage))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("349", landSizeFrontage));
        if (!TextUtils.isEmpty(landSizeDepth))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("346", landSizeDepth));
        if (!TextUtils.isEmpty(propertyCommunityFeatures))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("1703", propertyCommunityFeatures));
        if (!TextUtils.isEmpty(propertyCrop))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("2584", propertyCrop));
        if (!TextUtils.isEmpty(propertyEasement))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("2587", propertyEasement));
        if (!TextUtils.isEmpty(propertyAmenitiesNearby))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("1591", propertyAmenitiesNearby));
        if (!TextUtils.isEmpty(propertyFarmType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("239", propertyFarmType));
        if (!TextUtils.isEmpty(propertyFeatures))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("2352", propertyFeatures));
        if (!TextUtils.isEmpty(propertyIrrigationType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("2592", propertyIrrigationType));
        if (!TextUtils.isEmpty(propertyLiveStockType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("400", propertyLiveStockType));
        if (!TextUtils.isEmpty(propertyLoadingType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("2566", propertyLoadingType));
        if (!TextUtils.isEmpty(propertyLocationDescription))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("417", propertyLocationDescription));
        if (!TextUtils.isEmpty(propertyMaintenanceFee))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("428", propertyMaintenanceFee));
        if (!TextUtils.isEmpty(propertyPoolType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("620", propertyPoolType));
        if (!TextUtils.isEmpty(propertyStorageType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("2575", propertyStorageType));
        if (!TextUtils.isEmpty(propertySignType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("2573", propertySignType));
        if (!TextUtils.isEmpty(propertyTotalBuildings))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("2579", propertyTotalBuildings));
        if (!TextUtils.isEmpty(propertyWaterFrontType))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("996", propertyWaterFrontType));
        if (!TextUtils.isEmpty(propertyWaterFrontName))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("995", propertyWaterFrontName));
        if (!TextUtils.isEmpty(propertyWater))
            propertyRows.add(new PropertyDetailsTableAdapter.RowModel("1273", propertyWater));

        // An empty group is never passed to the adapter, so no empty property section is added.
        if (propertyRows.size() > 0) {
            propertyDetailsInfoAdapter.addPropertyDetails(propertyRows);
        }

        String age = null;
        String structure = null;
        String storiesTotal = null;
        String exteriorFinish = null;
        String heatingType = null;
        String heatingFuel = null;
        String coolingType = null;
        String amenities = null;
        String appliances = null;
        String basement = null;
        String basementFeatures = null;
        String basementType = null;
        String bomaRating = null;
        String builtIn = null;
        String ceiling = null;
        String ceilingType = null;
        String clearCeiling = null;
        String constructed = null;
        String constructionMaterial = null;
        String constructionStatus = null;
        String energuideRating = null;
        String features = null;
        String fireProtection = null;
        String fireplaceFuel = null;
        String fireplaceType = null;
        String foundationType = null;
        String roofMaterial = null;
        String roofType = null;
        String squareFootage = null;
        String squareFootageExterior = null;
        String unitTotal = null;
        String buildingType = null;

        // Building values come only from the chosen listing's Building; without one, the building
        // group stays empty and is skipped.
        if (mCurrentListing != null) {
            if(mCurrentListing.Building != null) {
                age  = mCurrentListing.Building.Age;
                structure = mCurrentListing.Building.ArchitecturalStyle;
                storiesTotal = mCurrentListing.Building.StoriesTotal;
                exteriorFinish = mCurrentListing.Building.ExteriorFinish;
                heatingType = mCurrentListing.Building.HeatingType;
                heatingFuel = mCurrentListing.Building.HeatingFuel;
                coolingType = mCurrentListing.Building.CoolingType;
                amenities = mCurrentListing.Building.Ammenities;
                appliances = mCurrentListing.Building.Appliances;
                basement = mCurrentListing.Building.BasementDevelopment;
                basementFeatures = mCurrentListing.Building.BasementFeatures;
                basementType = mCurrentListing.Building.BasementType;
                bomaRating = mCurrentListing.Building.BomaRating;
                builtIn = mCurrentListing.Building.BuiltIn;
                ceiling = mCurrentListing.Building.CeilingHeight;
                ceilingType = mCurrentListing.Building.CeilingType;
                clearCeiling = mCurrentListing.Building.ClearCeilingHeight;
                constructed = mCurrentListing.Building.ConstructedDate;
                constructionMaterial = mCurrentListing.Building.ConstructionMaterial;
                constructionStatus = mCurrentListing.Building.ConstructionStatus;
                energuideRating = mCurrentListing.Building.EnerguideRating;
                features = mCurrentListing.Building.Feature;
                fireProtection = mCurrentListing.Building.FireProtection;
                fireplaceFuel = mCurrentListing.Building.FireplaceFuel;
                fireplaceType = mCurrentListing.Building.FireplaceType;
                foundationType = mCurrentListing.Building.FoundationType;
                roofMaterial = mCurrentListing.Building.RoofMaterial;
                roofType = mCurrentListing.Building.RoofStyle;
                squareFootage = mCurrentListing.Building.SizeInterior;
                squareFootageExterior = mCurrentListing.Building.SizeExterior;
                unitTotal = mCurrentListing.Building.UnitTotal;
                buildingType = mCurrentListing.Building.Type;
            }

        } else {
            if(mProperty.Building != null) {
                age = mProperty.Building.Age;
                structure = mProperty.Building.ArchitecturalStyle;
                storiesTotal = mProperty.Building.StoriesTotal;
                exteriorFinish = mProperty.Building.ExteriorFinish;
                heatingType = mProperty.Building.HeatingType;
                heatingFuel = mProperty.Building.HeatingFuel;
                coolingType = mProperty.Building.CoolingType;
                amenities = mProperty.Building.Ammenities;
                appliances = mProperty.Building.Appliances;
                basement = mProperty.Building.BasementDevelopment;
                basementFeatures = mProperty.Building.BasementFeatures;
                basementType = mProperty.Building.BasementType;
                bomaRating = mProperty.Building.BomaRating;
                builtIn = mProperty.Building.BuiltIn;
                ceiling = mProperty.Building.CeilingHeight;
                ceilingType = mProperty.Building.CeilingType;
                clearCeiling = mProperty.Building.ClearCeilingHeight;
                constructed = mProperty.Building.ConstructedDate;
                constructionMaterial = mProperty.Building.ConstructionMaterial;
                constructionStatus = mProperty.Building.ConstructionStatus;
                energuideRating = mProperty.Building.EnerguideRating;
                features = mProperty.Building.Feature;
                fireProtection = mProperty.Building.FireProtection;
                fireplaceFuel = mProperty.Building.FireplaceFuel;
                fireplaceType = mProperty.Building.FireplaceType;
                foundationType = mProperty.Building.FoundationType;
                roofMaterial = mProperty.Building.RoofMaterial;
                roofType = mProperty.Building.RoofStyle;
                squareFootage = mProperty.Building.SizeInterior;
                squareFootageExterior = mProperty.Building.SizeExterior;
                unitTotal = mProperty.Building.UnitTotal;
                buildingType = mProperty.Building.Type;
            }
        }

        List<PropertyDetailsTableAdapter.RowModel> buildingRows = new ArrayList<>();
        if (!TextUtils.isEmpty(squareFootage))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("4263", squareFootage));
        if (!TextUtils.isEmpty(age))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("18", age));
        if (!TextUtils.isEmpty(structure))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("856", structure));
        if (!TextUtils.isEmpty(storiesTotal))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("1399", storiesTotal));
        if (!TextUtils.isEmpty(exteriorFinish))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("232", exteriorFinish));
        if (!TextUtils.isEmpty(heatingType))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("293", heatingType));
        if (!TextUtils.isEmpty(heatingFuel))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("292", heatingFuel));
        if (!TextUtils.isEmpty(coolingType))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("163", coolingType));
        if (!TextUtils.isEmpty(amenities))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("73", amenities));
        if (!TextUtils.isEmpty(appliances))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("47", appliances));
        if (!TextUtils.isEmpty(basement))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("60", basement));
        if (!TextUtils.isEmpty(basementFeatures))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("1460", basementFeatures));
        if (!TextUtils.isEmpty(basementType))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("58", basementType));
        if (!TextUtils.isEmpty(bomaRating))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2545", bomaRating));
        if (!TextUtils.isEmpty(builtIn))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2544", builtIn));
        if (!TextUtils.isEmpty(ceiling))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2546", ceiling));
        if (!TextUtils.isEmpty(ceilingType))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2547", ceilingType));
        if (!TextUtils.isEmpty(clearCeiling))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2549", clearCeiling));
        // The constructed date is added only when neither age nor built-in is present, so it never
        // appears beside either of those rows.
        if (!TextUtils.isEmpty(constructed)) {
            if (TextUtils.isEmpty(age) && TextUtils.isEmpty(builtIn))
                buildingRows.add(new PropertyDetailsTableAdapter.RowModel("152", constructed));
        }
        if (!TextUtils.isEmpty(constructionMaterial))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2550", constructionMaterial));
        if (!TextUtils.isEmpty(constructionStatus))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2551", constructionStatus));
        if (!TextUtils.isEmpty(energuideRating))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2553", energuideRating));
        if (!TextUtils.isEmpty(features))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2352", features));
        if (!TextUtils.isEmpty(fireProtection))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2558", fireProtection));
        if (!TextUtils.isEmpty(fireplaceFuel))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2555", fireplaceFuel));
        if (!TextUtils.isEmpty(fireplaceType))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2556", fireplaceType));
        if (!TextUtils.isEmpty(foundationType))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2560", foundationType));
        if (!TextUtils.isEmpty(roofMaterial))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("735", roofMaterial));
        if (!TextUtils.isEmpty(roofType))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2572", roofType));
        if (!TextUtils.isEmpty(squareFootageExterior))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("2106", squareFootageExterior));
        if (!TextUtils.isEmpty(unitTotal))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("4003", unitTotal));
        if (!TextUtils.isEmpty(buildingType))
            buildingRows.add(new PropertyDetailsTableAdapter.RowModel("4238", buildingType));

        if(buildingRows.size() > 0) {
            propertyDetailsInfoAdapter.addBuildingDetails(buildingRows);
        }

        // The toggle row is always added, even with no rooms. Its starting tab is 1 for metric and
        // 0 for imperial. Tapping a tab only shows a notice dialog; the unit changes when the
        // dialog's button is pressed.
        propertyDetailsInfoAdapter.add(new PropertyDetailsTableAdapter.MeasurementToggleModel(new ToggleTabView.ToggleTabListener() {
            @Override
            public void onTabToggle(final int ind) {

                AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
                dlg.setTitle("");
                dlg.setMessage(CREAUtils.getStringByResourceID(getActivity(), "1894"));
                dlg.setButton(AlertDialog.BUTTON_NEUTRAL, CREAUtils.getStringByResourceID(getActivity(), "1202", R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Tab 0 switches to imperial and tab 1 to metric. A cached copy is shown
                        // at once. For a missing copy, mOnlyMeasurements is set and the spinner is
                        // shown before the request. For example, from metric, tab 0 with no
                        // imperial cache calls requestDetails(false), which asks for unit 2.
                        switch (ind) {
                            case 0:
                                mMeasurementsShown = 1;
                                if(mDetailsImperial == null) {
                                    mOnlyMeasurements = true;
                                    mMeasurementLoading.setVisibility(View.VISIBLE);
                                    requestDetails(false);
                                } else {
                                    mCurrentListing = mDetailsImperial;
                                    updatePropertyInfo(mCurrentListing);
                                    updateTableRecycler();
                                }
                                break;

                            case 1:
                                mMeasurementsShown = 0;
                                if(mDetailsMetrics == null) {
                                    mOnlyMeasurements = true;
                                    mMeasurementLoading.setVisibility(View.VISIBLE);
                                    requestDetails(true);
                                } else {
                                    mCurrentListing = mDetailsMetrics;
                                    updatePropertyInfo(mCurrentListing);
                                    updateTableRecycler();
                                }
                                break;
                        }
                    }
                });
                dlg.show();
            }
        }, "1999", "1998", mMeasurementsShown == 0 ? 1 : 0));

        // Rooms come from the cache matching the unit, and only when the listing on screen has a
        // Building. If that cache is missing or has no Building, no rooms are listed.
        boolean showMetric = mMeasurementsShown == 0;

        if (mCurrentListing != null && mCurrentListing.Building != null) {
            ArrayList<Room> rooms = null;
            if (showMetric && mDetailsMetrics != null) {
                if (mDetailsMetrics.Building != null) {
                    rooms = mDetailsMetrics.Building.Room;
                    mMeasurementsShown = 0;
                }
            } else if (!showMetric) {
                if (mDetailsImperial != null && mDetailsImperial.Building != null) {
                    rooms = mDetailsImperial.Building.Room;
                    mMeasurementsShown = 1;
                }
            }

            if(rooms != null) {
                String lastLevel = "";
                // Sorts levels in descending case-insensitive order by negating
                // compareToIgnoreCase. A null Level on either side throws, and the comparison then
                // returns 1. The list is sorted in place, so the cached copy's order changes too.
                Collections.sort(rooms, new Comparator<Room>() {
                    @Override
                    public int compare(Room one, Room other) {
                        try {
                            return -one.Level.compareToIgnoreCase(other.Level);
                        } catch (Exception ex) {
                            return 1;
                        }
                    }
                });

                // A header is added whenever a room's level differs from the previous room's;
                // TextUtils.equals treats two nulls as equal. lastLevel starts as '', so a first
                // room with an empty level gets no header. Null levels and missing dimensions show
                // the fallback text.
                for (Room r : rooms) {
                    if (!TextUtils.equals(lastLevel, r.Level)) {
                        propertyDetailsInfoAdapter.add(new PropertyDetailsTableAdapter.HeaderModel(r.Level != null ? r.Level.toUpperCase() : notAvailable, true));
                        lastLevel = r.Level;
                    }

                    if (!TextUtils.isEmpty(r.Dimension)) {
                        propertyDetailsInfoAdapter.add(new PropertyDetailsTableAdapter.RowModel(r.Type, true, r.Dimension));
                    } else {
                        propertyDetailsInfoAdapter.add(new PropertyDetailsTableAdapter.RowModel(r.Type, true, notAvailable));
                    }
                }
            }
        }
        // A single notifyDataSetChanged after all the adds redraws the list once.
        propertyDetailsInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the one-time tooltip chain. If the note tooltip was already dismissed, or the user is
     * a guest, it goes straight to the swipe tooltip. Otherwise it makes the note icon visible and
     * posts the note tooltip to run after pending UI work. Dismissing that tooltip clears its
     * preference and then moves on to the swipe tooltip.
     */
    private void showNoteTooltip() {
        if(!CREAPreference.getInstance(getContext()).isNoteTooltipNeeded() || Consumer.getCurrent(getContext()).isGuest()) {
            swipeTooltipIcon.setVisibility(View.GONE);
            showSwipeTooltip();
        } else {
            listingNotes.setVisibility(View.VISIBLE);

            listingNotes.post(new Runnable() {
                @Override
                public void run() {
                    showTooltip(TooltipType.NOTE, "2471", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTooltip(TooltipType.NONE, null, null);
                            swipeTooltipIcon.setVisibility(View.GONE);

                            CREAPreference.getInstance(getContext()).setNoteTooltipNeeded(false);

                            showSwipeTooltip();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the swipe tooltip only while its preference flag is set. Tapping the overlay or the
     * box clears the flag, so the tooltip appears once.
     */
    private void showSwipeTooltip() {
        if(CREAPreference.getInstance(getContext()).isDetailSwipeTooltipNeeded()) {
            swipeTooltipIcon.setVisibility(View.VISIBLE);
            swipeTooltipIcon.post(new Runnable() {
                @Override
                public void run() {
                    showTooltip(TooltipType.SWIPE, "2472", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTooltip(TooltipType.NONE, null, null);
                            CREAPreference.getInstance(getContext()).setDetailSwipeTooltipNeeded(false);
                            swipeTooltipIcon.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Gives the overlay and the box the same listener, so a tap on either one dismisses the
     * tooltip; a null listener removes both handlers. A null text keeps the previous text. Each
     * type shows the overlay and box with exactly one arrow, and NONE removes the overlay and the
     * box.
     */
    public void showTooltip(TooltipType type, String tooltipText, View.OnClickListener listener) {
        tooltipOverlay.setOnClickListener(listener);
        tooltipBox.setOnClickListener(listener);
        if (tooltipText != null) {
            this.tooltipText.setResourceId(tooltipText);
        }

        switch (type) {
            case NOTE:
                tooltipOverlay.setVisibility(View.VISIBLE);
                tooltipBox.setVisibility(View.VISIBLE);
                tooltipArrowSwipe.setVisibility(View.INVISIBLE);
                tooltipArrowNote.setVisibility(View.VISIBLE);
                tooltipArrowFav.setVisibility(View.INVISIBLE);
                break;
            case SWIPE:
                tooltipOverlay.setVisibility(View.VISIBLE);
                tooltipBox.setVisibility(View.VISIBLE);
                tooltipArrowSwipe.setVisibility(View.VISIBLE);
                tooltipArrowNote.setVisibility(View.INVISIBLE);
                tooltipArrowFav.setVisibility(View.INVISIBLE);
                break;
            case FAV:
                tooltipOverlay.setVisibility(View.VISIBLE);
                tooltipBox.setVisibility(View.VISIBLE);
                tooltipArrowSwipe.setVisibility(View.INVISIBLE);
                tooltipArrowNote.setVisibility(View.INVISIBLE);
                tooltipArrowFav.setVisibility(View.VISIBLE);
                break;
            case NONE:
                tooltipOverlay.setVisibility(View.GONE);
                tooltipBox.setVisibility(View.GONE);
                tooltipArrowSwipe.setVisibility(View.INVISIBLE);
                tooltipArrowNote.setVisibility(View.INVISIBLE);
                tooltipArrowFav.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Prefers the metric copy, then the imperial one, then the argument listing. A loaded copy
     * whose Individual list is null returns null instead of falling through to the next source.
     */
    public List<Individual> getRealtorList() {

        return (mDetailsMetrics != null ? mDetailsMetrics.Individual
                : mDetailsImperial != null ? mDetailsImperial.Individual
                : mProperty.Individual);
    }

    /**
     * Handles a detail response for the single unit chosen at construction.
     */
    private class ListingSearchResponseListener implements APIResponseListener {

        private boolean measureMetrics;

        public ListingSearchResponseListener(boolean measureMetrics) {
            this.measureMetrics = measureMetrics;
        }

        @Override
        public void onResponse(String response) {
            // Drops the response before touching any state if the fragment is no longer attached
            // to its activity.
            if (!isAdded()) {
                return;
            }

            //Reset tracking for the finished request
            mIsRequestGoingMetrics = (measureMetrics ? false : mIsRequestGoingMetrics);
            // Only this unit's flags change; a request for the other unit may still be running.
            mIsRequestGoingImperial = (measureMetrics ? mIsRequestGoingImperial : false);
            mRequestDoneMetrics = (measureMetrics ? true : mRequestDoneMetrics);
            mRequestDoneImperial = (measureMetrics ? mRequestDoneImperial : true);

            JsonParser parser = new JsonParser(PropertyDetailsResponse.class, CREAUtils.getDateFormat(getActivity()));
            PropertyDetailsResponse data = (PropertyDetailsResponse) parser.parse(response);

            Logger.json(response);
            if(!isAdded()) {
                return;
            }

            // A null parse result or an error id of 404 is ignored. The caches and the displayed
            // listing stay unchanged, and the spinners keep their current state.
            if (data != null && data.ErrorCode.Id != 404) {
                CREAAnalytics.getInstance(getActivity()).eventListingInfo("Property Details", "dataLayer", "click", data);
                // Both copies are cached, but a copy is put on screen only if its unit is still
                // selected. A response for the other unit is kept for a later toggle.
                if (measureMetrics) {

                    mDetailsMetrics = data;
                    if(mMeasurementsShown == 0) {
                        mCurrentListing = data;
                    }
                } else {
                    mDetailsImperial = data;
                    if (mMeasurementsShown == 1) {
                        mCurrentListing = data;
                    }
                }

                // A toggle-driven response refreshes only the info view and the table. Otherwise
                // the whole screen is rebuilt and the host is told that the listing loaded.
                if (mOnlyMeasurements) {
                    mOnlyMeasurements = false;
                    updatePropertyInfo(mCurrentListing);
                    updateTableRecycler();
                } else {
                    updateUI();

                    if(mLoadCompleteListener != null)
                        mLoadCompleteListener.onPropertyLoadComplete(mCurrentListing);
                }
                mMeasurementLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Issues a details request for one unit: true asks for unit 1 and false for unit 2. The
     * culture id is the language preference plus one, so language 0 sends '1'. The host activity
     * must implement the global error listener, or the cast below throws. For a dead listing it
     * only hides the progress bar.
     */
    private void requestDetails(final boolean getMetrics) {
        if(mProperty != null && mProperty.isDead) {
            mGlobalProgressBar.setVisibility(View.GONE);
            return;
        }
        PropertyDetailsRequest.PropertyDetailsParameters req = new PropertyDetailsRequest().new PropertyDetailsParameters();
        req.setPropertyID(mProperty.Id);
        req.setReferenceNumber(mProperty.MlsNumber);
        req.setPreferedMeasurementUnit(getMetrics ? 1 : 2);
        req.setCultureId(String.valueOf(CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1));

        PropertyDetailsRequest request = new PropertyDetailsRequest();
        request.setPropertyDetailsParameters(req);

        // Only a request for the same unit is cancelled, so a metric request and an imperial
        // request can run side by side.
        CancelableAPIRequest oldRequest = getMetrics ? mRequestMetrics : mRequestImperial;

        if (oldRequest != null) {
            oldRequest.cancelRequest();
        }

        CancelableAPIRequest apiRequest = request.request(getActivity(),
                new ListingSearchResponseListener(getMetrics),
                new APIResponseErrorListener() {

                    @Override
                    public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                        // The in-flight flags are cleared before the isAdded check, so even a
                        // detached fragment is not left with a flag still set.
                        mIsRequestGoingMetrics = getMetrics ? false : mIsRequestGoingMetrics;
                        mIsRequestGoingImperial = getMetrics ? mIsRequestGoingImperial : false;
                        if (!isAdded()) {
                            return;
                        }
                        // On error, both spinners hide, the toggle flag resets, and the fallback
                        // text is shown as a toast. The caches and the displayed listing are left
                        // as they were.
                        mOnlyMeasurements = false;
                        mGlobalProgressBar.setVisibility(View.GONE);
                        mMeasurementLoading.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), notAvailable, Toast.LENGTH_SHORT).show();
                    }
                },
                (APIResponseGlobalErrorListener) getActivity());

        // Stores the handle and the flag only for the requested unit; the other unit's fields are
        // assigned back to themselves.
        mRequestMetrics = getMetrics ? apiRequest : mRequestMetrics;
        mRequestImperial = getMetrics ? mRequestImperial : apiRequest;
        mIsRequestGoingMetrics = getMetrics ? true : mIsRequestGoingMetrics;
        mIsRequestGoingImperial = getMetrics ? mIsRequestGoingImperial : true;
    }

    /**
     * Entry point for loading. For a live listing, it cancels an in-flight request, then shows the
     * cached copy for the current unit or requests it, and finally runs the tooltip chain. A dead
     * listing returns before any of this, so no tooltips appear.
     */
    public void requestDetails() {
        if(mProperty.isDead)
            return;
        cancelDetailsRequest();

        if(mMeasurementsShown == 0) {
            if(mDetailsMetrics == null) {
                requestDetails(true);
            } else {
                updateUI();
            }
        } else {
            if(mDetailsImperial == null) {
                requestDetails(false);
            } else {
                updateUI();
            }
        }

        showNoteTooltip();
    }

    /**
     * Cancels at most one request: the metric one if it is flagged in flight, otherwise the
     * imperial one if that is flagged. The flags themselves are left set.
     */
    public void cancelDetailsRequest() {
        if (mIsRequestGoingMetrics) {
            mRequestMetrics.cancelRequest();
        } else if(mIsRequestGoingImperial) {
            mRequestImperial.cancelRequest();
        }
    }


    /**
     * Opens the full gallery only once details are loaded. The listing goes through the
     * BigDataHelper singleton. The position is the pager index, which counts the padded first
     * page. A 'photo' listing event is reported afterwards.
     */
    @Override
    public void onGalleryImageClick() {
        if (mCurrentListing != null) {
            Intent galleryIntent = new Intent(getActivity(), PropertyGalleryActivity.class);
            BigDataHelper.getInstance().setCurrentListing(mCurrentListing);
            galleryIntent.putExtra("position", mGalleryPager.getCurrentItem());
            startActivity(galleryIntent);

            CREAListingAnalytics.getInstance(getContext()).reportAnalytics(mCurrentListing, "photo");
        }
    }

    /**
     * Lets the host redraw the heart without animation after favourites change somewhere else.
     */
    public void notifyDataChanged() {
        updateHeartButton(false);
    }

    /**
     * Rebuilds every section from mCurrentListing, which must be non-null here. If the loaded
     * Property has photos, it becomes mCurrentPropertyObj and its photo list is padded before a
     * new adapter gets it. Otherwise the adapter gets that list or null, and mCurrentPropertyObj
     * keeps the argument listing's Property.
     */
    private void updateUI() {
        if(!isAdded()) { return; }

        if (mCurrentListing.Property != null && mCurrentListing.Property.Photo != null) {
            mCurrentPropertyObj = mCurrentListing.Property;
            Log.d(TAG, "set current");
            ArrayList<Photo> picture = mCurrentListing.Property.Photo;
            if (picture != null) {
                addPicture(picture);
            }

            mGalleryAdapter = new GalleryAdapter(getActivity(), picture, this, false);

        } else {
            mGalleryAdapter = new GalleryAdapter(getActivity(),
                    mCurrentListing.Property != null ? mCurrentListing.Property.Photo : null, this, false);
        }

        mGalleryPager.setAdapter(mGalleryAdapter);
        mGalleryIndicator.setmIsGallery(true);
        // Page 1 of the padded list is the first real photo, so the pager and the dots are both
        // set to it.
        mGalleryIndicator.setViewPager(mGalleryPager, 1);
        mGalleryPager.setCurrentItem(1);
        mGalleryIndicator.setCurrentItem(1);

        showGallery();
        updatePropertyInfo(mCurrentListing != null ? mCurrentListing : mProperty);
        updateMainInfo();
        updateDescription();
        updateDisclaimer();
        updateMultimedia();
        updateRealtors();
        updateTableRecycler();
        updateOpenHouses();
        mInfoView.setVisibility(View.VISIBLE);
        if (mGlobalProgressBar != null) {
            mGlobalProgressBar.setVisibility(View.GONE);
        }
        mDemographicsSection.setVisibility(View.VISIBLE);

        // Fires after every rebuild, including ones served from cache.
        if (mLoadinglistener != null) {
            mLoadinglistener.onLoadingCompleted();
        }
    }

    // Pads both ends of the photo list once so the gallery can wrap around
    private void addPicture(ArrayList<Photo> pictures) {
        // For example, [A, B, C] becomes [A, B, C, A]; then the element at size-2, which is C, is
        // inserted at the front, giving [C, A, B, C, A]. A single photo [A] becomes [A, A, A]. The
        // list is changed in place, and mFirstOpen stops it from being padded again on later
        // rebuilds.
        if (mFirstOpen && !pictures.isEmpty()) {
            pictures.add(pictures.get(0));
            pictures.add(0, pictures.get(pictures.size() - 2));
            mFirstOpen = false;
        }
    }

    /**
     * Saves the context and requires it to implement the listing-click, load and bottom-bar
     * interfaces. If any one is missing, attaching fails with a ClassCastException naming the
     * context, instead of failing on first use.
     */
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        mContext = c;

        try {
            listingClickListener = (ListingAdapter.ListingClickListener) c;
            mLoadCompleteListener = (PropertyLoadListener) c;
            mBottomBarButtonInterface = (BottomBarFunctionalityInterface) c;
        } catch (ClassCastException e) {
            throw new ClassCastException(c.toString() + " must implement ListingAdapter.ListingClickListener & PropertyLoadListener");
        }
    }

    /**
     * Reacts only to sync events. Code -1 shows a localized message when its resource exists; code
     * 0 saves the consumer field when one is set. Every sync event, whatever its code, then
     * refreshes the header, the note icon and the heart from the consumer's state.
     */
    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if(event instanceof SyncModel.SyncEvent) {
            final SyncModel.SyncEvent syncEvent = (SyncModel.SyncEvent)event;

            if (event.getCode() == -1 ) {
                Resource resource = ResourceDatabaseUtils.getResourceById(getContext(), "4173");
                if (resource != null) {
                    Toast.makeText(getContext(), resource.Value, Toast.LENGTH_SHORT).show();
                }
            } else if(event.getCode() == 0) {
                if(consumer != null)
                    consumer.save(getContext());
            }
            updateMainInfo();
            updateHeartButton(false);
        }
    }


}
