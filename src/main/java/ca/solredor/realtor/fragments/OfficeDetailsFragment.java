/*
 * Shows one office's name, address and logo (phone layouts only) above a list of that office's
 * listings that loads one page at a time. Loading starts through setUserVisibleHint, which
 * onViewCreated and the pager both call. The first-page request runs at most once per fragment and
 * only when the office has listings. Scrolling to the last item asks for the next page, and each
 * response appends to mCurrentListings and rebuilds the adapter. A single CancelableAPIRequest is
 * kept in mRequest: a new request cancels the old one, and losing visibility cancels one in
 * flight. Row clicks return through ListingClickListener, and realtor searches go to the host
 * activity.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Note;
import ca.solredor.creaservice.core.other.StorageState;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.ListedPropertiesActivity;
import ca.solredor.realtor.adapters.ListingAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.interfaces.RealtorsSearchInterface;
import ca.solredor.realtor.model.Address;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.DialogPropertyDetailsNotes;
import ca.solredor.realtor.utils.NoteChangeListener;

import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.CancelableAPIRequest;
import com.lanneto.joomo.parser.JsonParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment represents the details of one specific office.
 * This will be added to the OfficeDetailsPagerFragment
 */
public class OfficeDetailsFragment extends BaseFragment implements ListingAdapter.ListingClickListener {
    private static String TAG = OfficeDetailsFragment.class.getSimpleName();

    private ImageView mLogo;
    private TextView mName;
    private TextView mAddress;

    private ProgressBar loadingProgressBar;

    private ListingAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private Organization mOffice;
    /**
     * Set once any response has arrived, so later visibility changes do not send the first-page
     * request again.
     */
    private boolean mRequestDone;
    /**
     * Set whenever a request is issued and cleared in the response listener;
     * setUserVisibleHint(false) uses it to decide whether to cancel mRequest.
     */
    private boolean mIsRequestGoing;

    //Listeners
    private RealtorsSearchInterface mOnSearchRealtorsListener;

    private CancelableAPIRequest mRequest;

    /**
     * Grows with every page of results and is handed to ListedPropertiesActivity through
     * BigDataHelper when a listing is tapped.
     */
    private List<Listing> mCurrentListings = new ArrayList<>();
    /**
     * The most recently parsed response; its Paging decides whether scrolling to the bottom
     * fetches another page.
     */
    private ListingSearchResponse listingSearchResponse;
    private ListingSearchRequest listingSearchRequest;
    /**
     * Built once by requestListings and reused by requestListings_NextPage, which changes only the
     * page number.
     */
    private ListingSearchRequest.ListingSearchParameters listingSearchParameters;
    /**
     * The last fully visible row when a next page was requested; the response listener scrolls
     * back to it.
     */
    private int currentScrollPosition;

    private Consumer consumer;

