/*
 * Builds the home screen: a non-interactive map preview under a touch-catching cover layer, three
 * listing-search shortcuts, and a horizontal strip of five "my stuff" summary cards. onCreateView
 * inflates or reuses the view, initView wires the map, the card strip and the tablet-landscape map
 * padding, and initListeners wires the shortcuts. Each onResume reloads the card summaries from
 * the local databases and asks once for the device location, which recentres the map and is then
 * passed to the host activity with every shortcut tap. Card taps open activities that carry the
 * lists loaded at the last refresh.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ca.solredor.creaservice.core.Database.ListingDatabaseUtils;
import ca.solredor.creaservice.core.Database.RealtorDatabaseUtil;
import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Photo;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.BrowseRealtorsActivity;
import ca.solredor.realtor.activities.ListedPropertiesActivity;
import ca.solredor.realtor.activities.NavigationActivity;
import ca.solredor.realtor.activities.PropertyTourActivity;
import ca.solredor.realtor.activities.SavedSearchActivity;
import ca.solredor.realtor.adapters.MyStuffAdapter;
import ca.solredor.realtor.adapters.MyStuffAdapter.OnMyStuffClickListener;
import ca.solredor.realtor.model.MyStuff;
import ca.solredor.realtor.model.MyStuff.MY_STUFF_TYPE;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.DividerItemDecoration;
import ca.solredor.realtor.views.TooltipView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lanneto.joomo.location.LocationListener;
import com.lanneto.joomo.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the map-ready and location callbacks so it can register itself with the map fragment
 * and with LocationManager.
 */
