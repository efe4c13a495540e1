/*
 * Shows listing search results as clustered markers on a map and turns camera movement into new
 * searches. onAttach takes the host activity as the search, listing-click and map-move listeners,
 * and onResume asks the child map fragment for the map, which arrives in onMapReady, where the
 * camera is placed and the cluster manager is built. Camera changes reach
 * onUpdateMapAfterUserInteraction, which waits for the center to stop moving and then calls
 * performSearch with the visible bounds. Results come back through onResultsComplete,
 * onTooManyResults or onNoResults, which refill the clusters and update the sliding header.
 * Tapping a marker stores it in selectedMarker and asks SearchListingsActivity for that group's
 * listings; unselectMarker undoes this.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Pin;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.adapters.CreaSpinnerSimpleAdapter;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.interfaces.ListingLocationChangeInterface;
import ca.solredor.realtor.interfaces.ListingResultInterface;
import ca.solredor.realtor.interfaces.ListingSearchInterface;
import ca.solredor.realtor.model.ListingMarkerItem;
import ca.solredor.realtor.utils.AnimUtils;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.DialogPropertyDetailsNotes;
import ca.solredor.realtor.utils.NoteChangeListener;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceTextView;
import ca.solredor.realtor.views.MapWrapperLayout;
import ca.solredor.realtor.views.WrappingLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.lanneto.joomo.location.LocationListener;
import com.lanneto.joomo.location.LocationManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *使用地圖來顯示搜尋的 Listing
 *Beans:
 * mContext {@link Context}
 * mListener {@link ListingSearchInterface}
 * mPropertyClickListener {@link ListingAdapter.ListingClickListener}
 * mOnMapMoveListener {@link MapWrapperLayout.UpdateMapAfterUserInteraction}
 * listingToggleLister {@link PropertyListToggleClickListener}
 * renderer {@link ListingMarkerItemRenderer}
 * mClusterManager {@link ClusterManager<ListingMarkerItem>}
 * consumer {@link Consumer}
 *
 */
