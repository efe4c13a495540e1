/*
 * Shows a property tour as a list of listings and drives the panel that configures and starts the
 * tour. The listings are supplied once through setListings, sorted in onViewCreated, and shown in
 * a RecyclerView whose adapter is wrapped for drag and swipe. A header shows the property count,
 * and a start-now layer lets the user choose a start point (current location or typed address with
 * autocomplete) and a travel mode page. Arguments pick one of three layouts: the normal list,
 * direct directions, or map mode. The host activity must implement PropertyTourListener; onAttach
 * casts it, and the fragment calls it to configure, start, cancel or search, and to report changes
 * to the tour list.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.adapters.PreferencePropertyTourAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.interfaces.PropertyTourListener;
import ca.solredor.realtor.model.PropertyTourDefault;
import ca.solredor.realtor.utils.AnimUtils;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.DialogKeepNotes;
import ca.solredor.realtor.utils.DialogPropertyDetailsNotes;
import ca.solredor.realtor.utils.NoteChangeListener;
import ca.solredor.realtor.utils.comparators.ListingTombstoneComparator;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lanneto.joomo.location.LocationManager;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.MethodNotSupportedException;

/**
 * Arguments must be set before the view is created, because onViewCreated and setDefaults read the
 * direct_directions, direct_directions_open and map_access flags and the keys below straight from
 * getArguments().
 */
public class PropertyTourListFragment extends BaseFragment {

    /**
     * Argument key read in setDefaults; when absent it counts as true, so the tour starts from the
     * current location whenever a location fix is available.
     */
    public static final String USE_MY_LOCATION = "use_my_location";
    /**
     * Argument key for the text put into the start address field when the current location is not
     * used; when absent the field is set to an empty string.
     */
    public static final String STARTING_ADDRESS_NAME = "starting_address_name";
    /**
     * Argument key holding a serialized PropertyTourDefault.TRAVEL_MODE that setDefaults uses to
     * choose the initial travel mode page.
     */
    public static final String TRANSPORTATION_MODE = "transportation_mode";
    private static final String TAG = "PropertyTourListFragment";
    /**
     * Starts as an empty list so that setListings can replace it once; onResume may later swap it
     * for the consumer's saved tour list.
     */
    private List<Listing> propertyTourListings = new ArrayList<>();
    private RecyclerView mListingRecyclerView;
    private PropertyTourListener mListener;
    /**
     * The adapter the RecyclerView actually uses: the listing adapter wrapped by the drag manager,
     * then by the swipe manager.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;
    private RecyclerView.LayoutManager mLayoutManager;
    private ListingAdapter mListingsAdapter;
    /**
     * Set from the direct_directions argument; in this mode the list and count stay hidden until
     * setDirectionsMode shows them.
     */
    private boolean isDirectDirectionsMode = false;
    private TextView propertyTourCount, propertyTourHeaderLeft;
    private LinearLayout addressLayout, settingsLayout, settingsSublayout, directionsHeader;
    /**
     * True when the first listing is in the consumer's tour; it selects the button label and
     * whether a tap on addTour removes or adds that listing.
     */
    private boolean mIsTour;
    private Consumer consumer;

    private Button
            getDirections,
            addTour;

    /**
     * Set from the map_access argument; in map mode the list stays hidden behind the directions
     * header until the tour is started or directions mode is entered.
     */
    private boolean isMapMode;

    private ImageView propertyTourExitRouting;

    private RelativeLayout
            startNowLayout,
            propertyTourHeader;

    private Button
            startTour,
            goTour;
    private SwitchCompat useMyLocation;
    private EditText startAddress;

    private RadioGroup transportationMode;
    private View overlay;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    private View contentView;
    private View emptyView;
    private Button searchRealtorButton;
    private View addressAutocomplete;
    private AutoCompleteResultsFragment autoCompleteResultsFragment;
    private boolean openOptionsByDefault = false;