    private int totalScrolledAmount = 0;
    private boolean needToReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Getting the office from the pager fragment
        this.mOffice = (Organization) getArguments().get("offices_results");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_office_details, container, false);

        // The toolbar belongs to the host activity and may be absent, so the sign-in button is
        // hidden only when it is found.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.realtor_toolbar);
        if (toolbar != null) {
            toolbar.findViewById(R.id.toolbar_signin_account_btn).setVisibility(View.GONE);
        }

        initView(view);
        initListeners(view);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view has just been created, so getView() returns it here. Forcing the visible path
        // lets each page the pager creates, including neighbours kept offscreen, start its
        // first-page request as soon as its view exists.
        if(getView() != null) {
            setUserVisibleHint(true);
        }
    }

    private void initView(View v) {
        // The header views are looked up only on phones; on tablets mName, mAddress and mLogo stay
        // null.
        if (!CREAUtils.isTablet(getActivity())) {
            mName = (TextView) v.findViewById(R.id.office_details_name);
            // For example, Name "Main St Office" with OrganizationType "Brokerage" gives "Main St
            // Office, Brokerage", and a non-empty Designation is added on a second line.
            String name = mOffice.OrganizationType == null ? mOffice.Name : mOffice.Name + ", " + mOffice.OrganizationType;
            name = mOffice.Designation == null || mOffice.Designation.isEmpty() ? name : name + "\n" + mOffice.Designation;
            mName.setText(name);

            mAddress = (TextView) v.findViewById(R.id.office_details_address);
            // Empty province and postal code parts are dropped together with their separators,
            // e.g. street "1 King St", city "Ottawa", no province and postal code "K1A" give "1
            // King St\nOttawa K1A".
            Address address = new Address(mOffice.Address.AddressText);
            mAddress.setText(address.street + "\n" +
                    address.city +
                    (TextUtils.isEmpty(address.province) ? "" : ", " + address.province) +
                    (TextUtils.isEmpty(address.postalCode) ? "" : " " + address.postalCode));

            mLogo = (ImageView) v.findViewById(R.id.office_details_logo);
            // Picasso loads the logo asynchronously, showing the fallback image while loading and
            // on failure; a null logo gets the same fallback image directly.
            if (mOffice.Logo != null) {
                Picasso.with(getActivity())
                        .load(mOffice.Logo)
                        .placeholder(R.drawable.ic_image_not_avaliable)
                        .error(R.drawable.ic_image_not_avaliable)
                        .into(mLogo);
            } else {
                mLogo.setImageResource(R.drawable.ic_image_not_avaliable);
            }
        }

        loadingProgressBar = (ProgressBar) v.findViewById(R.id.loading_progress_bar);
        // Cleared so a recreated view starts empty before responses append to the list again.
        mCurrentListings.clear();
        mRecyclerView = (RecyclerView) v.findViewById(R.id.properties_list);

        if (!CREAUtils.isTablet(getActivity())) {
            mLayoutManager = new LinearLayoutManager(getActivity());
        } else {
            // Tablets use a two-column grid. The lookup reads mAdapter on each call, so it follows
            // the adapter that each response swaps in.
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
            ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 0 spans the full row, view type 1 takes one column
                    switch (mAdapter.getItemViewType(position)) {
                        case 0:
                            return 2;
                        case 1:
                            return 1;
                        default:
                            return -1;
                    }
                }
            });
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts with a null listing list; the first response with results replaces this adapter.
        mAdapter = new ListingAdapter(getActivity(), null, true, mOffice, true, mShowRealtorsListener, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initListeners(View v) {
        // Replaces any scroll listener already set on the RecyclerView.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Adds each vertical scroll delta to a running total.
                totalScrolledAmount += dy;

                // The cast holds for both layouts because GridLayoutManager extends
                // LinearLayoutManager.
                int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // Fires only when the final adapter row is fully visible and the paging says more
                // pages exist, e.g. CurrentPage 1 of TotalPages 3 passes, while 3 of 3 does not.
                if (lastCompletelyVisibleItemPosition != RecyclerView.NO_POSITION &&
                        lastCompletelyVisibleItemPosition == (mRecyclerView.getAdapter().getItemCount() - 1 )
                        && listingSearchResponse != null
                        && listingSearchResponse.Paging != null
                        && listingSearchResponse.Paging.CurrentPage < listingSearchResponse.Paging.TotalPages) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    // This can run on several scroll events before the response arrives; each call
                    // cancels the pending request and asks for the same next page again, because
                    // CurrentPage changes only when a response is parsed.
                    requestListings_NextPage();
                }
            }
        });
    }

    private void requestListings() {

        // ListingSearchParameters is an inner class, so it needs an enclosing ListingSearchRequest
        // instance.
        listingSearchParameters = new ListingSearchRequest().new ListingSearchParameters();

        listingSearchParameters.setOrganizationId(mOffice.OrganizationID);
        // The first request always asks for page 1, sorted with "1" and order "A".
        listingSearchParameters.setCurrentPage(1);
        listingSearchParameters.setSortBy("1");
        listingSearchParameters.setSortOrder("A");
        listingSearchParameters.setRecordsPerPage(this.getResources().getInteger(R.integer.listing_search_records_per_page));
        // Both IDs are stored values plus one, e.g. a default language of 0 sends culture id "1".
        listingSearchParameters.setPropertyTypeGroupID(CREAPreference.getInstance(getContext()).getMode().getValue() + 1);
        listingSearchParameters.setCultureId(String.valueOf(CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1));

        listingSearchRequest = new ListingSearchRequest();
        listingSearchRequest.setListingSearchParameters(listingSearchParameters);

        // Only one request is tracked, so any earlier one is cancelled before it is replaced.
        if(mRequest != null) {
            mRequest.cancelRequest();
        }
        // Both error paths only hide the progress bar; the global handler returns false and leaves
        // the existing listings on screen.
        mRequest = listingSearchRequest.request(getActivity(),
                new ListingSearchResponseListener(), new APIResponseErrorListener() {
                    @Override
                    public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }, new APIResponseGlobalErrorListener() {
                    @Override
                    public boolean onGlobalError(String msg, int errorCode, String response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                });

        mIsRequestGoing = true;
    }

    private void requestListings_NextPage() {
        // Saved before the response replaces the adapter, so the list can be moved back to where
        // the user was reading.
        currentScrollPosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

        // The next page is one past the last parsed page, e.g. a response on page 2 leads to a
        // request for page 3. listingSearchParameters is already set because listingSearchResponse
        // only exists after requestListings has run.
        listingSearchParameters.setCurrentPage(listingSearchResponse.Paging.CurrentPage+1);
        listingSearchRequest = new ListingSearchRequest();
        listingSearchRequest.setListingSearchParameters(listingSearchParameters);

        if(mRequest != null) {
            mRequest.cancelRequest();
        }
        mRequest = listingSearchRequest.request(getActivity(),
                new ListingSearchResponseListener(), new APIResponseErrorListener() {
                    @Override
                    public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }, new APIResponseGlobalErrorListener() {
                    @Override
                    public boolean onGlobalError(String msg, int errorCode, String response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                });

        mIsRequestGoing = true;
    }

    /**
     * Passed to every ListingAdapter; it forwards this office's ID to the host activity when one
     * was attached.
     */
    public ListingAdapter.OnShowRealtorsListener mShowRealtorsListener = new ListingAdapter.OnShowRealtorsListener() {
        @Override
        public void onShowRealtorsClick() {
            if (mOnSearchRealtorsListener != null) {
                mOnSearchRealtorsListener.performRealtorsSearch(mOffice.OrganizationID);
            }
        }
    };

    @Override
    public void onFavoriteClicked(Listing listing, int position) {
        // Favorited here is the listing's state before the click, so true means a removal.
        if (listing.Favorited) {
            CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("Listing Removed from Favourites",
                    "navigation", "click", "listing removed from favourites");
            CREAListingAnalytics.getInstance(getActivity()).reportAnalytics(listing,"favorite");
        } else {
            CREAAnalytics.getInstance(CreaApplication.getAppContext()).event("Listing added to Favourites",
                    "navigation", "click", "listing added to favourites");
        }

        // A removal is forced to NotFull so it always reaches StoreFavoriteListing; an addition
        // uses the consumer's current storage state.
        StorageState favoritesState = listing.Favorited ? StorageState.NotFull : Consumer.getCurrent(getActivity()).getFavStorageState();
        // When storage is full for a guest or a consumer, adding shows a dialog and stores nothing;
        // removing always goes through.
        switch (favoritesState){
            case GuestFull:
            case ConsumerFull:
                CREAUtils.showFavFullDialog(getActivity(), favoritesState);
                break;
            case NotFull:
                Consumer.getCurrent(getActivity()).StoreFavoriteListing(getActivity(), listing, CREAUtils.getAppModeStr(getContext()));
                break;
        }
    }

    @Override
    public void onDirectionsClicked(Listing listing, int position) {

    }

    @Override
    public void onListingClicked(Listing listing, int position) {
        Intent intent = new Intent(getActivity(), ListedPropertiesActivity.class);
        // The listings go through the BigDataHelper singleton, not through the intent; only the
        // launch type and the tapped position travel as extras.
        intent.putExtra("launch_type", 1);
        if(mCurrentListings != null) {
            BigDataHelper.getInstance().setCurrentListings(mCurrentListings);
        }

        intent.putExtra("position", position);


        startActivity(intent);


    }

    @Override
    public void onNoteClicked(Note note, Listing listing, int position) {
        // The dialog gets a NoteChangeListener bound to the same listing, which handles note edits
        // made in it.
        DialogPropertyDetailsNotes dialogPropertyNotes = new DialogPropertyDetailsNotes(getContext(), listing);
        dialogPropertyNotes.setOnPropertyNoteChangeListener(new NoteChangeListener(getActivity(), listing));
        dialogPropertyNotes.show();
    }

    private class ListingSearchResponseListener implements APIResponseListener {
        @Override
        public void onResponse(String response) {
            mIsRequestGoing = false;
            mRequestDone = true;
            loadingProgressBar.setVisibility(View.GONE);
            // The saved row is restored only when it is greater than 0; it stays at 0 until a next
            // page has been requested.
            if(currentScrollPosition >0)
                mRecyclerView.scrollToPosition(currentScrollPosition);

            JsonParser parser = new JsonParser(ListingSearchResponse.class, CREAUtils.getDateFormat(getActivity()));
            // The parsed response replaces listingSearchResponse even when it has no results, so
            // the paging checks always use the newest page numbers.
            listingSearchResponse = (ListingSearchResponse) parser.parse(response);
            Logger.json(response);

            // An empty or null result list leaves both the listings and the adapter as they were.
            if(listingSearchResponse.Results!=null && listingSearchResponse.Results.size()>0) {
                mCurrentListings.addAll(listingSearchResponse.Results);
                // A new adapter is built over the whole accumulated list instead of notifying the
                // old one, which resets the list's scroll state.
                mAdapter = new ListingAdapter(getActivity(), mCurrentListings, true, mOffice, false, mShowRealtorsListener, OfficeDetailsFragment.this);
                mRecyclerView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement RealtorsSearchInterface, or attaching fails with a
            // message naming the activity.
            mOnSearchRealtorsListener = (RealtorsSearchInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RealtorSearchInterface");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // Offices whose HasListings is false never request listings; the view check keeps the
            // pager from starting a request before onCreateView has run.
            if(getView() != null && mOffice.HasListings && !mRequestDone){
                requestListings();
            }
        } else {
            if (mIsRequestGoing) {
                // Only a request still in flight is cancelled; mRequest is non-null whenever
                // mIsRequestGoing is true.
                mRequest.cancelRequest();
            }
        }
    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof SyncModel.SyncEvent) {

            SyncModel.SyncEvent syncEvent = (SyncModel.SyncEvent) event;

            // On a sync code of -1 a toast shows the text of the stored resource with ID "4173",
            // if it exists; on 0 the consumer is saved when one is set.
            if (event.getCode() == -1) {
                Resource resources = ResourceDatabaseUtils.getResourceById(getContext(), "4173");
                if (resources != null) {
                    Toast.makeText(getContext(), resources.Value, Toast.LENGTH_SHORT).show();
                }
            } else if(event.getCode() == 0){
                if(consumer!=null)
                    consumer.save(getContext());
            }
        }
    }
}
