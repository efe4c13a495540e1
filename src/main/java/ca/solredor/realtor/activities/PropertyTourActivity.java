/*
 * Runs a property tour screen: a list fragment of tour listings beside a map of numbered pins and,
 * on phones, a sliding panel whose offset sizes the list and directions containers and pads the
 * map. Callbacks from the list and directions fragments move the screen through display modes:
 * default list, tour settings with address autocomplete, whole-route directions, per-stop
 * direction details, and a direct mode. The shared displayMode field picks the options menu items,
 * what back does and which panel-height formula applies, so it is changed through setDisplayMode.
 * When a route is held, its legs feed per-stop titles and polylines, and a tour can be handed to
 * an external maps app by URI. Tour flags survive recreation through the saved-instance bundle.
 */
package ca.solredor.realtor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ca.solredor.creaservice.core.Database.ListingDatabaseUtils;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.directionsApi.Leg;
import ca.solredor.creaservice.core.model.directionsApi.Route;
import ca.solredor.creaservice.core.model.directionsApi.Step;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.AutoCompleteResultsFragment;
import ca.solredor.realtor.fragments.PropertyTourDirectionsPagerFragment;
import ca.solredor.realtor.fragments.PropertyTourListFragment;
import ca.solredor.realtor.interfaces.AutoPredictClickedListener;
import ca.solredor.realtor.interfaces.LisingClickListener;
import ca.solredor.realtor.interfaces.PropertyTourListener;
import ca.solredor.realtor.model.PropertyTourDefault;
import ca.solredor.realtor.utils.AnimUtils;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.MapRouteURIBuilder;
import ca.solredor.realtor.views.CREAResourceTextView;

import com.crittercism.app.Crittercism;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.lanneto.joomo.location.LocationListener;
import com.lanneto.joomo.location.LocationManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.MethodNotSupportedException;

/**
 * Implements the listener interfaces so the list, directions, autocomplete and location components
 * can all call back into this one screen, which owns the map and swaps fragments in response.
 */