    private boolean mRecyclerAttached;
    /**
     * Set when a listing opens the details screen; the next onResume reloads the tour from the
     * consumer and then clears it.
     */
    private boolean mGoneToDetails;
    /**
     * Kept so that onResume can remove the previous watcher before adding a new one, so only one
     * watcher is registered no matter how often the fragment resumes.
     */
    private TextWatcher mAddressWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, so propertyTourListings and the mode
        // flags persist while onViewCreated rebuilds the views and adapters.
        setRetainInstance(true);
    }

    /**
     * Stores the list reference as given, without copying it, and onViewCreated later sorts that
     * same list in place. Replacing the list is allowed only while the current one is empty; once
     * a non-empty list is held, any further call throws.
     */
    public void setListings(List<Listing> listings) throws MethodNotSupportedException {
        if (propertyTourListings != null && !propertyTourListings.isEmpty()) {
            throw new MethodNotSupportedException("Can't change the listing of property tour");
        }
        propertyTourListings = listings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_property_tour_list, container, false);
    }

    /**
     * Sends the note as plain text with a fixed subject through an ACTION_SEND intent, started
     * with request code 23456.
     */
    private void shareNote(String note) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "REALTOR.ca Notes");
        share.putExtra(Intent.EXTRA_TEXT, note);
        share.setType("text/plain");
        startActivityForResult(share, 23456);
    }

    /**
     * Travel mode pager; startTour maps its current page to a mode, with index 0 meaning driving
     * and any other index meaning walking.
     */
    ViewPager vp;
    SlidingTabLayout prefTourTabs;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These three flags must be read before anything else in this method, because the
        // visibility decisions below depend on them.
        isDirectDirectionsMode = getArguments().getBoolean("direct_directions");
        openOptionsByDefault = getArguments().getBoolean("direct_directions_open");
        isMapMode = getArguments().getBoolean("map_access");
        mListingRecyclerView = (RecyclerView) view.findViewById(R.id.property_tour_recyclerview);

        propertyTourCount = (TextView) getView().findViewById(R.id.property_count);

        if (isDirectDirectionsMode) {
            // The listing recyclerview of this fragment is not needed in direct directions mode
            propertyTourCount.setVisibility(View.GONE);
            mListingRecyclerView.setVisibility(View.GONE);
        }

        // A tablet in portrait gets a two-column grid; every other configuration gets a
        // single-column list.
        if (CREAUtils.isTabletPortrait(getActivity())) {
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
        }

        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while a swipe or drag animation is still running.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z3_9patch));

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // Sorting in place before building the adapter keeps the adapter's positions and
        // propertyTourListings in the same order, which onListingClicked relies on when it passes
        // a position along with the list.
        Collections.sort(propertyTourListings, new ListingTombstoneComparator());
        mListingsAdapter = new ListingAdapter(getActivity(), propertyTourListings, ListingAdapter.LISTING_MODE.TOUR_DEFAULT, new ListingAdapter.ListingClickListener() {
            @Override
            public void onFavoriteClicked(final Listing listing, int position) {
                // If the listing is already a favourite and has a note, a non-cancelable dialog
                // offers to delete the favourite and note, or to share the note and then delete
                // both. The dialog does not block, so the analytics and store steps below run
                // straight away.
                final Consumer consumer = Consumer.getCurrent(getContext());

                final Note note = consumer.getNoteForListingId(listing.Id);
                consumer.getFavouriteForId(listing.Id);

                if (consumer.isListingInFavourites(listing.Id) && note != null) {
                    // There is a note for this listing
                    DialogKeepNotes dialog = new DialogKeepNotes(getContext(), "keep_notes_delete_mode", new DialogKeepNotes.KeepNoteListener() {

                        @Override
                        public void onDialogCancelled() {

                        }

                        @Override
                        public void onDialogDeleted() {
                            consumer.deleteFavouriteAndNote(getContext(), listing.Id);
                        }

                        @Override
                        public void onDialogExported() {
                            shareNote(note.note);
                            consumer.deleteFavouriteAndNote(getContext(), listing.Id);
                        }
                    });

                    dialog.setCancelable(false);
                    dialog.show();
                }


                // Favorited is the state before the tap: true means this tap removes the
                // favourite, and only that path also reports listing analytics.
                if (listing.Favorited) {
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("Listing Removed from Favourites", "navigation", "click", "listing removed from favourites");
                    CREAListingAnalytics.getInstance(CreaApplication.getAppContext()).reportAnalytics(listing, "favorite");
                } else {
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("Listing added to Favourites", "navigation", "click", "listing added to favourites");
                }

                // Removal skips the capacity check by forcing NotFull, so a full store never
                // blocks un-favouriting. For example, with Favorited false and the store
                // GuestFull, the full dialog appears and nothing is stored.
                StorageState state = listing.Favorited ? StorageState.NotFull : Consumer.getCurrent(getActivity()).getFavStorageState();

                // When the guest or consumer favourites store is full, adding shows a dialog and
                // stores nothing; removing always goes through.
                switch (state) {
                    case GuestFull:
                    case ConsumerFull:
                        CREAUtils.showFavFullDialog(getActivity(), state);
                        break;
                    case NotFull:
                        Consumer.getCurrent(getActivity()).StoreFavoriteListing(getActivity(), listing, CREAUtils.getAppModeStr(getContext()));
                        break;
                }
            }

            @Override
            public void onListingClicked(Listing listing, int position) {
                Intent intent = new Intent(getActivity(), PropertiesListActivity.class);
                // The whole tour list goes through BigDataHelper rather than the intent, and the
                // clicked position indexes into that list, so the details screen sees listings in
                // this sorted order.
                BigDataHelper.getInstance().setCurrentListings(propertyTourListings);
                intent.putExtra("position", position);
                startActivity(intent);

                // Makes onResume check whether the tour changed while the details screen was open.
                mGoneToDetails = true;
            }

            @Override
            public void onDirectionsClicked(Listing listing, int position) {
                // While the fragment is detached, mListener is null and the tap is dropped.
                if (mListener != null) {
                    mListener.startDirections(position);
                }
            }

            @Override
            public void onNoteClicked(Note note, Listing listing, int position) {
                DialogPropertyDetailsNotes notesDialog = new DialogPropertyDetailsNotes(getContext(), listing);
                // NoteChangeListener receives the edits made in the notes dialog for this listing.
                notesDialog.setOnPropertyNoteChangeListener(new NoteChangeListener(getActivity(), listing));
                notesDialog.show();
            }
        });
        mListingsAdapter.setEventListener(new ListingAdapter.EventListener() {
            @Override
            public void OnListingRemoved() {
                // After a removal, the count and empty state are refreshed and the host gets the
                // updated list so it stays in step with the adapter.
                updatePropertyCount();
                checkIfEmpty();
                mListener.updatePropertyList(propertyTourListings);
                CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("My route", "navigation", "click", "Listing removed from My Route Planner");
            }

            @Override
            public void onItemMoved(int oldPos, int newPos) {

            }

        });
        // The drag wrapper sits inside the swipe wrapper. The outer swipe-wrapped adapter goes to
        // the RecyclerView, and onDestroyView releases the whole chain with
        // WrapperAdapterUtils.releaseAll.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mListingsAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping

        // Only range removals are observed, which covers swipe-to-remove. A full refresh through
        // notifyDataSetChanged does not reach this method, so onResume updates the count itself.
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);

                checkIfEmpty();
                updatePropertyCount();
            }
        };
        mWrappedAdapter.registerAdapterDataObserver(mAdapterDataObserver);

        mListingRecyclerView.setLayoutManager(mLayoutManager);
        mListingRecyclerView.setAdapter(mWrappedAdapter);
        // animator is disabled while swipe-dismiss / drag-n-drop is enabled
        mListingRecyclerView.setItemAnimator(null);

        // Before Lollipop there is no view elevation, so the card shadow is drawn by an item
        // decoration instead.
        if (!supportsViewElevation()) {
            mListingRecyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z1_9patch)));
        }

        mListingRecyclerView.addItemDecoration(new SimpleListDividerDecorator(getResources().getDrawable(R.drawable.line_divider), true));

        // NOTE:
        // The initialization order is very important! This order determines the priority of touch event handling.
        //
        // priority: TouchActionGuard > Swipe > DragAndDrop
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mListingRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mListingRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mListingRecyclerView);

        propertyTourHeaderLeft = (TextView) getView().findViewById(R.id.property_tour_header_left);


        // On a tablet in landscape the left header shows the count in grey, so the separate count
        // view is hidden.
        if (CREAUtils.isTabletLandscape(getActivity())) {
            propertyTourHeaderLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.greyTextColor));
            propertyTourCount.setVisibility(View.GONE);
        }

        // This call must come after propertyTourHeaderLeft is looked up, because
        // updatePropertyCount writes to both count views.
        updatePropertyCount();

        overlay = getView().findViewById(R.id.property_tour_start_now_overlay);
        settingsSublayout = (LinearLayout) getView().findViewById(R.id.property_tour_start_now_sublayout);
        settingsLayout = (LinearLayout) getView().findViewById(R.id.property_tour_start_now_settings);
        addressLayout = (LinearLayout) getView().findViewById(R.id.preference_address_field_layout);
        startNowLayout = (RelativeLayout) getView().findViewById(R.id.property_tour_start_now_layout);

        propertyTourHeader = (RelativeLayout) getView().findViewById(R.id.property_tour_header);
        directionsHeader = (LinearLayout) getView().findViewById(R.id.property_tour_directions_header);
        propertyTourExitRouting = (ImageView) getView().findViewById(R.id.property_tour_exit_routing);
        // The exit-routing button appears only on a tablet in landscape; tapping it force-closes
        // the tour settings.
        propertyTourExitRouting.setVisibility(CREAUtils.isTabletLandscape(getActivity()) ? View.VISIBLE : View.GONE);
        startTour = (Button) getView().findViewById(R.id.property_tour_start_tour_button);
        goTour = (Button) getView().findViewById(R.id.property_tour_go);
        useMyLocation = (SwitchCompat) getView().findViewById(R.id.preference_property_tour_my_location);
        startAddress = (EditText) getView().findViewById(R.id.preference_property_tour_address);
        addressAutocomplete = getView().findViewById(R.id.address_autocomplete);
        transportationMode = (RadioGroup) getView().findViewById(R.id.property_tour_transportation_mode);
        getDirections = (Button) getView().findViewById(R.id.property_tour_directions_button);
        addTour = (Button) getView().findViewById(R.id.property_tour_add_button);

        contentView = view.findViewById(R.id.browse_listings_contentview);
        emptyView = view.findViewById(R.id.browse_listings_emptyview);
        searchRealtorButton = (Button) view.findViewById(R.id.empty_search_button);
        // The empty-state search button stays hidden even though initListeners gives it a click
        // handler.
        searchRealtorButton.setVisibility(View.GONE);

        vp = (ViewPager) getView().findViewById(R.id.null_pager);
        // Page fragments belong to the child fragment manager, so they are tied to this fragment's
        // lifecycle.
        vp.setAdapter(new PreferencePropertyTourAdapter(
                getActivity(), getChildFragmentManager()));

        prefTourTabs = (SlidingTabLayout) getView().findViewById(R.id.pref_tour_tab);
        prefTourTabs.setDistributeEvenly(true);
        prefTourTabs.setViewPager(vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page positions are compared with the TRAVEL_MODE integer values, so the page
                // order must match those values for the right analytics event to fire.
                if (position == PropertyTourDefault.TRAVEL_MODE.DRIVING.getTravelModeInt()) {
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("My route", "navigation", "click", "My Route Planner - Driving clicked");
                } else if (position == PropertyTourDefault.TRAVEL_MODE.WALKING.getTravelModeInt()) {
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("My route", "navigation", "click", "My Route Planner - Walking clicked");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Some branches of setDefaults read propertyTourListings.get(0), so it runs only when
        // there is at least one listing.
        if (propertyTourListings.size() > 0) {
            setDefaults();
        }

        // Listeners are attached after setDefaults, so the setChecked calls in setDefaults do not
        // fire the switch listener during the first setup.
        initListeners();

        checkIfEmpty();

        // With two or more listings the transit option is hidden; the start-tour handler
        // re-applies this rule every time it is tapped.
        if (propertyTourListings.size() > 1) {
            getView().findViewById(R.id.property_tour_transportation_mode_transit).setVisibility(View.GONE);
        }
    }


    /**
     * Chooses the start location UI and travel mode from the arguments and the device location, in
     * three cases: direct directions with a fix, USE_MY_LOCATION (default true) with a fix, and
     * otherwise a typed address. For example, with no cached fix and a request that also returns
     * null, the switch is turned off and the address field is shown, filled from
     * STARTING_ADDRESS_NAME or left empty.
     */
    public void setDefaults() {
        Location lastLocation = LocationManager.getInstance(CreaApplication.getAppContext()).getLastLocation();
        // If no location is cached, a fresh request is made; if that also returns null, the
        // typed-address branch is used.
        if (lastLocation == null) {
            lastLocation = LocationManager.getInstance(CreaApplication.getAppContext()).requestLastLocation();
        }
        if (isDirectDirectionsMode && lastLocation != null) {
            propertyTourCount.setVisibility(View.GONE);
            mListingRecyclerView.setVisibility(View.GONE);
            // Direct directions always start from the current location
            useMyLocation.setChecked(true);

            addressLayout.setVisibility(View.GONE);
            directionsHeader.setVisibility(View.VISIBLE);

            // Only the first listing decides the label and mIsTour, and addTour later adds or
            // removes that same listing.
            if (Consumer.getCurrent(getActivity()).isPropertyInTourListings(propertyTourListings.get(0))) {
                // Inserts line breaks into the label: "from " becomes "from" followed by a
                // newline, and " la" becomes a newline followed by "la".
                addTour.setText(CREAUtils.getStringByResourceID(getActivity(), "1541").replace("from ", "from\n").replace(" la", "\nla"));
                mIsTour = true;
            } else {
                // Same line splitting as above, except the first break goes after "To ".
                addTour.setText(CREAUtils.getStringByResourceID(getActivity(), "2002").replace("To ", "To\n").replace(" la", "\nla"));
                mIsTour = false;
            }
        }
        else if (getArguments().getBoolean(USE_MY_LOCATION, true) && lastLocation != null) {
            // setChecked fires the switch listener only when this public method is called after
            // initListeners, and the listener then animates the address field.
            useMyLocation.setChecked(true);
            addressLayout.setVisibility(View.GONE);
            if(isMapMode) {
                if (Consumer.getCurrent(getActivity()).isPropertyInTourListings(propertyTourListings.get(0))) {
                    addTour.setText(CREAUtils.getStringByResourceID(getActivity(), "1541").replace("from ", "from\n").replace(" la", "\nla"));
                    mIsTour = true;
                } else {
                    addTour.setText(CREAUtils.getStringByResourceID(getActivity(), "2002").replace("To ", "To\n").replace(" la", "\nla"));
                    mIsTour = false;
                }
                propertyTourCount.setVisibility(View.GONE);
                mListingRecyclerView.setVisibility(View.GONE);
            }else
            {
                directionsHeader.setVisibility(View.GONE);
            }
        } else {
            useMyLocation.setChecked(false);
            addressLayout.setVisibility(View.VISIBLE);
            startAddress.setText(getArguments().getString(STARTING_ADDRESS_NAME, ""));
        }

        // A switch on a null enum throws NullPointerException, so TRANSPORTATION_MODE must be
        // present in the arguments. TRANSIT leaves the pager on its current page, and DRIVING,
        // WALKING or any other value selects the matching page, with driving as the fallback.
        switch ((PropertyTourDefault.TRAVEL_MODE) getArguments().getSerializable(TRANSPORTATION_MODE)) {
            case DRIVING:
                vp.setCurrentItem(PropertyTourDefault.TRAVEL_MODE.DRIVING.getTravelModeInt());
                break;
            case WALKING:
                vp.setCurrentItem(PropertyTourDefault.TRAVEL_MODE.WALKING.getTravelModeInt());
                break;
            case TRANSIT:
                break;
            default:
                vp.setCurrentItem(PropertyTourDefault.TRAVEL_MODE.DRIVING.getTravelModeInt());
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The watcher is rebuilt on every resume, and removing the old one first stops edits from
        // triggering duplicate searches.
        startAddress.removeTextChangedListener(mAddressWatcher);
        mAddressWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs the autocomplete search and clears any address error. Text set
                // in code, as in setStartAddress, fires this watcher too.
                startAutoSearch(s.toString());
                startAddress.setError(null);
            }

        };
        startAddress.addTextChangedListener(mAddressWatcher);

        if (mGoneToDetails) {
            List<Listing> savedListings = Consumer.getCurrent(getContext()).getPropertyTourListings();

            // Only a change in size counts as a change in the tour; a list of the same length with
            // different contents is left as it is. For example, if the tour had 3 listings and one
            // was removed in details, the saved list has 2, so the adapter, the count and the host
            // are all updated.
            if (savedListings.size() != propertyTourListings.size()) {
                // Something has changed in the property tour

                // Updating this fragment and return to normal

                propertyTourListings = savedListings;


                mListingsAdapter.setListings(propertyTourListings);
                mListingsAdapter.notifyDataSetChanged();
                updatePropertyCount();
                mListener.updatePropertyList(propertyTourListings);
            }

            mGoneToDetails = false;
        }
    }

    /**
     * Builds the count text as follows: 0 gives resource 1871 alone, 1 gives "1 " plus resource
     * 642, and n gives n, a space and resource 643. For example, 4 listings give "4 " followed by
     * resource 643. The same text goes to both count views.
     */
    private void updatePropertyCount() {
        // Update the property count
        // Properties to Tour
        String countString;
        if (propertyTourListings.size() == 0) {
            countString = CREAUtils.getStringByResourceID(getActivity(), "1871");
        } else if (propertyTourListings.size() == 1) {
            countString = "1 " + CREAUtils.getStringByResourceID(getActivity(), "642");
        } else {
            countString = propertyTourListings.size() + " " + CREAUtils.getStringByResourceID(getActivity(), "643");
        }
        propertyTourCount.setText(countString);
        propertyTourHeaderLeft.setText(countString);
    }

    private void initListeners() {
        propertyTourExitRouting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true runs both closing steps instead of only the first one that applies.
                closeTourSettings(true);
            }
        });

        startTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (propertyTourListings != null && !propertyTourListings.isEmpty()) {
                    // Transit is offered only when the tour has exactly one listing.
                    if (propertyTourListings.size() > 1) {
                        getView().findViewById(R.id.property_tour_transportation_mode_transit).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.property_tour_transportation_mode_transit).setVisibility(View.VISIBLE);
                    }
                    configureTour();
                }
            }
        });

        goTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start address is required only when the current-location switch is off; if the
                // field is empty, the error is shown and the tour does not start.
                if (!useMyLocation.isChecked() && TextUtils.isEmpty(startAddress.getText())) {
                    setAddressError();
                } else {
                    // Hides the keyboard before the settings slide away.
                    Utils.hideKeyboad(getActivity(), startAddress);
                    startTour();

                    // In map mode the list has been hidden behind the directions header, so
                    // starting the tour reveals it.
                    if(isMapMode){
                        mListingRecyclerView.setVisibility(View.VISIBLE);
                    }

                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("My route", "navigation", "click", "Begin tour - My Route Planner");
                }
            }
        });

        useMyLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on with no location fix forces it back off and shows a
                // dialog. The inner setChecked(false) re-enters this listener, and the outer call
                // then reads the switch's real state rather than isChecked, so the address field
                // ends up shown in that case.
                Location lastLocation = LocationManager.getInstance(CreaApplication.getAppContext()).getLastLocation();
                if (lastLocation == null) {
                    lastLocation = LocationManager.getInstance(CreaApplication.getAppContext()).requestLastLocation();
                }

                if (isChecked && lastLocation == null) {
                    useMyLocation.setChecked(false);
                    CREAUtils.showDialog_CanNotStartTourFromCurrentLocation(getActivity());
                }

                showAddressField(useMyLocation.isChecked());
            }
        });

        startAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records analytics only when the finger lifts, and returns false so the EditText
                // still handles the touch normally.
                if(MotionEvent.ACTION_UP == event.getAction())
                {
                    CREAAnalytics.getInstance(getActivity()).screen("Change Directions Location");
                }

                return false;
            }
        });

        transportationMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // These branches only send an analytics screen event; the chosen mode itself is
                // read from the pager in startTour.
                if(isDirectDirectionsMode)
                {
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).screen("Driving Directions clicked (both icons)");
                }

                else {
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).screen("Property Tour: Driving or Walking Selected");
                }
            }
        });

        mListingRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        searchRealtorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // CLEAR_TOP together with NEW_TASK brings an existing HomeActivity to the front
                // and finishes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        getDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In map mode the directions header is hidden before the start-now panel slides
                // in.
                if(isMapMode) {
                    directionsHeader.setVisibility(View.GONE);
                }
                configureTour();
            }
        });

        addTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the first listing's tour membership and updates mIsTour and the label to
                // match, without re-reading the consumer's tour list.
                if (mIsTour) {
                    Consumer.getCurrent(getContext()).deletePropertyTourListing(getActivity(), propertyTourListings.get(0));
                    addTour.setText(CREAUtils.getStringByResourceID(getActivity(), "2002").replace("To ", "To\n").replace(" la", "\nla"));
                    mIsTour = false;
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("Property removed from Property Tour", "navigation", "click", "Listing removed from My Route Planner");
                } else {
                    Consumer.getCurrent(getContext()).addPropertyTourListing(getActivity(), propertyTourListings.get(0));
                    addTour.setText(CREAUtils.getStringByResourceID(getActivity(), "1541").replace("from ", "from\n").replace(" la", "\nla"));
                    mIsTour = true;
                    CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("Property added to Property Tour", "navigation", "click", "listing added to my route planner");
                }
            }
        });
    }

    /**
     * Returns early until both the empty view and the RecyclerView's adapter exist, since removal
     * callbacks can come before setup is complete. The count comes from the wrapped adapter, so
     * zero items show emptyView and hide contentView.
     */
    void checkIfEmpty() {
        if (emptyView == null || mListingRecyclerView.getAdapter() == null)
            return;
        boolean emptyViewVisible = mListingRecyclerView.getAdapter().getItemCount() == 0;
        emptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
        contentView.setVisibility(emptyViewVisible ? View.GONE : View.VISIBLE);
    }

    private void startSearch() {
        if (settingsLayout.getVisibility() == View.VISIBLE) {
            AnimUtils.collapseView(getActivity(), settingsLayout, new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Start search", Toast.LENGTH_SHORT).show();
                    if (mListener != null) {
                        mListener.startSearch(startAddress.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Creates the autocomplete fragment when none is added yet. Because a fragment commit runs
     * asynchronously, the first search is posted 50 ms later instead of being run at once. Terms
     * of one character or less never search; for example, typing "a" only creates the fragment,
     * and typing "ab" searches immediately if the fragment has been added by then.
     */
    private void startAutoSearch(final String searchTerm) {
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

    /**
     * Uses getFragmentManager, not the child manager, to put a new results fragment into the
     * address_autocomplete container, replacing whatever is already there.
     */
    private void startAutoCompleteFragment() {
        autoCompleteResultsFragment = new AutoCompleteResultsFragment();
        Bundle args = new Bundle();
        args.putBoolean("no_history", false);
        autoCompleteResultsFragment.setArguments(args);
        autoCompleteResultsFragment.setSearchMode(true);
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.replace(R.id.address_autocomplete, autoCompleteResultsFragment);
        tran.commit();
    }


    /**
     * Expands the settings layout again if an address search had collapsed it.
     */
    private void endSearch() {
        if (settingsLayout.getVisibility() == View.GONE) {
            AnimUtils.expandView(getActivity(), settingsLayout, null);
        }
    }

    /**
     * True hides the autocomplete results and collapses the address field; false shows them and
     * expands the field.
     */
    private void showAddressField(boolean useMyLocation) {
        if (useMyLocation) {
            addressAutocomplete.setVisibility(View.GONE);
            AnimUtils.collapseView(getActivity(), addressLayout, null);
        } else {
            addressAutocomplete.setVisibility(View.VISIBLE);
            AnimUtils.expandView(getActivity(), addressLayout, null);
        }
    }


    /**
     * Shows the start-now layer, fades in the overlay and slides the settings down. The host's
     * configureTour runs only after the slide animation ends, through the callback.
     */
    private void configureTour() {
        startNowLayout.setVisibility(View.VISIBLE);
        AnimUtils.fadeViewin(getActivity(), overlay, null);
        AnimUtils.slideViewDown(getActivity(), settingsSublayout, new Runnable() {
            @Override
            public void run() {
                mListener.configureTour();
            }
        });
    }

    /**
     * Reverses configureTour. After the fade-out it hides the layer, sets the location switch to
     * match whether any fix exists, and then tells the host. That setChecked call fires the switch
     * listener, which animates the address field to match.
     */
    public void cancelTour() {
        AnimUtils.slideViewUp(getActivity(), settingsSublayout);
        AnimUtils.fadeViewOut(getActivity(), overlay, new Runnable() {
            @Override
            public void run() {
                startNowLayout.setVisibility(View.GONE);


                Location lastLocation = LocationManager.getInstance(CreaApplication.getAppContext()).getLastLocation();
                if (lastLocation == null) {
                    lastLocation = LocationManager.getInstance(CreaApplication.getAppContext()).requestLastLocation();
                }

                if (lastLocation != null) {
                    useMyLocation.setChecked(true);
                } else {
                    useMyLocation.setChecked(false);
                }

                mListener.cancelTour();
            }
        });
    }

    /**
     * Once the fade-out finishes, the host gets whether to start from the current location and the
     * travel mode name derived from the pager page.
     */
    private void startTour() {
        AnimUtils.slideViewUp(getActivity(), settingsSublayout);
        AnimUtils.fadeViewOut(getActivity(), overlay, new Runnable() {
            @Override
            public void run() {
                startNowLayout.setVisibility(View.GONE);

                PropertyTourDefault.TRAVEL_MODE mode;

                if (vp.getCurrentItem() == 0) {
                    mode = PropertyTourDefault.TRAVEL_MODE.DRIVING;
                } else {
                    mode = PropertyTourDefault.TRAVEL_MODE.WALKING;
                }

                CREAAnalytics.getInstance(CreaApplication.getAppContext()).screen("Property Tour List");
                mListener.startTour(useMyLocation.isChecked(), mode.toString());
            }
        });
    }

    /**
     * Null text leaves the field as it is; either way the settings layout is expanded again. Once
     * onResume has registered the watcher, setting the text also starts an autocomplete search.
     */
    public void setStartAddress(String text) {
        if (text != null) {
            startAddress.setText(text);
        }
        endSearch();
    }

    /**
     * Switches the adapter to directions rows and hides the tour header. In direct directions mode
     * it also reveals the list and count that setDefaults hid.
     */
    public void setDirectionsMode() {
        mListingsAdapter.setMode(ListingAdapter.LISTING_MODE.TOUR_DIRECTIONS);
        mListingsAdapter.notifyDataSetChanged();
        propertyTourHeader.setVisibility(View.GONE);
        if(!isMapMode) {
            directionsHeader.setVisibility(View.GONE);
        }
        if(isDirectDirectionsMode) {
            propertyTourCount.setVisibility(View.VISIBLE);
            mListingRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the adapter to tour rows; in map mode the list is hidden again behind the directions
     * header.
     */
    public void setDefaultMode() {
        mListingsAdapter.setMode(ListingAdapter.LISTING_MODE.TOUR_DEFAULT);
        mListingsAdapter.notifyDataSetChanged();
        if(isMapMode) {
            directionsHeader.setVisibility(View.VISIBLE);
            mListingRecyclerView.setVisibility(View.GONE);
        }
        propertyTourHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        if (mRecyclerViewDragDropManager != null) {
            // Cancels any drag in progress so that no drag is left running while the fragment is
            // paused.
            mRecyclerViewDragDropManager.cancelDrag();
        }

        super.onPause();
    }

    /**
     * Because the instance is retained, the fragment outlives its views, so the managers, the
     * adapter chain and the layout manager are released and cleared here. Only the listings and
     * flags survive until the next onViewCreated.
     */
    @Override
    public void onDestroyView() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        if (mListingRecyclerView != null) {
            mListingRecyclerView.setItemAnimator(null);
            mListingRecyclerView.setAdapter(null);
            mListingRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mListingsAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement PropertyTourListener; otherwise attaching fails with a
            // ClassCastException.
            mListener = (PropertyTourListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that check mListener for null drop their calls after detach.
        mListener = null;
    }

    //===[Utilities for version checks]=====================================================

    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * With hard set to true, both steps are checked on their own: settings are expanded if
     * collapsed, and the tour is cancelled if the start-now layer is visible. With hard set to
     * false, only the first step that applies runs, in the same order as onBackPressed.
     */
    public void closeTourSettings(boolean hard) {
        if (hard) {
            if (settingsLayout.getVisibility() == View.GONE) {
                endSearch();
            }

            if (startNowLayout.getVisibility() == View.VISIBLE) {
                cancelTour();
            }
        } else {
            if (settingsLayout.getVisibility() == View.GONE) {
                endSearch();
            } else if (startNowLayout.getVisibility() == View.VISIBLE) {
                cancelTour();
            }
        }
    }

    /**
     * Returns true when back was consumed. For example, during an address search with settings
     * collapsed, the first back expands them; a second back with the start-now layer showing
     * cancels the tour; otherwise false lets the host handle back.
     */
    public boolean onBackPressed() {
        if (settingsLayout.getVisibility() == View.GONE) {
            endSearch();
            return true;
        } else if (startNowLayout.getVisibility() == View.VISIBLE) {
            cancelTour();

            return true;
        }
        return false;
    }

    //===[Mechanics for errors]=============================================================

    public void setAddressError() {
        // Uses resource 2349, with the string resource as fallback; the address watcher clears the
        // error on the next edit.
        startAddress.setError(CREAUtils.getStringByResourceID(getActivity(), "2349", R.string.property_tour_address_hint));
    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof SyncModel.SyncEvent) {
            SyncModel.SyncEvent syncEvent = (SyncModel.SyncEvent) event;
            if (event.getCode() == -1) {
                Resource resource = ResourceDatabaseUtils.getResourceById(getContext(), "4173");
                if (resource != null) {
                    Toast.makeText(getContext(), resource.Value, Toast.LENGTH_SHORT).show();
                }
            } else if (event.getCode() == 0) {
                if (consumer != null) {
                    consumer.save(getContext());
                }
            }
        }
    }
}