public class HomeFragment extends Fragment implements OnMapReadyCallback,
        LocationListener {

    private static String TAG = HomeFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls so a later call can reuse it when inflation fails.
     */
    private View rootView;

    /**
     * The same list instance is handed to the adapter, so refreshes must clear and refill it
     * rather than replace it. It is created again each time initView runs.
     */
    private List<MyStuff> myStuff;

    /**
     * These five lists are loaded by the get* methods on each refresh and are what card taps send
     * on. They are null until the first refresh.
     */
    private List<Individual> realtors;
    private List<Listing> propertyTourListings;
    private List<Listing> favoriteListings;
    private List<Listing> recentlyViewedListings;
    private List<Search> savedSearches;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Width in pixels measured at the first layout pass; it drives the card size.
     */
    int reclyclerViewWidth = 0;
    /**
     * Overlay kept above the map that turns a touch into an "all listings" request; it is also the
     * tooltip's anchor.
     */
    private RelativeLayout mCoverLayer;

    private LinearLayout searchLayout;
    private OnSearchLinksListener mOnSearchLinksListener;
    private OnTooltipStatusChangeListener mOnTooltipStatusChangeListener;
    private TooltipView mTooltip;
    /**
     * Last location fix; null until the first onLocationChanged, and passed on as is to the search
     * listener.
     */
    private Location mLocation;
    /**
     * Null until onMapReady, so the layout callbacks check it before use.
     */
    private GoogleMap map;
    /**
     * Screen coordinates of the search layout; index 1, the y value, becomes the top map padding
     * on tablet landscape. It stays {0, 0} until that layout listener runs.
     */
    private int[] position = new int[2];

    /**
     * One touch gesture delivers several MotionEvents; this flag lets only the first start a
     * search, until onResume resets it.
     */
    private boolean coverLayerTouched = false;

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface OnSearchLinksListener {
        /**
         * fromCoverLayer is true for a touch on the map cover and false for the shortcut; location
         * may be null if no fix has arrived yet.
         */
        public void onAllListingsClicked(Location location, boolean fromCoverLayer);

        public void onNewListingsClicked(Location location);

        public void onOpenHousesListingsClicked(Location location);
    }

    /**
     * Told when the home tooltip appears and when it goes away.
     */
    public interface OnTooltipStatusChangeListener {
        public void onTooltipShown();

        public void onTooltipHide();
    }

    /**
     * Points at the map with the home tooltip, over the whole screen. Tapping it or hideToolTip
     * puts it away for good.
     */
    public void showHomeTooltip() {
        // Nothing is done while a tooltip is already up, when detached, or before initView has
        // found the cover layer.
        if (mTooltip != null || getActivity() == null || mCoverLayer == null) {
            return;
        }
        // Added to the activity's content root, not to this fragment's view, so it can cover the
        // whole screen.
        ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
        mTooltip = new TooltipView(getActivity());
        mTooltip.setVisibility(View.INVISIBLE);
        mTooltip.setTooltipMessage(R.string.tooltip_home, null);
        mTooltip.setTooltipListener(new TooltipView.TooltipListener() {
            @Override
            public void onTooltipDismiss() {
                hideToolTip();
            }
        });
        content.addView(mTooltip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Placed after layout, when the map has its size and position.
        mTooltip.post(new Runnable() {
            @Override
            public void run() {
                // hideToolTip may run before this posted step, leaving mTooltip null.
                if (mTooltip != null) {
                    mTooltip.showTooltip(mCoverLayer, TooltipView.TOOLTIP_ARROW.TOP_LEFT);
                    mTooltip.setVisibility(View.VISIBLE);
                }
            }
        });
        // The listener hears of it at once, before the posted step makes the tooltip visible.
        if (mOnTooltipStatusChangeListener != null) {
            mOnTooltipStatusChangeListener.onTooltipShown();
        }
    }

    /**
     * Hides the home tooltip, if one is up, and marks it as seen.
     */
    public void hideToolTip() {
        if (mTooltip == null) {
            return;
        }
        mTooltip.setVisibility(View.GONE);
        // Clearing the field lets showHomeTooltip build a new one and makes a pending posted step
        // do nothing.
        mTooltip = null;
        // Records that the home tooltip need not be shown again.
        CREAPreference.getInstance(getActivity()).setHomeTooltipNeeded(false);
        if (mOnTooltipStatusChangeListener != null) {
            mOnTooltipStatusChangeListener.onTooltipHide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        // rootView is kept by this instance, so a view built by an earlier onCreateView call can still be
        // attached to its old parent. It is detached first so it can be returned again; adding a
        // view that already has a parent throws.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws, the previous view is kept, and initView and initListeners
        // below wire it again. With no previous view, the error is passed on.
        try {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        } catch (InflateException e) {
                /* inflation failed, keep using the previous view */
            if (rootView == null)
                throw e;
        }
        // Runs on every onCreateView, so views, listeners and the myStuff list are set up afresh,
        // even on a reused view.
        initView(rootView);
        initListeners(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so changes made in other screens show on the cards.
        getMyStuffData();
        // Asked again each resume; the callbacks stop the request after the first fix, a timeout
        // or a failure.
        requestLocation();

        // Lets the cover layer start a search again after the user comes back.
        coverLayerTouched = false;

    }

    private void getMyStuffData() {
        // Clears and refills the list the adapter holds. The add order below sets the card order:
        // realtors, favourites, tours, saved searches, recently viewed.
        myStuff.clear();
        MyStuff myRealtors = getMyRealtor(getActivity());
        MyStuff favoriteMyStuff = getMyFavoriteProperties(getActivity());
        MyStuff propertyTourMyStuff = getPropertyTourProperties(getActivity());
        MyStuff savedSearches = getSavedSearches(getActivity());
        MyStuff recentlyViewedMyStuff = getRecentlyViewedProperties(getActivity());

        myStuff.add(myRealtors);
        myStuff.add(favoriteMyStuff);
        myStuff.add(propertyTourMyStuff);
        myStuff.add(savedSearches);
        myStuff.add(recentlyViewedMyStuff);

        // The adapter does not exist until the first layout pass, which calls this method itself
        // once the adapter is built.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Loads all saved realtors into the realtors field and takes photos from at most the first
     * four; entries with an empty Photo are skipped, so two missing photos among the first four
     * yield two URLs. The card count is the full list size.
     */
    private MyStuff getMyRealtor(Context c) {

        realtors = RealtorDatabaseUtil.getAllMyRealtors(c);
        List<String> realtorPhotos = new ArrayList<String>();

        for (int i = 0; i < realtors.size() && i < 4; i++) {
            if (!TextUtils.isEmpty(realtors.get(i).Photo))
                realtorPhotos.add(realtors.get(i).Photo);
        }

        // replaceFirst puts a line break at the first space so the label wraps; a label "A B C"
        // becomes "A", then "B C" on the next line.
        return new MyStuff(MY_STUFF_TYPE.REALTORS,
                CREAUtils.getStringByResourceID(getActivity(), "2024", R.string.home_my_stuff_my_realtors).replaceFirst(" ", "\n"),
                R.drawable.ic_my_stuff_realtor_empty_small, realtorPhotos, realtors.size(), true);
    }

    /**
     * Loads favourite listings and takes the first photo of each of the first four, as chosen by
     * getPhotoURL; a listing with no property, no photos or no usable path adds nothing.
     */
    private MyStuff getMyFavoriteProperties(Context c) {

        favoriteListings = ListingDatabaseUtils.getFavoriteListings(c);
        List<String> favoriteListingsPhotos = new ArrayList<String>();

        for (int i = 0; i < favoriteListings.size() && i < 4; i++) {
            // Logging only; it does not change which photos are collected.
            Log.d(TAG, Boolean.toString(favoriteListings.get(0).Property != null));
            if (favoriteListings.get(0).Property != null) {
                Log.d(TAG, Boolean.toString(favoriteListings.get(0).Property.Photo != null));
                if (favoriteListings.get(0).Property.Photo != null)
                    Log.d(TAG, Boolean.toString(!favoriteListings.get(0).Property.Photo.isEmpty()));
            }
            // The null check on getPhotoURL keeps null entries out of the photo list.
            if (favoriteListings.get(i).Property != null &&
                    favoriteListings.get(i).Property.Photo != null && !favoriteListings.get(i).Property.Photo.isEmpty() &&
                    getPhotoURL(favoriteListings.get(i).Property.Photo.get(0)) != null)
                favoriteListingsPhotos.add(getPhotoURL(favoriteListings.get(i).Property.Photo.get(0)));
        }

        return new MyStuff(MY_STUFF_TYPE.FAVOURITES,
                CREAUtils.getStringByResourceID(getActivity(), "2364", R.string.home_my_stuff_my_favorites).replaceFirst(" ", "\n"),
                R.drawable.ic_my_stuff_favourite_empty_small, favoriteListingsPhotos, favoriteListings.size(), false);
    }

    /**
     * Same scheme as the favourites card, for property-tour listings.
     */
    private MyStuff getPropertyTourProperties(Context c) {

        propertyTourListings = ListingDatabaseUtils.getPropertyTourListings(c);
        List<String> propertyTourPhotos = new ArrayList<String>();

        for (int i = 0; i < propertyTourListings.size() && i < 4; i++) {
            Log.d(TAG, Boolean.toString(propertyTourListings.get(0).Property != null));
            if (propertyTourListings.get(0).Property != null) {
                Log.d(TAG, Boolean.toString(propertyTourListings.get(0).Property.Photo != null));
                if (propertyTourListings.get(0).Property.Photo != null)
                    Log.d(TAG, Boolean.toString(!propertyTourListings.get(0).Property.Photo.isEmpty()));
            }
            if (propertyTourListings.get(i).Property != null &&
                    propertyTourListings.get(i).Property.Photo != null && !propertyTourListings.get(i).Property.Photo.isEmpty() &&
                    getPhotoURL(propertyTourListings.get(i).Property.Photo.get(0)) != null)
                propertyTourPhotos.add(getPhotoURL(propertyTourListings.get(i).Property.Photo.get(0)));
        }

        return new MyStuff(MY_STUFF_TYPE.TOUR,
                CREAUtils.getStringByResourceID(getActivity(), "1539", R.string.home_my_stuff_property_tours).replaceFirst(" ", "\n"),
                R.drawable.ic_my_stuff_property_tour_empty_small, propertyTourPhotos, propertyTourListings.size(), false);
    }

    /**
     * Saved searches get no thumbnails; a null photo list is passed and the card shows only the
     * count.
     */
    private MyStuff getSavedSearches(Context c) {

        savedSearches = SearchDatabaseUtil.getAllSavedSearches(c);

        return new MyStuff(MY_STUFF_TYPE.SAVED_SEARCH,
                CREAUtils.getStringByResourceID(getActivity(), "750", R.string.home_my_stuff_saved_searches).replaceFirst(" ", "\n"),
                R.drawable.ic_my_stuff_search_history_empty_small, null, savedSearches.size(), false);

    }

    /**
     * Same first-four, first-photo scheme as favourites, for recently viewed listings.
     */
    private MyStuff getRecentlyViewedProperties(Context c) {

        recentlyViewedListings = ListingDatabaseUtils.getRecentlyViewedListings(c);
        List<String> recentlyViewedListingsPhotos = new ArrayList<String>();

        for (int i = 0; i < recentlyViewedListings.size() && i < 4; i++) {
            if (recentlyViewedListings.get(i).Property != null &&
                    recentlyViewedListings.get(i).Property.Photo != null && !recentlyViewedListings.get(i).Property.Photo.isEmpty() &&
                    getPhotoURL(recentlyViewedListings.get(i).Property.Photo.get(0)) != null)
                recentlyViewedListingsPhotos.add(getPhotoURL(recentlyViewedListings.get(i).Property.Photo.get(0)));
        }

        return new MyStuff(MY_STUFF_TYPE.RECENTLY_VIEWED,
                CREAUtils.getStringByResourceID(getActivity(), "1302", R.string.home_my_stuff_recently_viewd).replaceFirst(" ", "\n"),
                R.drawable.ic_my_stuff_recently_viewed_empty_small, recentlyViewedListingsPhotos, recentlyViewedListings.size(), false);

    }

    /**
     * Picks the first non-empty path in the order low, medium, high resolution; with LowResPath
     * empty and MedResPath "m.jpg" the result is "m.jpg", and with all three empty it is null.
     * photo itself must not be null.
     */
    private String getPhotoURL(Photo photo) {
        return !TextUtils.isEmpty(photo.LowResPath) ? photo.LowResPath : !TextUtils.isEmpty(photo.MedResPath) ? photo.MedResPath : !TextUtils.isEmpty(photo.HighResPath) ? photo.HighResPath : null;
    }

    private void initView(View rootView) {

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.home_my_stuff_list);
        mCoverLayer = (RelativeLayout) rootView.findViewById(R.id.map_cover_layer);

        // Drawing the cover layer above the map sends touches to it and not to the map.
        mCoverLayer.bringToFront();
        mCoverLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOnSearchLinksListener != null && !coverLayerTouched) {
                    coverLayerTouched = true;
                    mOnSearchLinksListener.onAllListingsClicked(mLocation, true);
                }
                // Returning false leaves the event unconsumed, so it goes on to the view's normal
                // handling.
                return false;
            }
        });

        mRecyclerView.setHasFixedSize(true);
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true);

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A transparent divider spaces the cards without drawing a line.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.transparent), false, false));

        myStuff = new ArrayList<MyStuff>();

        // Card size depends on the measured width, so the adapter is built only after the first
        // global layout.
        ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removed at once so this runs a single time; setLayoutParams below triggers
                    // another layout, which would otherwise rebuild the adapter again and again.
                    CREAUtils.removeOnGlobalLayoutListener(mRecyclerView, this);
                    reclyclerViewWidth = mRecyclerView.getWidth();
                    Log.d(TAG, "reclyclerViewWidth = " + reclyclerViewWidth);

                    // Tablets fit five cards across and phones two and a half, leaving a part card
                    // visible.
                    float tempWidth = (CREAUtils.isTablet(getActivity())) ? 5 : 2.5f;

                    // For a 1080 px phone list and an 8 px divider: 1080 / 2.5 = 432, minus 16
                    // gives 416 wide, and (int)(416 * 1.08) = 449 high.
                    int cardWidth = (int) (reclyclerViewWidth / tempWidth);
                    cardWidth -= 2 * (getResources().getDimensionPixelSize(R.dimen.home_my_stuff_divider_horizontal));

                    final int cardHeight = (int) (cardWidth * 1.08);

                    Log.d(TAG, "cardWidth = " + cardWidth);
                    Log.d(TAG, "cardHeight = " + cardHeight);

                    ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
                    // The list height is the card height plus a divider above and below; in the
                    // example above, 449 + 16 = 465.
                    lp.height = cardHeight;
                    lp.height += getResources().getDimensionPixelSize(R.dimen.home_my_stuff_divider_horizontal) * 2;
                    mRecyclerView.setLayoutParams(lp);

                    // The adapter wraps the current myStuff list; getMyStuffData then fills it and
                    // notifies.
                    mAdapter = new MyStuffAdapter(getActivity(), myStuff, cardWidth, cardHeight, new MyStuffClickListener());
                    mRecyclerView.setAdapter(mAdapter);
                    getMyStuffData();
                }
            });
        }

        // The child fragment manager keeps the map fragment across view rebuilds, so an existing
        // one is reused instead of adding a second.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.home_map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.home_map, mapFragment).commit();
        }
        // onMapReady receives the map when it is ready.
        mapFragment.getMapAsync(this);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.realtor_search_layout);

        EditText searchBar = (EditText) rootView.findViewById(R.id.search_bar);

        searchBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a NavigationActivity host handles this tap; under any other host it does
                // nothing.
                if (getActivity() instanceof NavigationActivity)
                    ((NavigationActivity) getActivity()).onSearchBylistingIdClicked();
            }
        });

        /**
         * When PADDING must be applied to the map
         */
        if (CREAUtils.isTabletLandscape(getActivity())) {

            // On tablet landscape the search layout's y position on screen becomes the map's top
            // padding, so the camera centres on the area below it. The camera is moved again
            // because padding shifts the visible centre. If the map is not ready yet, onMapReady
            // applies the stored position instead.
            ViewTreeObserver svto = searchLayout.getViewTreeObserver();
            if (svto.isAlive()) {
                svto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        CREAUtils.removeOnGlobalLayoutListener(searchLayout, this);
                        searchLayout.getLocationOnScreen(position);
                        Log.d(TAG, "PADDING: " + position[1]);

                        if (map != null) {
                            map.setPadding(0, position[1], 0, 0);
                            // getFraction with base and pbase of 1 returns the resource value
                            // unscaled.
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                            getResources().getFraction(R.fraction.home_map_default_latitude, 1, 1),
                                            getResources().getFraction(R.fraction.home_map_default_longitude, 1, 1)),
                                    getResources().getFraction(R.fraction.home_map_default_zoom_level, 1, 1)));
                        }
                    }
                });
            }
        }
    }

    private void initListeners(View rootView) {

        // Each shortcut forwards the current mLocation, which may be null, to the host activity.
        FrameLayout allListingsLayout = (FrameLayout) rootView.findViewById(R.id.home_all_listings);
        FrameLayout openHousesListingsLayout = (FrameLayout) rootView.findViewById(R.id.home_open_houses_listings);
        FrameLayout newListingsLayout = (FrameLayout) rootView.findViewById(R.id.home_new_listings);

        allListingsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnSearchLinksListener != null) {
                    mOnSearchLinksListener.onAllListingsClicked(mLocation, false);
                }
            }
        });

        openHousesListingsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnSearchLinksListener != null) {
                    mOnSearchLinksListener.onOpenHousesListingsClicked(mLocation);
                }
            }
        });

        newListingsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnSearchLinksListener != null) {
                    mOnSearchLinksListener.onNewListingsClicked(mLocation);
                }
            }
        });
    }

    /**
     * Opens the screen for the tapped card, passing the lists loaded at the last refresh.
     */
    private class MyStuffClickListener implements OnMyStuffClickListener {

        @Override
        public void onMyStuffClick(MY_STUFF_TYPE type) {

            switch (type) {
                case REALTORS:
                    Intent realtorIntent = new Intent(getActivity(), BrowseRealtorsActivity.class);
                    // Sent without copying; the raw cast requires the list to be an ArrayList at
                    // runtime.
                    realtorIntent.putParcelableArrayListExtra("listing", (ArrayList) realtors);
                    realtorIntent.putExtra("my_stuff_mode", true);
                    startActivity(realtorIntent);
                    break;
                case FAVOURITES:
                    Intent favoriteIntent = new Intent(getActivity(), ListedPropertiesActivity.class);
                    favoriteIntent.putExtra("launch_type", 1);
                    // Above 100 favourites the list goes through the BigDataHelper singleton and
                    // only the "bigdata" flag travels in the intent; 100 or fewer are parcelled
                    // into the intent. For 150 favourites, the flag is set.
                    if (favoriteListings.size() > 100) {
                        favoriteIntent.putExtra("bigdata", true);
                        BigDataHelper.getInstance().setPropertyListing(new ArrayList<Listing>(favoriteListings));
                    } else
                        favoriteIntent.putParcelableArrayListExtra("listing", new ArrayList<Listing>(favoriteListings));
                    favoriteIntent.putExtra("my_stuff_mode", true);
                    favoriteIntent.putExtra("favourite_mode", true);
                    startActivity(favoriteIntent);
                    break;
                case TOUR:
                    Intent tourIntent = new Intent(getActivity(), PropertyTourActivity.class);
                    // "direct_directions" is set to false when a tour is opened from here.
                    tourIntent.putParcelableArrayListExtra("listing", new ArrayList<Listing>(propertyTourListings));
                    tourIntent.putExtra("direct_directions", false);
                    startActivity(tourIntent);
                    break;
                case SAVED_SEARCH:
                    Intent savedSearchesIntent = new Intent(getActivity(), SavedSearchActivity.class);
                    startActivity(savedSearchesIntent);
                    break;
                case RECENTLY_VIEWED:
                    Intent recentlyViewedIntent = new Intent(getActivity(), ListedPropertiesActivity.class);
                    recentlyViewedIntent.putExtra("launch_type", 1);
                    // Recently viewed listings always go in the intent, with no size threshold.
                    recentlyViewedIntent.putParcelableArrayListExtra("listing", new ArrayList<Listing>(recentlyViewedListings));
                    recentlyViewedIntent.putExtra("my_stuff_mode", true);
                    recentlyViewedIntent.putExtra("favourite_mode", false);
                    startActivity(recentlyViewedIntent);
                    break;
                default:
                    break;
            }

        }

    }

    /***************************** MAP RELATED ****************************/

    private void requestLocation() {

        // Skipped when detached. One of onLocationChanged, OnTimeout or OnGetLocationFailed should
        // follow, and each stops the request; the timeout is 15 seconds.
        if (getActivity() != null) {
            LocationManager locationManager = LocationManager.getInstance(getActivity());
            locationManager.setTimeoutInterval(15000L);
            locationManager.activate(1, this);
        }

    }

    private void stopLocationRequest() {
        // The same shared LocationManager instance used by requestLocation is deactivated.
        LocationManager locationManager = LocationManager.getInstance(getActivity());
        locationManager.deactivate();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        // Gestures are off so the map acts as a still preview; the cover layer handles taps.
        map.getUiSettings().setAllGesturesEnabled(false);
        // Shows the device-location dot while hiding the button that would recentre on it.
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        if (!CREAUtils.isTabletLandscape(getActivity())) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            getResources().getFraction(R.fraction.home_map_default_latitude, 1, 1),
                            getResources().getFraction(R.fraction.home_map_default_longitude, 1, 1)),
                    getResources().getFraction(R.fraction.home_map_default_zoom_level, 1, 1)));
        } else {
            // position may still be {0, 0} here if the search layout listener has not run; that
            // listener then applies the real padding.
            map.setPadding(0, position[1], 0, 0);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            getResources().getFraction(R.fraction.home_map_default_latitude, 1, 1),
                            getResources().getFraction(R.fraction.home_map_default_longitude, 1, 1)),
                    getResources().getFraction(R.fraction.home_map_default_zoom_level, 1, 1)));
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        Log.v(TAG, "LocationChanged: Lat " + location.getLatitude() + "Long: " + location.getLongitude());
        // When not added, the view and map work is skipped, but the request is still stopped
        // below.
        if (isAdded()) {
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

            if (CREAUtils.isTabletLandscape(getActivity())) {
                // A fresh local reading, which hides the field of the same name, so the padding
                // matches the current layout.
                int position[] = {0, 0};
                searchLayout.getLocationOnScreen(position);
                if (map != null)
                    map.setPadding(0, position[1], 0, 0);
            }

            if (map != null)
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, getResources().getInteger(R.integer.home_map_zoom)));
            // Stored for the search shortcuts and the cover layer.
            mLocation = location;
        }

        // Each request serves one fix; the next onResume starts another.
        stopLocationRequest();
    }

    @Override
    public void OnTimeout() {
        stopLocationRequest();
    }

    @Override
    public void OnGetLocationFailed(int resultCode) {
        stopLocationRequest();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // The search listener is required, while the tooltip listener below is optional.
            mOnSearchLinksListener = (OnSearchLinksListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNavigationListener");
        }
        if (activity instanceof OnTooltipStatusChangeListener) {
            mOnTooltipStatusChangeListener = (OnTooltipStatusChangeListener) activity;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late callbacks do not reach the detached activity, and the location request
        // is stopped.
        mOnSearchLinksListener = null;
        mOnTooltipStatusChangeListener = null;
        stopLocationRequest();
    }

}