public class PropertyTourActivity extends BaseActivity implements OnMapReadyCallback,
        PropertyTourListener, LocationListener, AutoPredictClickedListener, LisingClickListener {

    private static final String TAG = "PropertyTourActivity";


    /**
     * Modes the screen moves through; each one decides which menu items stay, how onBackPressed
     * steps back, and how estimatePanelHeight sizes the sliding panel.
     */
    private enum DISPLAY_MODE {
        DEFAULT,
        SETTINGS,
        DIRECTIONS,
        DIRECTIONS_DETAILS,
        DIRECT_DIRECTIONS
    }

    private Toolbar toolbar;
    private GoogleMap map;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private View tourDirectionMapHeader;
    private RelativeLayout dragview;
    private LinearLayout buttonLayout;
    private AutoCompleteResultsFragment autoCompleteResultsFragment;
    private SupportMapFragment mapFragment;
    private ImageButton mapTypeButton;
    private ImageButton myLocationButton;
    private Button mapAddtoPropertyTour;
    private Button mapGetDirections;
    private LinearLayout mapButtonLayout;
    private FrameLayout directionsContainer;
    private CREAResourceTextView tourDirectionMapHeaderDriveTime;
    private CREAResourceTextView tourDirectionMapHeaderPropertyCount;
    private FrameLayout tourListContainer;
    /**
     * Starts as DEFAULT and is switched to DIRECT_DIRECTIONS in initView when the intent asks for
     * direct directions.
     */
    private DISPLAY_MODE displayMode = DISPLAY_MODE.DEFAULT;
    private Location myLocation;
    /**
     * Collects every two-point segment that the point-list overload of addRouteToMap draws.
     */
    List<Polyline> polylines;
    /**
     * Bounds of the last overview route drawn; onPanelSlide refits the camera to them on every
     * slide.
     */
    private LatLngBounds routeBounds;
    private PropertyTourDefault propertyTourDefault;

    private PropertyTourListFragment propertyTourListFragment;
    private PropertyTourDirectionsPagerFragment propertyTourDirectionsPagerFragment;

    private Route route;
    /**
     * Index of the stop shown by showStop; openGoogleMapForTour reads it to choose the source and
     * destination listings.
     */
    private int currentStopNumber;
    /**
     * Pixel height the list and directions containers reach when the panel is fully open; each
     * slide scales it by the panel offset.
     */
    private int panelContentHeight;
    private int dragHeight;
    private int statusbarHeight;
    private int screenHeight;
    private int toolbarHeight;
    private int buttonHeight;
    /**
     * Latest panel slide fraction from onPanelSlide, kept so estimateContentHeight can resize the
     * containers after panelContentHeight changes without waiting for another slide.
     */
    private float sliderOffset;

    Button previousPage;
    Button nextPage;

    private boolean tourStarted = false;
    private boolean tourArgs_UseMyLocation = false;
    private String tourArgs_Mode = "";
    /**
     * Set on back and cleared in onResume; while set, panel slides stop moving the map padding and
     * camera.
     */
    private boolean backPressed = false;


    private boolean tourDirectionStarted = false;
    private int tourDirectionStepNo = 0;
    /**
     * Stays true until the end of the first onResume, so the list comparison against the current
     * consumer's tour only runs on later resumes.
     */
    private boolean isFirstRun = true;

    boolean isDirectDirectionsMode = false;
    boolean openOptionsByDefault = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before the window and content
        // view are created.
        super.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        polylines = new ArrayList<Polyline>();
        panelContentHeight = 0;
        dragHeight = 0;
        statusbarHeight = 0;
        screenHeight = 0;
        toolbarHeight = 0;
        buttonHeight = 0;

        // Restores the same five keys that onSaveInstanceState writes; the step number defaults to
        // 0 when absent.
        if (savedInstanceState != null) {
            tourStarted = savedInstanceState.getBoolean("property_tour_started");
            tourArgs_UseMyLocation = savedInstanceState.getBoolean("property_tour_use_my_location");
            tourArgs_Mode = savedInstanceState.getString("property_tour_mode");
            tourDirectionStarted = savedInstanceState.getBoolean("tour_direction_started");
            tourDirectionStepNo = savedInstanceState.getInt("tour_direction_stepno", 0);
        }
        setContentView(R.layout.activity_property_tour);

        propertyTourDefault = CREAPreference.getInstance(this).getPropertyTourDefaultSettings(false);
        // When the saved defaults do not use the device location, their stored address and
        // coordinates seed the start location that startTour falls back to.
        if(!propertyTourDefault.myLocation) {
            startingLocationName = propertyTourDefault.startingAddressName ;
            startLocation.latitudeCenter = propertyTourDefault.startingLat;
            startLocation.longitudeCenter = propertyTourDefault.startingLng;
        }

        // Runs after the start location is seeded, since initView passes the same defaults on to
        // the list fragment.
        initView();

        CREAAnalytics.getInstance(this).screen("My Route Planner");

    }

    /**
     * Builds the toolbar, filters the handed listings, reads the direct-mode extras, installs the
     * list fragment with its arguments and wires the map buttons. On phone and portrait layouts it
     * also sets up the sliding panel, and it measures the heights that estimatePanelHeight
     * combines.
     */
    private void initView() {
        Intent intent = getIntent();
        //Setup Menu Toolbar
        toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        setSupportActionBar(toolbar);
        setPropertyTourTitle(null);        //Initiaize Toolbar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only listings whose isDead flag is false join the tour; the full handed list, dead ones
        // included, then goes to the database cleanup.
        propertyTourListings = new ArrayList<Listing>();
        List<Listing> currentListings = getHandedListings(intent);
        if (currentListings != null) {
            for (Listing l : currentListings) {
                if (!l.isDead) {
                    propertyTourListings.add(l);
                }
            }
            deleteAllTombstoneListings(currentListings);
        }

        // The three mode flags are read only when the direct_directions extra is present;
        // otherwise they keep their false defaults.
        if (intent != null && intent.hasExtra("direct_directions")) {
            isDirectDirectionsMode = intent.getBooleanExtra("direct_directions", false);
            openOptionsByDefault = intent.getBooleanExtra("direct_directions_open", false);
            isMapMode = intent.getBooleanExtra("map_access", false);

            if(isDirectDirectionsMode){
                displayMode = DISPLAY_MODE.DIRECT_DIRECTIONS;
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

        }

        // In direct mode the list container is hidden and the direct-mode title replaces the one
        // set by setPropertyTourTitle.
        if(isDirectDirectionsMode){
            getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2003", R.string.property_tour_title_direct_mode));
            FrameLayout listContainer = (FrameLayout) findViewById(R.id.property_tour_list_container);
            listContainer.setVisibility(View.GONE);
        }

        if(isMapMode){
            getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2003", R.string.property_tour_title_direct_mode));
        }
            //Show List Content
            propertyTourListFragment = new PropertyTourListFragment();
            // Passes the listings and the saved defaults to the list fragment before its
            // transaction is committed, so both are in place when it is attached.
            try {
                propertyTourListFragment.setListings(propertyTourListings);
                Bundle b = new Bundle();

                b.putBoolean("use_my_location", propertyTourDefault.myLocation);
                b.putString("starting_address_name",propertyTourDefault.startingAddressName);
                b.putSerializable("transportation_mode", propertyTourDefault.travelMode);
                b.putBoolean("direct_directions", isDirectDirectionsMode);
                b.putBoolean("direct_directions_open", openOptionsByDefault);
                b.putBoolean("map_access", isMapMode);


                propertyTourListFragment.setArguments(b);
            } catch (MethodNotSupportedException e) {
                e.printStackTrace();
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.property_tour_list_container, propertyTourListFragment);
            ft.commit();

        // Phone views (panel, button row, containers) are looked up only off tablet-landscape;
        // those fields stay null there, which is why later code checks isTabletLandscape before
        // touching them.
        if (!CREAUtils.isTabletLandscape(this)) {
            initPhoneView();
        }

        tourDirectionMapHeader = findViewById(R.id.tour_direction_map_header);
        tourDirectionMapHeaderDriveTime = (CREAResourceTextView) findViewById(R.id.tour_direction_map_header_drive_time);
        tourDirectionMapHeaderPropertyCount = (CREAResourceTextView) findViewById(R.id.tour_direction_map_header_property_count);

        myLocationButton = (ImageButton) findViewById(R.id.map_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres on the map's own location fix only when it has one; otherwise the tap
                // does nothing.
                if(map.getMyLocation()!=null){
                    CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(map.getMyLocation().getLatitude(),
                            map.getMyLocation().getLongitude()));
                    map.animateCamera(center);
                }
            }
        });
        // The map-type toggle is wired only on tablet-landscape layouts. Each tap swaps between
        // normal and satellite and shows the icon of the other type.
        if(CREAUtils.isTabletLandscape(this)){
            mapTypeButton = (ImageButton) findViewById(R.id.map_type);
            mapTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map != null && map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        mapTypeButton.setImageResource(R.drawable.ic_menu_map_regular);
                    } else if (map != null) {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mapTypeButton.setImageResource(R.drawable.ic_menu_map_aerial);
                    }
                }
            });
        }

        // Converts 25dp to pixels for the drag handle; at a density of 3 this gives 75px.
        dragHeight =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        statusbarHeight = CREAUtils.getStatusBarHeight(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        // The toolbar's height is only known after layout, so it is read in a posted runnable,
        // which then computes the first panel height.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbarHeight = toolbar.getHeight();
                estimatePanelHeight();
            }
        });


    }

    /**
     * The listings the caller hands over: the home screen's "listing" extra, the single listing of
     * the details map button (map_access), or else the tour list in BigDataHelper.
     */
    private List<Listing> getHandedListings(Intent intent) {
        // The "listing" extra wins over map_access; a null intent yields null, so no listings are
        // added and no cleanup runs.
        if (intent != null && intent.hasExtra("listing")) {
            return intent.<Listing>getParcelableArrayListExtra("listing");
        }
        if (intent != null && intent.getBooleanExtra("map_access", false)) {
            return Arrays.asList(BigDataHelper.getInstance().getCurrentListing());
        }
        return intent != null ? BigDataHelper.getInstance().getCurrentListings() : null;
    }

    /**
     * Wires the phone-only sliding panel, its containers and the previous and next stop buttons.
     * Touch on the panel starts disabled and is only enabled once a route is drawn.
     */
    private void initPhoneView() {
        directionsContainer = (FrameLayout) findViewById(R.id.directions_container);
        tourListContainer = (FrameLayout) findViewById(R.id.property_tour_list_container);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        dragview = (RelativeLayout) findViewById(R.id.panel_drag);

        buttonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregisters itself on the first layout pass, so the listener runs once.
                CREAUtils.removeOnGlobalLayoutListener(buttonLayout, this);
            }
        });

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.property_tour_sliding_panel);
        slidingUpPanelLayout.setTouchEnabled(false);
        // Each slide moves the location button above the panel, resizes both containers and,
        // unless back was pressed, pads the map and refits the route. For example, a map 1000px
        // tall at v=0.4 gives a height of 400, so the button sits at 1000-400-buttonHeight-60.
        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                sliderOffset = v;
                int height = (int) (findViewById(R.id.tour_map).getHeight() * v);
                myLocationButton.setY(findViewById(R.id.tour_map).getHeight() - height - myLocationButton.getHeight() - 60);
                Log.d(TAG, "height:" + height + " v:" + v + " location button:" + myLocationButton.getY());
                if (!backPressed) {
                    // Bottom padding keeps the route inside the visible part of the map; the refit
                    // uses routeBounds from the last overview route.
                    map.setPadding(0, 0, 0, height);
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, getResources().getInteger(R.integer.tour_map_padding)));
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) directionsContainer.getLayoutParams();
                // Both containers grow in step with the panel: with panelContentHeight 1680 and
                // v=0.5 each becomes 840px tall.
                params.height = (int) (panelContentHeight * v);
                directionsContainer.setLayoutParams(params);
                RelativeLayout.LayoutParams tourListParams = (RelativeLayout.LayoutParams) tourListContainer.getLayoutParams();
                tourListParams.height = (int) (panelContentHeight * v);
                tourListContainer.setLayoutParams(tourListParams);

            }

            @Override
            public void onPanelCollapsed(View view) {

                // The location button fades back in when the panel collapses and fades out when it
                // anchors.
                AnimUtils.fadeViewin(view.getContext(), myLocationButton, null);
            }

            @Override
            public void onPanelExpanded(View view) {

            }

            @Override
            public void onPanelAnchored(View view) {
                AnimUtils.fadeViewOut(view.getContext(), myLocationButton, null);

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });
        previousPage = (Button) findViewById(R.id.property_tour_previous_stop);
        nextPage = (Button) findViewById(R.id.property_tour_next_stop);
        previousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager fragment exists only after startDirectionsInterface has run, so these
                // buttons act only once direction details are open.
                propertyTourDirectionsPagerFragment.previousPage();
            }
        });
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                propertyTourDirectionsPagerFragment.nextPage();
            }
        });
    }

    /**
     * Applies the same scaling as onPanelSlide using the stored offset; called after
     * panelContentHeight changes so the containers match the new height at once.
     */
    private void estimateContentHeight() {
        RelativeLayout.LayoutParams directionContainerParams = (RelativeLayout.LayoutParams) directionsContainer.getLayoutParams();
        directionContainerParams.height = (int) (panelContentHeight * sliderOffset);
        directionsContainer.setLayoutParams(directionContainerParams);
        RelativeLayout.LayoutParams tourListContainerParams = (RelativeLayout.LayoutParams) tourListContainer.getLayoutParams();
        tourListContainerParams.height = (int) (panelContentHeight * sliderOffset);
        tourListContainer.setLayoutParams(tourListContainerParams);
    }

    /**
     * Subtracts the chrome each mode shows from the screen height. With a 1920px screen, 168px
     * toolbar, 72px status bar, 75px drag handle and 144px button row: DEFAULT gives 1680,
     * DIRECTIONS 1605 and DIRECTIONS_DETAILS 1461. SETTINGS and DIRECT_DIRECTIONS fall to the last
     * branch, which matches DEFAULT.
     */
    private void estimatePanelHeight() {
        if (displayMode == DISPLAY_MODE.DEFAULT) {
            panelContentHeight = screenHeight - toolbarHeight - statusbarHeight;
        }
        else if (displayMode == DISPLAY_MODE.DIRECTIONS) {
            panelContentHeight = screenHeight - toolbarHeight - dragHeight - statusbarHeight;
        }
        else if (displayMode == DISPLAY_MODE.DIRECTIONS_DETAILS) {
            panelContentHeight = screenHeight - toolbarHeight - dragHeight - statusbarHeight  - buttonHeight;
        }
        else {
            panelContentHeight = screenHeight - toolbarHeight  - statusbarHeight;
        }
    }

    /**
     * Hides the previous button on the first stop and the next button on the last; with five
     * listings, position 0 hides previous and position 4 hides next, while any single-listing tour
     * hides both.
     */
    public void setButtonVisibility(int position) {
        if (position == 0) {
            previousPage.setVisibility(View.INVISIBLE);
        } else {
            previousPage.setVisibility(View.VISIBLE);
        }
        if (position == propertyTourListings.size() - 1) {
            nextPage.setVisibility(View.INVISIBLE);
        } else {
            nextPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no legs it sets the plain title (the direct-mode one in map mode). Otherwise it builds
     * a listing count, total route time and a travel-mode word into one description.
     * Tablet-landscape shows it as the title; phones show a fixed title and split time and count
     * into the map header.
     */
    private void setPropertyTourTitle(List<Leg> legs) {
        if (legs == null || legs.size() == 0) {
            if(isMapMode){
                getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2003", R.string.property_tour_title_direct_mode));
            }else {
                getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1539", R.string.property_tour_title));
            }
            return;
        }
        if (legs.size() > 0) {
            String propertyCount = "";
            // Chooses among three resource strings by count: none, one, or the count followed by
            // the plural word.
            if (propertyTourListings.size() == 0) {
                propertyCount = CREAUtils.getStringByResourceID(this, "1871");
            }
            else if (propertyTourListings.size() == 1) {
                propertyCount = "1 " + CREAUtils.getStringByResourceID(this, "642");
            }
            else {
                propertyCount = propertyTourListings.size() + " " + CREAUtils.getStringByResourceID(this, "643");
            }

            // time[0] feeds the hours plural and time[1] the minutes plural; the hours part is
            // skipped when it is zero, so 45 minutes shows only the minutes text.
            int[] time = CREAUtils.converSecondsToComponents(route.getTotalRouteTime());
            StringBuilder totalTravelTime = new StringBuilder();
            if (time[0] > 0) {
                totalTravelTime.append(getResources().getQuantityString(R.plurals.property_tour_travel_hours, time[0], time[0]));
                totalTravelTime.append(" ");
            }
            totalTravelTime.append(getResources().getQuantityString(R.plurals.property_tour_travel_minutes, time[1], time[1]));
            totalTravelTime.append(" ");

            String transportation;
            // Only the driving mode picks the first wording; every other mode string, walking or
            // the empty default, gets the second.
            if (tourArgs_Mode.equals(PropertyTourDefault.TRAVEL_MODE.DRIVING.toString())) {
                transportation = CREAUtils.getStringByResourceID(this, "1990");
            }
            else {
                transportation = CREAUtils.getStringByResourceID(this, "1991");
            }

            String travelDescription = getString(R.string.property_tour_trip_description, propertyCount, totalTravelTime.toString(), transportation);
            travelDescription = buildTravelTime(travelDescription);
            if(CREAUtils.isTabletLandscape(this)) {
                getSupportActionBar().setTitle(travelDescription);
            } else {
                // set tour mode title
                getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1228", R.string.property_tour_directions));
                String trimmedTravel = buildTravelTime(totalTravelTime.toString());
                tourDirectionMapHeaderDriveTime.setText(trimmedTravel + transportation);
                tourDirectionMapHeaderPropertyCount.setText(propertyCount);
            }
        }
    }

    /**
     * Same layout as the route title, but for one leg: its duration, its distance text and a
     * one-based stop number. Stop index 2 shows as stop 3. A null leg or negative position leaves
     * the title unchanged.
     */
    private void setPropertyTourTitle(Leg leg, int position) {
        if (leg == null || position < 0) {
            return;
        }
        int[] time = CREAUtils.converSecondsToComponents(leg.duration.value);
        StringBuilder totalTravelTime = new StringBuilder();
        if (time[0] > 0) {
            totalTravelTime.append(getResources().getQuantityString(R.plurals.property_tour_travel_hours, time[0], time[0]));
            totalTravelTime.append(" ");
        }
        totalTravelTime.append(getResources().getQuantityString(R.plurals.property_tour_travel_minutes, time[1], time[1]));
        totalTravelTime.append(" ");

        String transportation;
        if (tourArgs_Mode.equals(PropertyTourDefault.TRAVEL_MODE.DRIVING.toString())) {
            transportation = CREAUtils.getStringByResourceID(this, "1990");
        }
        else {
            transportation = CREAUtils.getStringByResourceID(this, "1991");
        }

        String description = getString(R.string.property_tour_stop_description, position + 1, leg.distance.text, totalTravelTime.toString(), transportation);
        description = buildTravelTime(description);
        if(CREAUtils.isTabletLandscape(this)) {
            getSupportActionBar().setTitle(description);
        } else {
            // set tour mode title
            getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1228", R.string.property_tour_directions));
            String trimmedTravel = buildTravelTime(totalTravelTime.toString());
            tourDirectionMapHeaderDriveTime.setText(trimmedTravel + transportation);
            String stop = CREAUtils.getStringByResourceID(this, "1813", "Stop");

            tourDirectionMapHeaderPropertyCount.setText(stop + " " + String.valueOf(position+1));
        }
    }

    /**
     * Swaps the English unit words left in the text for the app's resource strings.
     */
    private String buildTravelTime(String travelDescription) {
        // Plural forms first, so the singular replacement does not swallow them
        return travelDescription.replace("hours", CREAUtils.getStringByResourceID(this, "2424"))
                .replace("hour", CREAUtils.getStringByResourceID(this, "2423"))
                .replace("mins", CREAUtils.getStringByResourceID(this, "2425"))
                .replace("min", CREAUtils.getStringByResourceID(this, "2228"));
    }

    /**
     * The listings of the current tour, in stop order; marker numbers, leg indices and stop
     * buttons all index into it.
     */
    private List<Listing> propertyTourListings;

    /**
     * True when the consumer's saved tour has the same size as the shown list and each of its
     * listings is contained in the shown list; order is not compared.
     */
    public boolean checkPropertyTourListings(){
        List<Listing> tempListings = Consumer.getCurrent(this).getPropertyTourListings();

        if(tempListings.size() != propertyTourListings.size()){
            return false;
        }

        for(Listing l : tempListings){
            if(!propertyTourListings.contains(l))
                return  false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Crittercism.leaveBreadcrumb("Property Tour screen");

        // On later resumes a changed saved tour replaces the shown list and its markers.
        if (!checkPropertyTourListings() && !isFirstRun) {
            updatePropertyList(Consumer.getCurrent(this).getPropertyTourListings());
        }

        mapFragment = null;

        // Clears the back flag so panel slides can move the map camera again.
        backPressed = false;

        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.tour_map);
        }

        if (mapFragment != null) {

            // The map arrives asynchronously in onMapReady; the map field stays null until then.
            mapFragment.getMapAsync(this);
        }

        // Prefers the cached last location and only asks for a fresh one when none is cached.
        myLocation = LocationManager.getInstance(this).getLastLocation();
        if (myLocation == null) {
            myLocation = LocationManager.getInstance(this).requestLastLocation();
        }
        // A tour marked as started in the restored state is handed to startTour again on resume.
        if (tourStarted) {
            startTour(tourArgs_UseMyLocation, tourArgs_Mode);
        }
        isFirstRun = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopLocationRequest();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // The blue location dot is shown only with location permission, while the built-in button
        // and map toolbar are turned off in favour of the screen's own button.
        map.setMyLocationEnabled(CREAUtils.isLocationPermissionGranted(this));
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        // getFraction with base and parent base of 1 returns the raw values, which place the
        // default camera before any markers exist.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(getResources().getFraction(R.fraction.map_default_latitude, 1, 1),
                        getResources().getFraction(R.fraction.map_default_longitude, 1, 1)),
                getResources().getFraction(R.fraction.map_default_zoom_level, 1, 1)));

        // Markers are added after a 100ms delay rather than straight away in the ready callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupTourMarkers(propertyTourListings, 0, propertyTourListings.size() - 1);
            }
        }, 100);

    }

    /**
     * Clears the map and draws a numbered pin for each listing with coordinates, then fits the
     * camera to them. Labels start at startPosition+1 because the counter is raised before each
     * pin: from 0 the pins read 1, 2, 3. A negative start adds a plain pin at the device location
     * when the map knows it, and in either case moves the counter up to 0.
     */
    private void setupTourMarkers(List<Listing> listings, int startPosition, int endPosition) {
        Marker propertyMarker;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        map.clear();
        LatLng latLng;
        if (startPosition < 0 && map.getMyLocation() != null) {
            startPosition++;
            latLng = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
            propertyMarker = map.addMarker(new MarkerOptions().position(latLng));
            builder.include(propertyMarker.getPosition());
        } else if (startPosition < 0) {
            startPosition++;
        }

        for (Listing listing : listings) {
            // The counter rises even for listings without coordinates, so a skipped listing still
            // takes up its number and the pins after it keep their tour positions.
            startPosition++;
            if (listing.Property == null || listing.Property.Address == null ||
                    listing.Property.Address.Latitude == null || listing.Property.Address.Longitude == null) {
                continue;
            }
            latLng = new LatLng(Double.valueOf(listing.Property.Address.Latitude), Double.valueOf(listing.Property.Address.Longitude));

            Bitmap bitmap = writeTextOnDrawable(ca.solredor.realtor.R.drawable.ic_property_tour_pin, Integer.toString(startPosition));
            propertyMarker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            builder.include(propertyMarker.getPosition());

        }
        // Checks the activity's own tour list, not the listings argument: a non-empty tour fits
        // the camera, and an empty one asks for a one-shot location fix instead.
        if (!propertyTourListings.isEmpty()) {
            try {
                // build throws when no point was included, for instance when every listing lacks
                // coordinates; the empty catch then leaves the camera where it was.
                LatLngBounds bounds = builder.build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getInteger(R.integer.tour_map_padding)));
            } catch (Exception e) {
            }
        } else {
            requestLocation();
        }
    }

    /**
     * Renders the pin drawable into a square bitmap of the marker size and draws the text centred
     * on it in white bold. Text as wide as the bitmap minus 4px or wider is redrawn at 12dp
     * instead of 14dp.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text) {

        int markerIconSize = getResources().getDimensionPixelSize(R.dimen.marker_bg_size);

        Bitmap bitmap = Bitmap.createBitmap(markerIconSize, markerIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable drawable = getResources().getDrawable(drawableId);

        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);

        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(tf);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(convertToPixels(PropertyTourActivity.this, 14));

        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);

        if (textRect.width() >= (canvas.getWidth() - 4))
            textPaint.setTextSize(convertToPixels(PropertyTourActivity.this, 12)); //Scaling needs to be used for different dpi's

        int xPos = (canvas.getWidth() / 2);

        // Centres the text vertically: ascent is negative, so with ascent -30 and descent 8 the
        // baseline lands 11px below the middle.
        int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, textPaint);

        return bitmap;
    }
    /**
     * Rounds dp to the nearest pixel; 14dp at a density of 2.625 gives 36.75+0.5, cast down to 37.
     */
    public static int convertToPixels(Context context, int nDP)
    {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f) ;
    }


    private void requestLocation(){
        LocationManager manager = LocationManager.getInstance(this);
        // The request gives up after 15000ms, which lands in OnTimeout.
        manager.setTimeoutInterval(15000);
        manager.activate(1, this);

    }

    /**
     * Every location callback and onStop end up here, so each request yields at most one camera
     * move.
     */
    private void stopLocationRequest(){
        LocationManager manager = LocationManager.getInstance(this);
        manager.deactivate();
    }

    @Override
    public void OnTimeout() {
        stopLocationRequest();
    }

    @Override
    public void OnGetLocationFailed(int errorCode) {
        stopLocationRequest();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Zooms to the new fix with the home-map zoom level when the map is ready, then stops
        // listening.
        LatLng lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, getResources().getInteger(R.integer.home_map_zoom)));
        }
        stopLocationRequest();
    }

    @Override
    public void startSearch(final String searchTerm) {
        if (autoCompleteResultsFragment == null || !autoCompleteResultsFragment.isAdded()) {
            startAutoCompleteFragment();
            if (searchTerm.length() > 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoCompleteResultsFragment.search(searchTerm);
                    }
                }, 50);

            }
        } else {
            if (searchTerm.length() > 1) {
                autoCompleteResultsFragment.search(searchTerm);
            }

        }

    }

    @Override
    public void configureTour() {
        setDisplayMode(DISPLAY_MODE.SETTINGS);
    }

    /**
     * Returns from directions to the list: direct mode restores its own mode, hidden home button
     * and title and resets the list fragment's values, while the normal path goes back to DEFAULT
     * with the plain title. The markers of the whole tour are redrawn, and on phones the panel
     * opens fully with touch disabled and the drag handle hidden.
     */
    @Override
    public void cancelTour() {
        tourStarted = false;
        if(isDirectDirectionsMode){
            setDisplayMode(DISPLAY_MODE.DIRECT_DIRECTIONS);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2003", R.string.property_tour_title_direct_mode));
            propertyTourListFragment.setDefaults();
        }else {
            setDisplayMode(DISPLAY_MODE.DEFAULT);
            setPropertyTourTitle(null);
        }
        propertyTourListFragment.setDefaultMode();
        map.clear();
        //Add Map Markers back on
        setupTourMarkers(propertyTourListings, 0, propertyTourListings.size() - 1);

        if (!CREAUtils.isTabletLandscape(this)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            slidingUpPanelLayout.setTouchEnabled(false);
            dragview.setVisibility(View.GONE);
        }
    }

    @Override
    public void startTour(boolean useMyLocation, String mode) {
        setDisplayMode(DISPLAY_MODE.DEFAULT);
        Location myLocation = null;
        if (useMyLocation) {
            myLocation = LocationManager.getInstance(this).getLastLocation();
        }
        LatLng startLocation = null;
        if (myLocation == null) {
            // Refers to the field through this, because the local variable declared above shadows
            // it.
            if(this.startLocation != null)
                 startLocation = new LatLng(this.startLocation.latitudeCenter, this.startLocation.longitudeCenter);
        } else {
            startLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        }
        MapRouteURIBuilder uriBuilder = new MapRouteURIBuilder(startLocation, propertyTourListings, mode);
        Uri mapsURI = uriBuilder.build();
        if (mapsURI == null) {
            Toast.makeText(this, "Something went wrong, cant start route", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Starting Tour now", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_VIEW, mapsURI);
            startActivity(intent);
        }
    }

    @Override
    public void startDirections(int stepNo) {
        if (route == null) {
            return;
        }
        tourDirectionStarted = true;
        tourDirectionStepNo = stepNo;

        Toast.makeText(this, "Directions clicked. Step: " + stepNo, Toast.LENGTH_SHORT).show();
        setDisplayMode(DISPLAY_MODE.DIRECTIONS_DETAILS);
        //Pass in the current PageNumber
        startDirectionsInterface(stepNo);
        if (!CREAUtils.isTabletLandscape(this)) {
            if(isDirectDirectionsMode){
                buttonLayout.setVisibility(View.GONE);
            }else {
                buttonLayout.setVisibility(View.VISIBLE);
                // The button row's height is only known after the layout pass, so it is measured
                // in a posted runnable and then used for the detail-mode panel and container
                // heights.
                buttonLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        buttonHeight = buttonLayout.getHeight();
                        estimatePanelHeight();
                        estimateContentHeight();
                    }
                });
            }
        }
    }

    /**
     * Display the stop on the map
     */
    @Override
    public void showStop(int stopNumber) {
        try {
            if (!CREAUtils.isTabletLandscape(this)) {
                setButtonVisibility(stopNumber);
            }
            currentStopNumber = stopNumber;
            if(route != null && route.legs != null)
                setPropertyTourTitle(route.legs.get(stopNumber), stopNumber);
            if (map != null) {
                List<LatLng> turns = new ArrayList<LatLng>();
                for (Step step : route.legs.get(stopNumber).steps) {
                    turns.addAll(PolyUtil.decode(step.polyline.points));
                }
                map.clear();
                List<Listing> singleListing = new ArrayList<Listing>();
                if (stopNumber > 0) {
                    singleListing.add(propertyTourListings.get(stopNumber - 1));
                }
                singleListing.add(propertyTourListings.get(stopNumber));
                // A start of stopNumber-1 keeps pin labels at tour positions: for stop 3 the two
                // pins read 3 and 4, and for stop 0 the start of -1 adds the device-location pin
                // when known.
                setupTourMarkers(singleListing, stopNumber - 1, stopNumber);
                PolylineOptions polylineOptions = new PolylineOptions().width(10).color(Color.BLACK);
                polylineOptions.addAll(turns);
                addRouteToMap(polylineOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updatePropertyList(List<Listing> newList) {
        // The new list replaces the old one by reference and the pins are redrawn from it.
        propertyTourListings = newList;
        setupTourMarkers(propertyTourListings, 0, propertyTourListings.size() - 1);
    }

    @Override
    public void stopNumberChanged(int stopNo) {
        // Treats the argument as an offset: step 2 with -1 becomes 1.
        tourDirectionStepNo = tourDirectionStepNo + stopNo;
    }

    /**
     * Replaces any pager in the directions container with a new one opened at the given step over
     * every leg of the route.
     */
    private void startDirectionsInterface(int stepNumber) {
        findViewById(R.id.directions_container).setVisibility(View.VISIBLE);
        propertyTourDirectionsPagerFragment = new PropertyTourDirectionsPagerFragment();
        propertyTourDirectionsPagerFragment.setStartingStep(stepNumber);
        propertyTourDirectionsPagerFragment.setDirections(route.legs);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.directions_container, propertyTourDirectionsPagerFragment);
        ft.commit();
    }

    /**
     * Leaves detail mode for the whole-route view: removes the pager if attached, hides the
     * container and button row, resets the route title and draws all pins with the overview
     * polyline.
     */
    private void endDirectionsInterface() {
        if (propertyTourDirectionsPagerFragment != null && propertyTourDirectionsPagerFragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(propertyTourDirectionsPagerFragment);
            ft.commit();
        }

        setDisplayMode(DISPLAY_MODE.DIRECTIONS);
        findViewById(R.id.directions_container).setVisibility(View.GONE);
        if (!CREAUtils.isTabletLandscape(this)) {
            buttonLayout.setVisibility(View.GONE);
        }
        setPropertyTourTitle(route.legs);
        map.clear();
        setupTourMarkers(propertyTourListings, 0, propertyTourListings.size() - 1);
        //Draw routes on the map
        List<LatLng> pointsList = PolyUtil.decode(route.overview_polyline.points);
        // Runs after the pins are drawn, since setupTourMarkers clears the map first and would
        // erase the route.
        addRouteToMap(pointsList);
    }

    /**
     * Draws the route as one two-point polyline per pair of neighbouring points, so n points give
     * n-1 segments, and stores their bounds in routeBounds for panel slides. On phones the panel
     * becomes draggable and anchored. The list needs at least one point, since the bounds are
     * built outside the try.
     */
    private void addRouteToMap(List<LatLng> pointsList) {
        if (!CREAUtils.isTabletLandscape(this)) {
            slidingUpPanelLayout.setTouchEnabled(true);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < pointsList.size(); i++) {
            if (i < pointsList.size() - 1) {
                LatLng origin = pointsList.get(i);
                LatLng dest = pointsList.get(i + 1);
                Polyline polyline = map.addPolyline(new PolylineOptions().
                        add(new LatLng(origin.latitude, origin.longitude), new LatLng(dest.latitude, dest.longitude)).width(10).color(Color.BLACK));
                polylines.add(polyline);
            }
            builder.include(pointsList.get(i));

        }
        routeBounds = builder.build();
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, getResources().getInteger(R.integer.tour_map_padding)));
        } catch (Exception e) {
        }
    }

    /**
     * Draws a prepared polyline for a single leg without touching routeBounds, so panel slides
     * keep fitting the last overview route.
     */
    private void addRouteToMap(PolylineOptions polylineOptions) {
        if (!CREAUtils.isTabletLandscape(this)) {
            slidingUpPanelLayout.setTouchEnabled(true);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
        map.addPolyline(polylineOptions);
    }

    //Auto Compltete Fragment
    private void startAutoCompleteFragment() {
        autoCompleteResultsFragment = new AutoCompleteResultsFragment();
        Bundle b = new Bundle();
        b.putBoolean("no_history", false);
        autoCompleteResultsFragment.setArguments(b);
        autoCompleteResultsFragment.setSearchMode(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.property_tour_address_search, autoCompleteResultsFragment);
        ft.commit();
        findViewById(R.id.property_tour_address_search).setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_property_tour, menu);
        // Close remains only in SETTINGS and DIRECT_DIRECTIONS, and open-in-maps only in
        // DIRECTIONS_DETAILS; tablets drop open-in-maps in every mode. setDisplayMode invalidates
        // the menu so this runs again on each mode change.
        switch (displayMode) {
            case DEFAULT:
                menu.removeItem(R.id.action_close);
                menu.removeItem(R.id.action_open_maps);
                break;
            case SETTINGS:
                menu.removeItem(R.id.action_open_maps);
                break;
            case DIRECTIONS:
                menu.removeItem(R.id.action_close);
                menu.removeItem(R.id.action_open_maps);
                break;
            case DIRECTIONS_DETAILS:
                menu.removeItem(R.id.action_close);
                break;
            case DIRECT_DIRECTIONS:
                menu.removeItem(R.id.action_open_maps);
                break;
        }
        if(CREAUtils.isTablet(this))
            menu.removeItem(R.id.action_open_maps);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        //Closing the settings view
        if (id == R.id.action_close) {
            // Close cancels the settings in SETTINGS mode and ends the screen in direct mode; in
            // other modes it does nothing here.
            if (displayMode == DISPLAY_MODE.SETTINGS) {
                // CANCEL THE SETTINGS WITHOUT APPLYING THE CHANGES
                propertyTourListFragment.closeTourSettings(true);
                endAutoCompleteFragment();
            }else if(isDirectDirectionsMode){
                finish();
            }
        }
        if ( id == R.id.action_open_maps) {
            openGoogleMapForTour();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openGoogleMapForTour(){
        String sourceLat = null;
        String sourceLong = null;
        if(currentStopNumber > 0){
            sourceLat = propertyTourListings.get(currentStopNumber-1).Property.Address.Latitude;
            sourceLong = propertyTourListings.get(currentStopNumber-1).Property.Address.Longitude;
        }
            String destLat = propertyTourListings.get(currentStopNumber).Property.Address.Latitude;
            String destLong = propertyTourListings.get(currentStopNumber).Property.Address.Longitude;

        StringBuilder strStrBuilder = new StringBuilder();
        strStrBuilder.append("http://maps.google.com/maps?");
        if(!TextUtils.isEmpty(sourceLat) && !TextUtils.isEmpty(sourceLong)) {
            strStrBuilder.append("saddr=");
            strStrBuilder.append(sourceLat);
            strStrBuilder.append(",");
            strStrBuilder.append(sourceLong);
            strStrBuilder.append("&");
        }
        strStrBuilder.append("daddr=");
        strStrBuilder.append(destLat);
        strStrBuilder.append(",");
        strStrBuilder.append(destLong);
        Log.d(TAG, "Maps Link: " + strStrBuilder.toString());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,               Uri.parse(strStrBuilder.toString()));
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Blocks map camera moves from panel slides until the next onResume.
        backPressed = true;
        // Steps back one level at a time: details to the whole route, route to the list, settings
        // closed without applying, and only from the remaining modes does the activity finish.
        if (displayMode == DISPLAY_MODE.DIRECTIONS_DETAILS) {
            tourDirectionStarted = false;
            tourDirectionStepNo = 0;
            endDirectionsInterface();
            // Runs after endDirectionsInterface has set DIRECTIONS, so the new height drops the
            // button row.
            estimatePanelHeight();
            if(!CREAUtils.isTabletLandscape(this))
                estimateContentHeight();
        } else if (displayMode == DISPLAY_MODE.DIRECTIONS) {
            tourStarted = false;
            setDisplayMode(DISPLAY_MODE.DEFAULT);
            estimatePanelHeight();
            cancelTour();
        } else if (displayMode == DISPLAY_MODE.SETTINGS) {
            propertyTourListFragment.closeTourSettings(false);
            endAutoCompleteFragment();
        } else {
            super.onBackPressed();
        }

        // Map mode keeps its own title after any back step.
        if(isMapMode){
            getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "2003", R.string.property_tour_title_direct_mode));
        }
    }

    /**
     * Every mode change goes through here so the options menu is rebuilt for the new mode.
     */
    private void setDisplayMode(DISPLAY_MODE mode) {
        displayMode = mode;
        invalidateOptionsMenu();
    }

    @Override
    public void onAutoPredictClicked(Search search) {
        propertyTourListFragment.setStartAddress(search.searchName);
        endAutoCompleteFragment();
        startLocation = search.locationParameters;
    }

    private String startingLocationName ;

    /**
     * Starts as an empty parameter object; onCreate fills it from the saved defaults and
     * autocomplete replaces it.
     */
    LocationParameters startLocation = new LocationParameters();

    /**
     * Only acts when the fragment is attached, so calling it with no search open is harmless.
     */
    private void endAutoCompleteFragment() {
        if (autoCompleteResultsFragment != null && autoCompleteResultsFragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(autoCompleteResultsFragment);
            ft.commit();
            findViewById(R.id.property_tour_address_search).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the keys that onCreate reads back; they let a running tour restart and the
        // direction step survive recreation.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("property_tour_started", tourStarted);
        savedInstanceState.putBoolean("property_tour_use_my_location", tourArgs_UseMyLocation);
        savedInstanceState.putString("property_tour_mode", tourArgs_Mode);
        savedInstanceState.putBoolean("tour_direction_started", tourDirectionStarted);
        savedInstanceState.putInt("tour_direction_stepno", tourDirectionStepNo);
    }

    @Override
    public void onListingClick(List<Listing> listing) {

    }

    /**
     * Passes the full handed list, dead listings included, to the database cleanup.
     */
    private void deleteAllTombstoneListings(List<Listing> listings){
        ListingDatabaseUtils.deleteDeadListings(this, listings);
    }

    /**
     * Set from the map_access extra; it swaps in the direct-mode title wherever a title is reset.
     */
    private boolean isMapMode = false;
}