public class SearchMapFragment extends BaseFragment implements OnMapReadyCallback, LocationListener,
        ListingResultInterface, ListingAdapter.ListingClickListener, ListingLocationChangeInterface, MapWrapperLayout.UpdateMapAfterUserInteraction {
    /**
     * Argument key for whether the list/map toggle button is shown; onCreate reads it with a
     * default of true.
     */
    public static final String IS_SEARCH_LISTING_TOGGLE_ENABLED = "IS_SEARCH_LISTING_TOGGLE_ENABLED";
    private static String TAG = "SearchMapFragment";
    private Context mContext;
    private ListingSearchInterface mListener;
    private ListingAdapter.ListingClickListener mPropertyClickListener;
    private MapWrapperLayout.UpdateMapAfterUserInteraction mOnMapMoveListener;
    /**
     * Points at the most recently created view's fragment, because onCreateView reassigns it each
     * time it runs.
     */
    public static SearchMapFragment StaticThis;

    /**
     * Bottom map padding, in pixels, applied while a cluster is selected on layouts other than
     * tablet landscape; it comes from the "padding" argument.
     */
    private int Padding = 0;
    /**
     * Initial camera target from the arguments; both stay NaN when the three-argument newInstance
     * is used, which makes onMapReady fall back to the device location or the default location.
     */
    private double Latitude, Longitude;
    /**
     * Zoom used for the camera moves this class makes itself; it starts at 5 and can be replaced
     * by the argument, by onMapReady, by setMapZoom or by the steps in onTooManyResults, so it can
     * differ from the map's actual zoom.
     */
    private int zoomLevel = 5;

    /**
     * Device position from the latest location fix; it is sent with the next performSearch and
     * then reset to 0.
     */
    private double currentLat, currentLng;

    private GoogleMap map;
    private View rootView;

    private CREAResourceButton mapTermsButton;
    private RelativeLayout loadingHeader;
    private CREAResourceTextView loadingMessage;
    private ImageView mInfoIcon;
    private SmoothProgressBar mProgressBar;
    private ImageButton myLocationButton, mapTypeButton;

    /**
     * True while a search or the location banner is showing; while set, touches don't hide the
     * header and the no-results dialog is not offered.
     */
    private boolean mIsLoading;
    /**
     * Set by onTooManyResults and cleared when a new load starts; while set, a single touch on the
     * map zooms in one level.
     */
    private boolean mIsTooManyResults;
    private int mMaxZoomOutLevel;

    /**
     * Result count from the last completed search; -1 until the first result arrives, and 0
     * enables the no-results dialog on the header.
     */
    private int resultsSize = -1;
    private boolean mFirstLoad = true;
    private boolean shouldAdjustMargings = true;
    /**
     * The marker currently drawn in the selected style, together with the cluster size used to
     * redraw it in the normal style when it is unselected.
     */
    private Marker selectedMarker = null;
    private int selectedClusterCount = 0;

    /**
     * Makes sure the camera is moved to the argument coordinates only on the first onMapReady.
     */
    private boolean initialZoom = false;
    private boolean normalMap = true;

    private ClusterManager<ListingMarkerItem> mClusterManager;
    private ListingMarkerItemRenderer renderer;

    /**
     * Cleared in onStop and before opening listing details, so the next onResume redraws the
     * clusters instead of requesting the map again; it also gates onUpdateMapAfterUserInteraction.
     */
    private boolean mapNeedsToPerformSearch = true;

    /**
     * Last map center seen by onUpdateMapAfterUserInteraction; a search only starts when two
     * checks 200 ms apart see the same center.
     */
    private double _CurCenterLat = 0.0;
    private double _CurCenterLong = 0.0;

    /**
     * Timestamps in milliseconds of the previous and current map touch, used to detect double
     * taps.
     */
    private long doubleTapTime1 = 0;
    private long doubleTapTime2 = 0;

    private int tempTotalListings = 0;
    private int totalScrolledAmount = 0;

    private WrappingLayoutManager wrappingLayoutManager;

    private Spinner searchListingPropertyType;
    private ImageView searchListingToogleMapType;

    private PropertyListToggleClickListener listingToggleLister;

    private boolean isSearchListingToogleEnabled;

    private Consumer consumer;

    /**
     * Stores all six values in the arguments under the keys that onCreate reads back.
     */
    public static SearchMapFragment newInstance(int padding, double latitude, double longitude, boolean isNormalMap, int zoomLevel, boolean isSearchListingToogleEnabled) {
        SearchMapFragment fragment = new SearchMapFragment();
        Bundle args = new Bundle();
        args.putInt("padding", padding);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putBoolean("normal_map", isNormalMap);
        args.putInt("zoomlevel", zoomLevel);
        args.putBoolean(IS_SEARCH_LISTING_TOGGLE_ENABLED, isSearchListingToogleEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Omits coordinates and zoom, so onCreate gets NaN for both coordinates and keeps the default
     * zoom of 5.
     */
    public static SearchMapFragment newInstance(final int padding, final boolean isNormalMap,
                                                boolean isSearchListingToogleEnabled) {
        SearchMapFragment fragment = new SearchMapFragment();
        Bundle args = new Bundle();
        args.putInt("padding", padding);
        args.putBoolean("normal_map", isNormalMap);
        args.putBoolean(IS_SEARCH_LISTING_TOGGLE_ENABLED, isSearchListingToogleEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments must have a public no-argument constructor so the framework can re-create them;
     * configuration travels through the arguments instead.
     */
    public SearchMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Padding = getArguments().getInt("padding", 0);
            Latitude = getArguments().getDouble("latitude", Double.NaN);
            Longitude = getArguments().getDouble("longitude", Double.NaN);
            // Bundle.getBoolean returns false when the key is absent, so a missing "normal_map"
            // starts in aerial mode.
            normalMap = getArguments().getBoolean("normal_map");
            zoomLevel = getArguments().getInt("zoomlevel", zoomLevel);
            isSearchListingToogleEnabled = getArguments().getBoolean(IS_SEARCH_LISTING_TOGGLE_ENABLED, true);
        }
        // Read here so the value is ready before onNoResults can compare against it.
        mMaxZoomOutLevel = getResources().getInteger(R.integer.max_zoom_out_level);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        StaticThis = this;
        // When a root view from an earlier creation exists, it is removed from its old parent
        // before a new one is inflated.
        if (rootView != null) {
            final ViewGroup parentvg = (ViewGroup) rootView.getParent();
            if (parentvg != null) {
                parentvg.removeView(rootView);
            }
        }

        // If inflation throws, the error is printed and rootView keeps whatever it held before.
        try {
            rootView = inflater.inflate(R.layout.fragment_search_map, parent, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        // initView must run first, because setupView and initListeners use the view fields it
        // assigns.
        initView(rootView);
        setupView();
        initListeners();

        return rootView;
    }

    /**
     * Looks up the child views, underlines the map terms button and sets the header message margin
     * once, after the first layout pass.
     */
    private void initView(View rootView) {
        myLocationButton = (ImageButton) rootView.findViewById(R.id.map_my_location);
        mapTypeButton = (ImageButton) rootView.findViewById(R.id.map_type);
        loadingHeader = (RelativeLayout) rootView.findViewById(R.id.loading_header);
        loadingMessage = (CREAResourceTextView) rootView.findViewById(R.id.loading_message);
        mProgressBar = (SmoothProgressBar) rootView.findViewById(R.id.progress_bar);
        mInfoIcon = (ImageView) rootView.findViewById(R.id.loading_info_icon);
        mapTermsButton = (CREAResourceButton) rootView.findViewById(R.id.terms_map_button);
        mapTermsButton.setPaintFlags(mapTermsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The listener removes itself on its first call, so the margin is applied once:
        // margin_medium on the left and zero on the other sides.
        final ViewTreeObserver viewTreeObserver = loadingMessage.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CREAUtils.removeOnGlobalLayoutListener(loadingMessage, this);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingMessage.getLayoutParams();
                    int smallSpace = getResources().getDimensionPixelSize(R.dimen.margin_medium);

                    if (!CREAUtils.isTabletLandscape(getContext())) {
                        params.setMargins(smallSpace, 0, 0, 0);
                    } else {
                        params.setMargins(smallSpace, 0, 0, 0);
                    }
                    loadingMessage.setLayoutParams(params);
                }
            });
        }

        searchListingPropertyType = (Spinner) rootView.findViewById(R.id.search_listing_type_spinner);
        searchListingToogleMapType = (ImageView) rootView.findViewById(R.id.search_listing_toogle_map_type);
    }

    /**
     * Fills the property-type spinner with two resource-id entries, where position 0 is
     * residential and 1 is commercial, preselects the stored mode and sets the toggle's
     * visibility.
     */
    private void setupView() {
        //region Property Type
        // 選擇住宅或商用
        List<String> list = new ArrayList<String>();
        list.add("2475");
        list.add("2474");
        final CreaSpinnerSimpleAdapter propertyListTypeAdapter = new CreaSpinnerSimpleAdapter(getActivity(), list, true);
        searchListingPropertyType.setAdapter(propertyListTypeAdapter);
        // Only the RESIDENTIAL and COMMERCIAL modes select an entry; any other mode leaves the
        // spinner at its default position.
        switch (CREAPreference.getInstance(getContext()).getMode()) {
            case RESIDENTIAL:
                searchListingPropertyType.setSelection(0);
                break;
            case COMMERCIAL:
                searchListingPropertyType.setSelection(1);
                break;
        }
        searchListingPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback, which reports the initial selection, only raises the counter
                // to 1; from the second call on, a pick writes the mode into the preferences.
                isInitCount++;
                if (isInitCount > 1) {
                    if (position == 0) {
                        CREAPreference.getInstance(getContext()).setMode(CREAPreference.MODE.RESIDENTIAL);
                    } else {
                        CREAPreference.getInstance(getContext()).setMode(CREAPreference.MODE.COMMERCIAL);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //endregion

        //region List/Map Toogle

        searchListingToogleMapType.setVisibility(isSearchListingToogleEnabled ? View.VISIBLE : View.GONE);

        //endregion
    }

    /**
     * Wires the buttons; each listener only forwards to methods of this class or to an activity.
     */
    private void initListeners(){
        myLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                requestLocation();
            }
        });

        mapTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A default language of 0 opens the English map terms page; any other value opens
                // the French page.
                Uri uri = CREAPreference.getInstance(getContext()).getDefaultLanguage() == 0
                        ? Uri.parse("https://www.google.com/intl/en_ca/help/terms_maps.html")
                        : Uri.parse("https://www.google.com/intl/fr_ca/help/terms_maps.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Switches between normal and satellite; the icon always shows the type the next press
        // will switch to, and analytics are reported only when switching to aerial.
        if (mapTypeButton != null) {
            mapTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (map != null && map.getMapType() == GoogleMap.MAP_TYPE_NORMAL){
                        setMapType(MAP_TYPE.MAP_AERIAL);
                        CREAAnalytics.getInstance(mContext).screen("Search Results viewed in Aerial View");
                        mapTypeButton.setImageResource(R.drawable.ic_menu_map_regular);
                    }
                    else{
                        setMapType(MAP_TYPE.MAP_NORMAL);
                        mapTypeButton.setImageResource(R.drawable.ic_menu_map_aerial);
                    }
                }
            });
        }

        loadingHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is offered only after a finished search with zero results;
                // resultsSize starts at -1, so a tap before any result does nothing.
                if (resultsSize == 0 && !mIsLoading) {
                    new MaterialDialog.Builder(getActivity())
                            .customView(R.layout.dialog_properties_no_results, false)
                            .positiveText(CREAUtils.getStringByResourceID(getActivity(), "1202", R.string.ok))
                            .build()
                            .show();
                }
            }
        });

        searchListingToogleMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListingToggleListener();
            }
        });
    }

    /**
     * Does nothing until a toggle listener has been set.
     */
    private void notifyListingToggleListener() {
        if (listingToggleLister != null) {
            listingToggleLister.onPropertyListToggleClick();
        }
    }

    public void setListingToggleLister(PropertyListToggleClickListener listingToggleLister) {
        this.listingToggleLister = listingToggleLister;
    }

    // 監聽 Property List/Map Toogle 被按下時
    public interface PropertyListToggleClickListener {
        void onPropertyListToggleClick();
    }

    /**
     * Clearing the flag makes the next onResume redraw clusters instead of fetching the map again;
     * location updates are stopped while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        mapNeedsToPerformSearch = false;
        stopLocationRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the flag is still true, so the map is requested asynchronously and
        // delivered to onMapReady; a failed cast or lookup is only logged.
        if (mapNeedsToPerformSearch) {
            try {
                DraggableMapFragment mapFragment = (DraggableMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.search_map);
                mapFragment.getMapAsync(this);
            }
            catch (Exception ex) {
                Log.d(TAG, "Error : " + ex.getMessage());
            }
        } else {
            // Reset clusters for current mode.
            redrawClusters();
            // Re-arms searching so later camera moves query again.
            mapNeedsToPerformSearch = true;
        }
    }

    private void initTabletListeners() {
    }


    /**
     * Ignored when the fragment is no longer attached; otherwise it places the camera, hides the
     * built-in controls, applies the map type and builds the clusterer, in that order.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        if (isAdded()) {
            this.map = map;

            //<editor-fold desc="Map: default location, zoom">
            if (getArguments() != null && !Double.isNaN(Latitude) && !Double.isNaN(Longitude)) {
                LatLng latLng = new LatLng(Latitude, Longitude);
                if (!initialZoom) {
                    this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                    initialZoom = true;
                }
                onUpdateMapAfterUserInteraction();
            } else if (CREAUtils.isLocationPermissionGranted(getActivity())) {
                requestLocation();
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CREAPreference.getInstance(getContext()).getLocationLatitudeLastForMap(),
                        CREAPreference.getInstance(getContext()).getLocationLongitudeLastForMap()), 15.0f));
                zoomLevel = 15;
            } else {
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CreaConstants.defaultLocationLat, CreaConstants.defaultLocationLng), CreaConstants.defaultLocationZoom));
                zoomLevel = 1;
                onUpdateMapAfterUserInteraction();
            }
            //</editor-fold>

            this.map.setMyLocationEnabled(CREAUtils.isLocationPermissionGranted(getActivity()));
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
            this.map.getUiSettings().setMapToolbarEnabled(false);

            // The initial type comes from the "normal_map" argument, and the button icon shows the
            // alternative type.
            if(normalMap) {
                setMapType(MAP_TYPE.MAP_NORMAL);
                mapTypeButton.setImageResource(R.drawable.ic_menu_map_aerial);
            }else{
                setMapType(MAP_TYPE.MAP_AERIAL);
                mapTypeButton.setImageResource(R.drawable.ic_menu_map_regular);
            }

            // Runs after the camera is placed; setUpClusterer clears the map and installs the
            // marker and camera listeners.
            setUpClusterer();
        }
    }

    /**
     * Searches the visible region once the map center has stopped changing; while it still moves,
     * the check is repeated after a short delay.
     */
    @Override
    public void onUpdateMapAfterUserInteraction(){
        // Nothing is searched before the host listener and the map exist, or while the fragment
        // has paused searching. For example, if the stored center is (0,0) and the map is centered
        // at (43.6,-79.4), the new center is stored and a retry is scheduled in 200 ms; if the
        // center is still the same then, the search runs.
        if (mListener != null && map != null && mapNeedsToPerformSearch) {
            LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
            if (_CurCenterLat!=bounds.getCenter().latitude || _CurCenterLong!=bounds.getCenter().longitude) {
                _CurCenterLat=bounds.getCenter().latitude;
                _CurCenterLong=bounds.getCenter().longitude;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateMapAfterUserInteraction();
                    }
                }, 200);
            }
            else {
                // Sends south, north, west and east edges, then the device position and the zoom
                // cut to an int, so zoom 12.7 is sent as 12.
                mListener.performSearch(
                        bounds.southwest.latitude,
                        bounds.northeast.latitude,
                        bounds.southwest.longitude,
                        bounds.northeast.longitude,
                        currentLat,
                        currentLng,
                        (int) map.getCameraPosition().zoom
                );
                // Resetting here means a location fix is sent only with the first search after it.
                currentLat = 0;
                currentLng = 0;
            }
        }
        // The host hears about every call, including retries and calls that don't search.
        if (mOnMapMoveListener != null) {
            mOnMapMoveListener.onUpdateMapAfterUserInteraction();
        }
    }

    /**
     * Two touches at most 300 ms apart count as a double tap and schedule a search in 200 ms. For
     * touches at 1000 and 1250 ms, the gap is 250, so a tap is detected; for 1000 and 1500 there
     * is none. Either way the later time becomes the new first time. The very first touch only
     * sets doubleTapTime1, so no pair is checked.
     */
    @Override
    public void onMapTouched() {
        boolean mTapDetected = false;
        if (doubleTapTime1 == 0) {
            doubleTapTime1 = System.currentTimeMillis();
        } else {
            doubleTapTime2 = System.currentTimeMillis();
        }
        if (doubleTapTime1 > 0 && doubleTapTime2 > 0) {
            if (doubleTapTime2 - doubleTapTime1 <= 300) {
                mTapDetected = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateMapAfterUserInteraction();
                    }
                }, 200);
            }
            doubleTapTime1 = doubleTapTime2;
            doubleTapTime2 = 0;
        }

        // Outside of loading, any touch hides the header; in the too-many-results state, a single
        // touch zooms in one level around the current target and searches again.
        if (!mIsLoading) {
            loadingHeader.setVisibility(View.GONE);
            if (mIsTooManyResults && !mTapDetected) {
                float newCamZoom = map.getCameraPosition().zoom + 1;
                LatLng pos = map.getCameraPosition().target;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, newCamZoom));
                onUpdateMapAfterUserInteraction();
            }
        }
    }

    /**
     * A point fix is turned into a Location and handled like any other fix; null is ignored.
     */
    @Override
    public void onNewLocation(LatLng latLng) {
        if (latLng != null) {
            Location location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            onLocationChanged(location);
        }
    }

    /**
     * The camera fits the bounds with no padding and searches only when the animation finishes,
     * not when it is cancelled; location updates stop in every case.
     */
    @Override
    public void onNewLocation(LatLngBounds bounds) {
        if (bounds != null && isAdded() && map!= null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    onUpdateMapAfterUserInteraction();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        stopLocationRequest();
    }

    public enum MAP_TYPE{
        MAP_NORMAL,
        MAP_AERIAL,
    }

    /**
     * Does nothing before the map is ready; aerial maps to the satellite type.
     */
    public void setMapType(final MAP_TYPE mapType) {
        if (map != null) {
            switch (mapType) {
                case MAP_NORMAL:
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case MAP_AERIAL:
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
            }
        }
    }

    /**
     * Starts a location request with a 15-second timeout; its outcome arrives through
     * onLocationChanged, onNewLocation, OnTimeout or OnGetLocationFailed, and each of these stops
     * the request.
     */
    private void requestLocation() {
        LocationManager instance = LocationManager.getInstance(getActivity());
        instance.setTimeoutInterval(15000L);
        instance.activate(1, this);
    }

    private void stopLocationRequest() {
        LocationManager locationManager = LocationManager.getInstance(getActivity());
        locationManager.deactivate();
    }

    /**
     * Keeps the fix for the next performSearch and saves it to preferences as floats. If the map
     * is ready it animates there at zoomLevel and searches when the animation finishes. The
     * request then stops, so one fix is taken per request.
     */
    @Override
    public void onLocationChanged(Location location) {
        LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();
        CREAPreference.getInstance(getContext()).setLocationLogitudeLast((float) location.getLongitude());
        CREAPreference.getInstance(getContext()).setLocationLatitudeLast((float) location.getLatitude());
        if (isAdded() && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel),
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            onUpdateMapAfterUserInteraction();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
        stopLocationRequest();
    }

    /**
     * Shows the header with the location-services message and no progress bar; setting mIsLoading
     * keeps touches from hiding it.
     */
    public void showLocationServicesBanner() {
        if (loadingHeader != null) {
            loadingMessage.setResourceId("2429");
            mProgressBar.setVisibility(View.GONE);
            mInfoIcon.setVisibility(View.GONE);
            mIsLoading = true;
            mIsTooManyResults = false;
        }
        AnimUtils.slideViewDownFast(getActivity(), loadingHeader, null);
    }

    /**
     * Shows the loading header with a progress bar; clearing mIsTooManyResults stops touches from
     * zooming in while a new search runs.
     */
    @Override
    public void onLoadingNewResults() {
        if (loadingHeader != null) {
            loadingMessage.setResourceId("1867");
            mProgressBar.setVisibility(View.VISIBLE);
            mInfoIcon.setVisibility(View.GONE);
            mIsLoading = true;
            mIsTooManyResults = false;
        }
        AnimUtils.slideViewDownFast(getActivity(), loadingHeader, null);
    }

    /**
     * Takes either a server response with pins or a plain listing list, in that order of
     * preference. For a response, markers are rebuilt only when CurrentPage is 1 or less, while
     * later pages only update the count; a listing list becomes one pin per listing with a count
     * of 1.
     */
    @Override
    public void onResultsComplete(final ListingSearchResponse searchResponse, final List<Listing> listingList,
                                  final int pageNumber) {
        if (searchResponse != null) {
            if (isAdded() && mClusterManager != null) {
                // The view mode is read from SearchListingsActivity and stays 0 for any other
                // host; values other than 0, 1 and 2 report no analytics.
                int viewMode = 0;
                if (mContext instanceof SearchListingsActivity) {
                    viewMode = ((SearchListingsActivity) mContext).getViewMode();
                }
                switch(viewMode){
                    case 0: //Map view (not aerial)
                        CREAAnalytics.getInstance(mContext).screen("Search Results viewed in Map View");
                        break;
                    case 1: //List view
                        CREAAnalytics.getInstance(mContext).screen("Search Results viewed in List View");
                        break;
                    case 2: //Aerial view
                        CREAAnalytics.getInstance(mContext).screen("Search Results viewed in Aerial View");
                        break;
                }
                if (searchResponse.Paging.CurrentPage <= 1) {
                    IconGenerator clusterIconGenerator = new IconGenerator(mContext);
                    clusterIconGenerator.setBackground(getResources().getDrawable(R.drawable.map_marker_bg));
                    clusterIconGenerator.setTextAppearance(R.style.iconGenText);

                    // Old items are removed first so markers from the previous search don't remain
                    // alongside the new pins.
                    mClusterManager.clearItems();

                    List<ListingMarkerItem> listings = new ArrayList<>(0);
                    for (Pin pin : searchResponse.Pins) {
                        // Pins with null coordinates are skipped.
                        try{
                            // Some locales use , instead of . for decimals
                            pin.latitude = pin.latitude.replace(",", ".");
                            pin.longitude = pin.longitude.replace(",", ".");

                            listings.add(new ListingMarkerItem(Double.valueOf(pin.latitude), Double.valueOf(pin.longitude), pin));
                        }catch (NullPointerException e){
                        }
                    }
                    // Items are added to the algorithm in one batch. The result of getClusters is
                    // not used, but with the pre-caching decorator it computes the clusters for
                    // the current zoom before cluster() re-renders the markers.
                    mClusterManager.getAlgorithm().addItems(listings);
                    mClusterManager.getAlgorithm().getClusters(map.getCameraPosition().zoom);
                    mClusterManager.cluster();
                }

                // The total comes from paging, not from the pins received. A total of 0 leaves the
                // message text unchanged, and a total of 1 takes the singular resource, while 37
                // takes the plural one.
                resultsSize = searchResponse.Paging.TotalRecords;
                if (searchResponse.Paging.TotalRecords > 0) {
                    loadingMessage.setText(CREAUtils.getStringByResourceID(mContext, "2419") + " " +
                            searchResponse.Paging.TotalRecords + " " +
                            (searchResponse.Paging.TotalRecords == 1 ? CREAUtils.getStringByResourceID(mContext, "385")
                                    : CREAUtils.getStringByResourceID(mContext, "1567")));
                    mInfoIcon.setVisibility(View.GONE);
                }
            }
            // The progress bar and loading state are cleared even when the fragment is not
            // attached.
            mProgressBar.setVisibility(View.GONE);
            mIsLoading = false;
        } else if (listingList != null){
            if (isAdded() && mClusterManager != null) {
                IconGenerator clusterIconGenerator = new IconGenerator(mContext);
                clusterIconGenerator.setBackground(getResources().getDrawable(R.drawable.map_marker_bg));
                clusterIconGenerator.setTextAppearance(R.style.iconGenText);

                mClusterManager.clearItems();

                // Coordinates here go to Double.valueOf as they are, without the comma replacement
                // used for pins.
                for (Listing listing : listingList) {
                    // Each listing gets its own pin with a count of 1
                    Pin pin = new Pin();
                    pin.count = 1;
                    pin.key = listing.key;
                    pin.latitude = listing.Property.Address.Latitude;
                    pin.longitude = listing.Property.Address.Longitude;
                    pin.propertyId = listing.Id;
                    ListingMarkerItem markerItem = new ListingMarkerItem(Double.valueOf(listing.Property.Address.Latitude),
                                                                         Double.valueOf(listing.Property.Address.Longitude), pin );
                    mClusterManager.addItem(markerItem);
                }
                mClusterManager.cluster();

                // The count is the list size, so an empty list sets resultsSize to 0 but leaves
                // the message text unchanged.
                resultsSize = listingList.size();
                if (resultsSize > 0) {
                    loadingMessage.setText(CREAUtils.getStringByResourceID(mContext, "2419") + " " +
                            resultsSize + " " + (resultsSize == 1 ? CREAUtils.getStringByResourceID(mContext, "385")
                                    : CREAUtils.getStringByResourceID(mContext, "1567")));
                    mInfoIcon.setVisibility(View.GONE);
                }
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            mIsLoading = false;
        }
    }

    /**
     * The sort value is dropped, and count is passed on as the page number.
     */
    @Override
    public void onResultsCompleteSorted(final ListingSearchResponse searchResponse, final List<Listing> listingList,
                                        int sort, final int count) {
        onResultsComplete(searchResponse,listingList,count);
    }

    /**
     * Removes every marker and map overlay and sets the too-many-results flag, so touches zoom in
     * instead of hiding the header.
     */
    @Override
    public void onTooManyResults(boolean canZoomIn) {
        mInfoIcon.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mIsTooManyResults = true;
        mIsLoading = false;
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
        if (map != null) {
            map.clear();
        }

       // After 1 s the camera moves and a search runs. Unless the activity is in not-near-me mode,
       // the last known location is used at zoom 15 and stored for that search. Otherwise, or when
       // no location is known, zoomLevel goes up by one around the current target, for example
       // from 5 to 6.
       if (canZoomIn) {
            loadingMessage.setText(CREAUtils.getStringByResourceID(mContext, "1436"));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LatLng cameraPosition = null;
                    if (!((SearchListingsActivity) mContext).getSearchMode_notNearMe()) {
                        LocationManager locationManagerInstance = LocationManager.getInstance(mContext);
                        Location reqLocation = locationManagerInstance.requestLastLocation();
                        if (reqLocation != null) {
                            zoomLevel = 15;
                            currentLat = reqLocation.getLatitude();
                            currentLng = reqLocation.getLongitude();
                            cameraPosition = new LatLng(currentLat, currentLng);
                        } else {
                            zoomLevel++;
                            cameraPosition = map.getCameraPosition().target;
                        }
                    } else {
                        zoomLevel++;
                        cameraPosition = map.getCameraPosition().target;
                    }

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition, zoomLevel));
                    onUpdateMapAfterUserInteraction();
                }
            }, 1000);
        } else {
            // When zooming in can't help, only the message changes and the camera stays where it
            // is.
            loadingMessage.setText(CREAUtils.getStringByResourceID(mContext, "1872"));
        }
    }

    /**
     * Clears every marker and sets resultsSize to 0, which lets a tap on the header open the
     * no-results dialog.
     */
    @Override
    public void onNoResults(boolean canZoomOut) {
        loadingMessage.setText(CREAUtils.getStringByResourceID(mContext, "1871"));
        mInfoIcon.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mIsLoading = false;
        resultsSize = 0;
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
        if (map != null) {
            map.clear();
        }


        // The info icon appears when zooming out is not possible or zoomLevel is at or below the
        // limit; with a limit of 5, zoomLevel 4 shows it and 6 with canZoomOut does not.
        if (!canZoomOut || zoomLevel <= mMaxZoomOutLevel) {
            mInfoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host is cast to three interfaces in turn. If any cast fails, the search and map-move
     * listeners are set to null, but the listing-click listener keeps whatever was assigned before
     * the failure.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            mListener = (ListingSearchInterface) context;
            mPropertyClickListener = (ListingAdapter.ListingClickListener) context;
            mOnMapMoveListener = (MapWrapperLayout.UpdateMapAfterUserInteraction) context;
        } catch (ClassCastException e) {
            mListener = null;
            mOnMapMoveListener = null;
        }
    }

    /**
     * Reapplies the icon of every cluster marker, using the selected style for the selected
     * cluster and red for clusters with a favourite, then restyles a selected single item. Any
     * exception, such as one thrown before the clusterer exists, is printed and ignored.
     */
    public void redrawClusters() {
        try {
            Collection<Marker> markers = mClusterManager.getClusterMarkerCollection().getMarkers();
            for (Marker marker : markers) {
                Cluster<ListingMarkerItem> cluster = renderer.getCluster(marker);
                Cluster<ListingMarkerItem> selectedCluster = renderer.getCluster(selectedMarker);
                int clusterSize = CREAUtils.getClusterSize(cluster.getItems());
                boolean clusterContainsFav = CREAUtils.clusterContainsFavourite(getContext(), cluster);

                if (cluster.equals(selectedCluster)) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(renderer
                            .getClusterIconGenerator(clusterContainsFav ? MARKER_STATE.SELECTED_CONTAINS_FAV : MARKER_STATE.SELECTED,
                                    clusterSize)
                            .makeIcon(CREAUtils.makeClusterText(clusterSize))));
                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(renderer
                            .getClusterIconGenerator(clusterContainsFav ? MARKER_STATE.NORMAL_CONTAINS_FAV : MARKER_STATE.NORMAL,
                                    clusterSize)
                            .makeIcon(CREAUtils.makeClusterText(clusterSize))));
                }
            }
            // A cluster marker has no cluster item, so this branch only restyles a selected
            // single-listing marker.
            ListingMarkerItem selectedItem = renderer.getClusterItem(selectedMarker);
            if (selectedItem != null) {
                selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(renderer
                        .getClusterIconGenerator(selectedItem.containsFavourite(getContext()) ? MARKER_STATE.SELECTED_CONTAINS_FAV : MARKER_STATE.SELECTED, 1)
                        .makeIcon(String.valueOf(1))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the search listener stops further searches from this fragment; location updates are
     * stopped too.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        stopLocationRequest();
    }

    /**
     * A timeout or failure only ends the request; the camera stays where it is.
     */
    @Override
    public void OnTimeout() {
        stopLocationRequest();
    }

    @Override
    public void OnGetLocationFailed(int reason) {
        stopLocationRequest();
    }

    /**
     * The host is told first, and analytics are then chosen by the listing's Favorited state: true
     * means this click removes it.
     */
    @Override
    public void onFavoriteClicked(Listing listing, int position) {
        if( mPropertyClickListener != null) {
            mPropertyClickListener.onFavoriteClicked(listing,position);
        }
        if(listing.Favorited){
            CREAAnalytics.getInstance(getActivity()).event("Listing Removed from Favourites", "navigation", "click", "listing removed from favourites");
            CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(listing, "favorite");
        } else{
            CREAAnalytics.getInstance(getActivity()).event("Listing added to Favourites", "navigation", "click", "listing added to favourites");
        }

        // When storage is full, adding only shows the full dialog and nothing is stored; removing
        // always goes through.
        StorageState consumerStorageState = listing.Favorited ? StorageState.NotFull : Consumer.getCurrent(getActivity()).getFavStorageState();
        switch (consumerStorageState) {
            case GuestFull:
            case ConsumerFull:
                CREAUtils.showFavFullDialog(getActivity(), consumerStorageState);
                return;
            case NotFull:
                Consumer.getCurrent(getActivity()).StoreFavoriteListing(getActivity(), listing,
                        CREAUtils.getAppModeStr(getContext()));
                break;
        }
    }

    /**
     * Stores the current listings for the details screen, passes the position only on layouts
     * other than tablet landscape, and adds the search keyword when it is non-empty.
     */
    @Override
    public void onListingClicked(Listing listing, int position) {
        Intent propertyDetailsIntent = new Intent(getActivity(), PropertiesListActivity.class);
        if (listingList != null){
            BigDataHelper.getInstance().setCurrentListings(listingList);
        }
        if (!CREAUtils.isTabletLandscape(getActivity())) {
            propertyDetailsIntent.putExtra("position", position);
        }
        Search currentSearch = ((SearchListingsActivity) getActivity()).getCurrentSearch();
        if (!TextUtils.isEmpty(currentSearch.searchFilter.keyword)) {
            propertyDetailsIntent.putExtra("keyword", currentSearch.searchFilter.keyword);
        }
        // Cleared before leaving, so returning from the details screen redraws clusters instead of
        // re-requesting the map.
        setMapNeedsToPerformSearch(false);
        startActivity(propertyDetailsIntent);
    }

    @Override
    public void onDirectionsClicked(Listing listing, int position) {
    }

    /**
     * Opens the notes dialog for the listing; the change listener handles saving the edited note.
     */
    @Override
    public void onNoteClicked(Note note, Listing listing, int position) {
        DialogPropertyDetailsNotes dialog = new DialogPropertyDetailsNotes(getContext(), listing);
        dialog.setOnPropertyNoteChangeListener(new NoteChangeListener(getActivity(), listing));
        dialog.show();
    }

    /**
     * Keeps the total and hands the listings to SearchListingsActivity as temporary results; other
     * hosts only get the total stored.
     */
    public void showClusterDetails(List<Listing> listings, int totalListings) {
        tempTotalListings = totalListings;
        if (getActivity() instanceof SearchListingsActivity) {
            ((SearchListingsActivity) getActivity()).setTemporaryResults(listings, totalListings);
        }
    }

    int itemWidth, itemHeight;
    /**
     * currentInd is reset to 0 on each marker selection. isInitCount counts the spinner callbacks,
     * and groupKeys is rebuilt on every selection.
     */
    int currentInd=0;
    private int isInitCount=0;
    private String groupKeys;
    /**
     * Reads the items from the cluster when one is given, otherwise from the item list, and builds
     * the request for the selected group.
     */
    private void showClusterDetails(Cluster<ListingMarkerItem> cluster, Collection<ListingMarkerItem> items) {
        if (cluster != null) {
            items = cluster.getItems();
        }

        // The bottom padding keeps map content clear of the results panel; unselectMarker resets
        // it to 0.
        if (!CREAUtils.isTabletLandscape(getActivity())) {
            map.setPadding(0, 0, 0, Padding);
        }

        String listsPropertyID="";
        groupKeys = "";
        selectedClusterCount = CREAUtils.getClusterSize(items);
        // Builds comma-joined property ids, leaving out ids equal to "0", and comma-joined group
        // keys. A key is skipped when it is already one of the collected keys.
        for (ListingMarkerItem listing : items) {
            // For ids "12", "0" and "34", "12" is appended with no comma, "0" is skipped, and "34"
            // gets a comma first, giving "12,34". For keys "a", "b", "a" the result is "a,b".
            // Wrapping the list in commas stops "1" from matching inside "11".
            if(!listing.getPin().propertyId.isEmpty()&& !listing.getPin().propertyId.equals("0") && !listsPropertyID.isEmpty()){
                listsPropertyID+=",";
            }
            if(!listing.getPin().propertyId.equals("0")){
                listsPropertyID+=listing.getPin().propertyId;
            }
            if (listing.getPin().key != null) {
                if (!listing.getPin().key.isEmpty() && !("," + groupKeys + ",").contains("," + listing.getPin().key + ",")) {
                    if (!groupKeys.isEmpty()) {
                        groupKeys += ",";
                    }
                    groupKeys += listing.getPin().key;
                }
            }
        }

        // Without group keys, the first page is requested by ids directly. With keys, the
        // activity's page and received ids are reset first, and it later answers through
        // responseTemporaryListingByUseOfGroupKey.
        if (getActivity() instanceof SearchListingsActivity) {
            if (groupKeys.isEmpty()) {
                ((SearchListingsActivity) getActivity()).requestTemporaryListingList_FirstPage(listsPropertyID, selectedClusterCount,"");
            } else {
                ((SearchListingsActivity) getActivity()).listingSearchParameters.setCurrentPage(0);
                ((SearchListingsActivity) getActivity()).receivedPropertyIDsOfSelectedGroup="";
                ((SearchListingsActivity) getActivity()).requestTemporaryListingByUseOfGroupKey(listsPropertyID, groupKeys,selectedClusterCount);
            }
        }
    }

    /**
     * Appends the group key to the ids with a comma only when ids exist: "12,34" with key "g"
     * gives "12,34,g", and "" gives "g". It reuses the size stored when the marker was selected.
     */
    public void responseTemporaryListingByUseOfGroupKey(String propertyIDs, String groupKey,String group) {
        String newPropertyIDs="";
        if(!propertyIDs.isEmpty()){
            newPropertyIDs=propertyIDs+",";
        }else {
            newPropertyIDs=propertyIDs;
        }
          newPropertyIDs=newPropertyIDs+groupKey;
          ((SearchListingsActivity) getActivity()).requestTemporaryListingList_FirstPage(newPropertyIDs, selectedClusterCount,group);
    }

    /**
     * Wraps a non-hierarchical distance algorithm in a pre-caching decorator. The renderer must be
     * created after map and mClusterManager are assigned, because its constructor passes both to
     * its superclass. Camera idle and marker clicks are handed to the manager, which reclusters
     * and dispatches to the listeners below.
     */
    private void setUpClusterer() {
        map.clear();
        mClusterManager = new ClusterManager<>(getActivity(), map);
        mClusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<>(new NonHierarchicalDistanceBasedAlgorithm<ListingMarkerItem>()));

        renderer = new ListingMarkerItemRenderer();

        map.setOnCameraIdleListener(mClusterManager);
        map.setOnMarkerClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ListingMarkerItem>() {
            @Override
            public boolean onClusterClick(Cluster<ListingMarkerItem> cluster) {
                // A cluster of more than 1000 listings is not selected; the camera zooms in by 1.5
                // levels and searches after 250 ms.
                if (cluster != null && CREAUtils.getClusterSize(cluster.getItems()) > 1000) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom+1.5f));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onUpdateMapAfterUserInteraction();
                        }
                    }, 250);
                    return false;
                }
                // The previous selection is restored to the normal style before the new one is
                // styled as selected.
                unselectMarker(selectedMarker, selectedClusterCount);

                Collection<Marker> markers = mClusterManager.getClusterMarkerCollection().getMarkers();
                Marker marker = renderer.getMarker(cluster);
                int clusterSize = CREAUtils.getClusterSize(cluster.getItems());
                boolean clusterContainsFavourites = CREAUtils.clusterContainsFavourite(getContext(), cluster);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(renderer
                        .getClusterIconGenerator(clusterContainsFavourites ? MARKER_STATE.SELECTED_CONTAINS_FAV : MARKER_STATE.SELECTED, clusterSize)
                        .makeIcon(CREAUtils.makeClusterText(clusterSize))));

                selectedClusterCount = CREAUtils.getClusterSize(cluster.getItems());
                showClusterDetails(cluster, null);

                // The new marker is recorded after showClusterDetails, which uses the count set
                // just above.
                selectedMarker = marker;
                currentInd = 0;

                CREAAnalytics.getInstance(getActivity()).screen("Search Results - Map View - Pin Select");

                return false;
            }
        });

        // A single listing is selected with a size of 1; its info window is hidden so only the
        // restyled marker shows.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ListingMarkerItem>() {
            @Override
            public boolean onClusterItemClick(ListingMarkerItem item) {
                unselectMarker(selectedMarker, selectedClusterCount);

                Collection<Marker> markers = mClusterManager.getClusterMarkerCollection().getMarkers();
                Marker marker = renderer.getMarker(item);
                boolean isFavourite = item.containsFavourite(getContext());
                marker.hideInfoWindow();
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(renderer
                        .getClusterIconGenerator(isFavourite ? MARKER_STATE.SELECTED_CONTAINS_FAV : MARKER_STATE.SELECTED, 1)
                        .makeIcon("1")));

                List<ListingMarkerItem> singleItem = new ArrayList<ListingMarkerItem>();
                singleItem.add(item);

                selectedMarker = marker;
                selectedClusterCount = 1;
                currentInd = 0;

                showClusterDetails(null, singleItem);

                return false;
            }
        });

        mClusterManager.setRenderer(renderer);
        // A tap on empty map space clears any selection.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                unselectMarker(selectedMarker, selectedClusterCount);
            }
        });
    }

    public void unselectMarker() {
        unselectMarker(selectedMarker, selectedClusterCount);
    }

    /**
     * Cluster lookup uses the selectedMarker field while item lookup uses the marker argument, and
     * clusterSize sets both the icon size and its text. The activity's temporary results are
     * cleared, and if the marker was already removed the error is only logged.
     */
    private void unselectMarker(Marker marker, int clusterSize) {
        if (marker != null) {
            try {
                Cluster<ListingMarkerItem> cluster = renderer.getCluster(selectedMarker);
                boolean clusterContainsFavourites = false;

                if (cluster != null) {
                    clusterContainsFavourites = CREAUtils.clusterContainsFavourite(getContext(), cluster);
                } else {
                    ListingMarkerItem clusterItem = renderer.getClusterItem(marker);
                    if (clusterItem != null) {
                        clusterContainsFavourites = clusterItem.containsFavourite(getContext());
                    }
                }
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(renderer
                        .getClusterIconGenerator(clusterContainsFavourites ? MARKER_STATE.NORMAL_CONTAINS_FAV : MARKER_STATE.NORMAL,
                                clusterSize)
                        .makeIcon(CREAUtils.makeClusterText(clusterSize))));
                if (getActivity() instanceof SearchListingsActivity) {
                    ((SearchListingsActivity) getActivity()).clearTemporaryResults();
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "IllegalArgumentException caught. probably because marker was already removed");
            }
        }

        // Selection state and padding are reset even when no marker was selected.
        selectedMarker = null;
        selectedClusterCount = 0;
        if (map != null) {
            map.setPadding(0, 0, 0, 0);
        }
    }

    public boolean markerIsSelected() {
        return selectedMarker != null;
    }

    /**
     * Marker states used by the renderer below: normal / containing a favourite (red), each also as selected.
     */
    public enum MARKER_STATE {NORMAL, NORMAL_CONTAINS_FAV, SELECTED, SELECTED_CONTAINS_FAV}
    /**
     * One IconGenerator with an inflated listing_cluster view draws the default markers;
     * getClusterIconGenerator builds fresh ones for restyling selected and unselected markers.
     */
    private class ListingMarkerItemRenderer extends DefaultClusterRenderer<ListingMarkerItem> {
        private final IconGenerator mIconGenerator = new IconGenerator(getActivity());
        private View multiProfile;

        private int mDimension;

        public ListingMarkerItemRenderer() {
            super(getActivity(), map, mClusterManager);

            multiProfile = getActivity().getLayoutInflater().inflate(R.layout.listing_cluster, null);

            mIconGenerator.setContentView(multiProfile);
            mIconGenerator.setBackground(null);
        }

        /**
         * A single item is drawn as a 28 dp circle, red when it holds a favourite. Its text is the
         * pin's count, so one pin can show a number above 1.
         */
        @Override
        protected void onBeforeClusterItemRendered(ListingMarkerItem item, MarkerOptions markerOptions) {
            ImageView mImageView = (ImageView) multiProfile.findViewById(R.id.image);
            mImageView.getLayoutParams().width = getPx(28);
            mImageView.getLayoutParams().height = getPx(28);
            mImageView.setImageResource(R.drawable.map_marker_bg);
            if (item.containsFavourite(getContext())) {
                mImageView.setImageResource(R.drawable.map_marker_red_bg);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(Integer.toString(item.getPin().count))));
        }

        /**
         * Circle sizes go by cluster size: 1 gives 28 dp, 2 to 9 gives 35, 10 to 99 gives 45, and
         * 100 or more gives 55; 250 therefore gives 55 dp, or 110 px at density 2. On any
         * exception the error is printed and garbage collection is requested.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster<ListingMarkerItem> cluster, MarkerOptions markerOptions) {
            try {
                ImageView mImageView = (ImageView) multiProfile.findViewById(R.id.image);
                int clusterSize = CREAUtils.getClusterSize(cluster.getItems());

                if (clusterSize == 1) {
                    mImageView.getLayoutParams().width = getPx(28);
                    mImageView.getLayoutParams().height = getPx(28);
                } else if (clusterSize > 1 && clusterSize < 10) {
                    mImageView.getLayoutParams().width = getPx(35);
                    mImageView.getLayoutParams().height = getPx(35);
                } else if (clusterSize >= 10 && clusterSize < 100) {
                    mImageView.getLayoutParams().width = getPx(45);
                    mImageView.getLayoutParams().height = getPx(45);
                } else if (clusterSize >= 100) {
                    mImageView.getLayoutParams().width = getPx(55);
                    mImageView.getLayoutParams().height = getPx(55);
                }

                mImageView.setImageResource(R.drawable.map_marker_bg);
                if (CREAUtils.clusterContainsFavourite(getContext(), cluster)) {
                    mImageView.setImageResource(R.drawable.map_marker_red_bg);
                }

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator
                        .makeIcon(CREAUtils.makeClusterText(clusterSize))));
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
            }
        }

        /**
         * A cluster whose computed size is 1 or less is drawn as its separate items rather than as
         * a cluster circle.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return CREAUtils.getClusterSize(cluster.getItems()) > 1;
        }

        /**
         * Each call inflates its own view, so restyling one marker doesn't change the shared
         * generator. A size of 0 or less keeps the layout's own size, and NORMAL uses the default
         * branch.
         */
        protected IconGenerator getClusterIconGenerator(MARKER_STATE markerState, int size) {
            IconGenerator mClusterIconGenerator = new IconGenerator(getActivity());

            View singleProfile = getActivity().getLayoutInflater().inflate(R.layout.listing_cluster, null);
            mClusterIconGenerator.setContentView(singleProfile);
            mClusterIconGenerator.setBackground(null);

            ImageView circle = (ImageView) singleProfile.findViewById(R.id.image);
            if (size == 1) {
                circle.getLayoutParams().width = getPx(28);
                circle.getLayoutParams().height = getPx(28);
            } else if (size > 1 && size < 10) {
                circle.getLayoutParams().width = getPx(35);
                circle.getLayoutParams().height = getPx(35);
            } else if (size >= 10 && size < 100) {
                circle.getLayoutParams().width = getPx(45);
                circle.getLayoutParams().height = getPx(45);
            } else if (size >= 100) {
                circle.getLayoutParams().width = getPx(55);
                circle.getLayoutParams().height = getPx(55);
            }

            switch (markerState) {
            case SELECTED:
                circle.setImageResource(R.drawable.map_marker_selected);
                break;
            case NORMAL_CONTAINS_FAV:
                circle.setImageResource(R.drawable.map_marker_red_bg);
                break;
            case SELECTED_CONTAINS_FAV:
                circle.setImageResource(R.drawable.map_marker_red_selected_bg);
                break;
            default:
                circle.setImageResource(R.drawable.map_marker_bg);
            }

            return mClusterIconGenerator;
        }
    }

    /**
     * Converts dp to px and rounds to the nearest pixel: 28 dp at density 3.0 gives 84.5, which
     * becomes 84. When resources can't be read, it returns dp plus 1.5 truncated, so 28 gives 29.
     */
    public int getPx(int dimensionDp) {
        float density;
        try {
            density = getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) (dimensionDp + 1.5f);
        }

        return (int) ((float) dimensionDp * density + 0.5f);
    }

    public void setMapNeedsToPerformSearch(boolean setTo){
        mapNeedsToPerformSearch = setTo;
    }

    /**
     * Moves at the stored zoomLevel without starting a search; null input, a missing map or a
     * detached fragment are ignored, and errors are logged.
     */
    public void setMapCenter(LatLng latLng) {
        try {
            if (map != null && latLng != null && isAdded()) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }
        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
        }
    }

    /**
     * The zoom is stored even before the map is ready, so later camera moves made here use it.
     */
    public void setMapZoom(int zoomLevel) {
        try {
            this.zoomLevel = zoomLevel;
            if (map != null && isAdded()) {
                map.moveCamera(CameraUpdateFactory.zoomTo(this.zoomLevel));
            }
        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
        }
    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);

        //region When Mode is changed
        if (event instanceof CREAPreference.PrefUpdatedEvent &&
                    ((CREAPreference.PrefUpdatedEvent) event).getData().equals("app_mode_residential")) {
            switch (CREAPreference.getInstance(getContext()).getMode()) {
                case RESIDENTIAL:
                    searchListingPropertyType.setSelection(0, false);
                    break;
                case COMMERCIAL:
                    searchListingPropertyType.setSelection(1, false);
                    break;
            }
        }
        //endregion

        if (event instanceof SyncModel.SyncEvent) {
            SyncModel.SyncEvent syncEvent = (SyncModel.SyncEvent) event;
            if (event.getCode() == -1) {
                Resource alertDialogTextView = ResourceDatabaseUtils.getResourceById(getContext(), "4173");
                if (alertDialogTextView != null)
                    Toast.makeText(getContext(), alertDialogTextView.Value, Toast.LENGTH_SHORT).show();
            } else if (event.getCode() == 0) {
                if (consumer != null) {
                    consumer.save(getContext());
                }
            }
        }
    }
}
