/*
 * Shows a live list of search suggestions under a search box and turns a tapped suggestion into a
 * saved Search with coordinates and a zoom level. The host calls search for each change of the
 * typed text. After a short debounce, each search tries a listing-id lookup (only in listing mode
 * and only for a valid id), then a sub-area lookup, then a places autocomplete, each step falling
 * back to the next when it has no results. Every step that finds results clears and refills the
 * shared predictions list, which the adapter displays together with the saved search history. Taps
 * are saved to history when the host is a SearchListingsActivity and are handed to a target
 * fragment or to the listener taken from the host context in onAttach.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.model.SubArea;
import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.placesapi.Prediction;
import ca.solredor.creaservice.core.model.placesapi.Term;
import ca.solredor.creaservice.core.requests.MLSIdSearchRequest;
import ca.solredor.creaservice.core.requests.SubAreaSearchRequest;
import ca.solredor.creaservice.core.requests.placesapi.PlacesAutoCompleteRequest;
import ca.solredor.creaservice.core.requests.placesapi.PlacesDetailsRequest;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.creaservice.core.responses.SubAreaSearchResponse;
import ca.solredor.creaservice.core.responses.placesapi.PlacesAutoCompleteResponse;
import ca.solredor.creaservice.core.responses.placesapi.PlacesDetailsResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.activities.SearchListingsActivity;
import ca.solredor.realtor.adapters.PlacesPredictionAdapter;
import ca.solredor.realtor.interfaces.AutoPredictClickedListener;
import ca.solredor.realtor.interfaces.LisingClickListener;
import ca.solredor.realtor.interfaces.OnSearchLocationClickedListener;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.CancelableAPIRequest;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoCompleteResultsFragment extends Fragment{
    /**
     * Bundle argument key read as a boolean. It defaults to true when absent, and true means the
     * saved history is loaded into the list.
     */
    public static final String SHOW_HISTORY = "no_history";

    public static final boolean ADDRESS_ONLY_MODE = true; // For Places Autocomplete
    public static final boolean ADDRESS_AND_LISTING_MODE = false; // For Listings search
    /**
     * Debounce delay in milliseconds, passed to postDelayed. If keystrokes arrive 100 ms apart for
     * "a", "ab" and "abc", only the "abc" search runs, 300 ms after the last keystroke.
     */
    public static final long TIME_BETWEEN_REQUESTS = 300;
    private static String TAG = "AutoCompleteResultsFragment";
    /**
     * The default is listing mode, so ids that pass CREAUtils.isValidCreaLisitingId are looked up
     * as listings unless setSearchMode(ADDRESS_ONLY_MODE) is called.
     */
    private boolean searchMode = ADDRESS_AND_LISTING_MODE;
    private RecyclerView predictionRecyclerView;
    private RecyclerView.Adapter predictionsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private AutoPredictClickedListener autoPredictClickedListener;
    private LisingClickListener lisingClickListener;
    /**
     * The same list object is given to the adapter. Each search result clears and refills it and
     * then calls notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<Prediction> predictions = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the debounced runnables run on that thread.
     */
    private Handler requestHandler = new Handler();

    /**
     * Holds both the sub-area request and the places request, so starting either one cancels
     * whichever of the two is still in flight.
     */
    CancelableAPIRequest cancelablePlacesAutoCompleteRequest;
    /**
     * Kept so a newer search can cancel an older listing lookup before its stale result overwrites
     * the list.
     */
    CancelableAPIRequest cancelableListingIdSearchRequest;

    /**
     * onAttach also reads this mode to decide whether a LisingClickListener is taken from the
     * context. Set it before attaching for that to take effect.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_auto_complete_results, container, false);
        // History is shown by default, including when the fragment has no arguments at all.
        boolean showHistory = true;
        if(getArguments()!=null) {
            showHistory = getArguments().getBoolean(SHOW_HISTORY, true);
        }

        predictionRecyclerView = (RecyclerView) view.findViewById(R.id.search_predictions);

        // The list's content changes with every result set, so the RecyclerView is not told its
        // size is fixed.
        predictionRecyclerView.setHasFixedSize(false);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        predictionRecyclerView.setLayoutManager(mLayoutManager);

        // History is read once, when the view is created. Searches made later appear only after
        // the view is created again.
        List<Search> searchHistoryList;
        if (showHistory)
            searchHistoryList = SearchDatabaseUtil.getAllSearchHistory(getActivity());
        else
            searchHistoryList = new ArrayList<>();

        // Reversing to order the list from most recent to oldest
        Collections.reverse(searchHistoryList);

        // specify an adapter
        predictionsAdapter = new PlacesPredictionAdapter(predictions, new PlacesPredictionAdapter.onItemClick() {
            @Override
            public void onItemClick(Prediction prediction) {
                // isPrediction is true for sub-area and places suggestions. The false case is the
                // single listing entry built by searchListingId.
                if (prediction.isPrediction) {
                    // Sub-area suggestions already carry coordinates and need no network call.
                    // Places suggestions need a details request to get them.
                    if (prediction.isSubArea)
                        getPlaceDetails(prediction.subArea);
                    else
                        getPlaceDetails(prediction);
                } else {
                    Search recentSearch = new Search();
                    // listinsList has at least one element here, because searchListingId only
                    // builds this entry when Results is non-empty.
                    recentSearch.searchName = prediction.listinsList.get(0).MlsNumber;
                    // Coordinates arrive as strings and are parsed with Double.valueOf. A null
                    // value becomes 0, and a non-numeric string would throw NumberFormatException.
                    LocationParameters locationParameters = new LocationParameters("",
                            prediction.listinsList.get(0).Property.Address.Latitude != null ? Double.valueOf(prediction.listinsList.get(0).Property.Address.Latitude) : 0,
                            prediction.listinsList.get(0).Property.Address.Longitude != null ? Double.valueOf(prediction.listinsList.get(0).Property.Address.Longitude) : 0);
                    recentSearch.locationParameters = locationParameters;
                    recentSearch.isListingID = true;
                    recentSearch.locationParameters.zoomLevel = 14;
                    // History is saved only when the host is a SearchListingsActivity. Other hosts
                    // just get the navigation.
                    if (getActivity() instanceof SearchListingsActivity) {
                        ((SearchListingsActivity) getActivity()).saveAsSearchHistory(recentSearch);
                    }

                    // A single match opens the listing screen directly at position 0. Because the
                    // listing is passed through the BigDataHelper singleton and not the Intent, it
                    // must be set before startActivity.
                    if (prediction.listinsList.size() == 1) {
                        List listing = new ArrayList<>();
                        listing.add(prediction.listinsList.get(0));
                        Intent intent = new Intent(getActivity(), PropertiesListActivity.class);
                        BigDataHelper.getInstance().setCurrentListings(listing);
                        intent.putExtra("position", 0);
                        startActivity(intent);

                        Utils.hideKeyboad(getActivity(), predictionRecyclerView);
                    } else {
                        // lisingClickListener is set only in onAttach when the mode was listing
                        // mode and the context implements LisingClickListener. Otherwise it is
                        // null here.
                        lisingClickListener.onListingClick(prediction.listinsList);
                    }

                }
            }

            @Override
            public void onItemClick(Search searchHistory) {
                // History taps are forwarded only when the host activity implements
                // OnSearchLocationClickedListener. Otherwise they are ignored.
                if (getActivity() instanceof OnSearchLocationClickedListener) {
                    ((OnSearchLocationClickedListener) getActivity()).onSearchLocationClicked(searchHistory);
                }
            }
        }, searchHistoryList);
        predictionRecyclerView.setAdapter(predictionsAdapter);

        return view;
    }

    public void search(final String searchTerm) {
        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                // !searchMode means listing mode. In address-only mode, or for a term that is not
                // a valid id, the chain starts at the sub-area step.
                if (!searchMode && CREAUtils.isValidCreaLisitingId(searchTerm)) {
                    searchListingId(searchTerm);
                } else {
                    // A listing lookup from an earlier term could still be running. Cancelling it
                    // keeps its result from replacing the sub-area results for the newer term.
                    if (cancelableListingIdSearchRequest != null) {
                        cancelableListingIdSearchRequest.cancelRequest();
                    }
                    searchSubArea(searchTerm);
                }
            }
        };
        // This only drops runnables that have not run yet. Network requests already started are
        // cancelled through the cancelable handles inside the search methods.
        requestHandler.removeCallbacksAndMessages(null); // Remove all pending network calls and search new request only x secondes from the last call
        requestHandler.postDelayed(searchRunnable, TIME_BETWEEN_REQUESTS);
    }

    /**
     * First step of the fallback chain. An empty result falls through to searchSubArea with the
     * same term, and an error ends the chain with the list unchanged.
     */
    private void searchListingId(final String searchTerm) {
        if (cancelableListingIdSearchRequest != null) {
            cancelableListingIdSearchRequest.cancelRequest();
        }

        MLSIdSearchRequest request = new MLSIdSearchRequest();
        request.setTag(request);
        request.setReferenceNumber(searchTerm);
        // The culture id sent is the stored default language value plus one. The sub-area request
        // uses the same offset.
        int cultureId = CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1;
        request.setCultureId(String.valueOf(cultureId));

        cancelableListingIdSearchRequest = request.request(getActivity(), new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.json(response);

                JsonParser parser = new JsonParser(ListingSearchResponse.class, CREAUtils.getDateFormat(getActivity()));
                ListingSearchResponse listingSearchResponse = (ListingSearchResponse) parser.parse(response);

                // A null or empty Results list is treated as "not a listing id" and the term is
                // searched as a sub-area.
                if (listingSearchResponse.Results == null || listingSearchResponse.Results.size() <= 0) {
                    searchSubArea(searchTerm);
                } else {
                    predictions.clear();
                    // All matching listings are wrapped in one prediction entry, labelled with the
                    // first result's MLS number. The full list is kept for the tap handler.
                    Prediction prediction = new Prediction();
                    prediction.isPrediction = false;
                    prediction.description = listingSearchResponse.Results.get(0).MlsNumber;
                    prediction.listing = listingSearchResponse.Results.get(0);
                    prediction.listinsList = listingSearchResponse.Results;
                    predictions.add(prediction);
                    predictionsAdapter.notifyDataSetChanged();
                }
            }
        }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
            }
        }, getActivity() instanceof APIResponseGlobalErrorListener ? ((APIResponseGlobalErrorListener) getActivity()) : null);
    }

    /**
     * Last step of the chain. It uses the full-URL request form and has no further fallback.
     */
    private void searchPlaces(final String searchTerm) {
        if (cancelablePlacesAutoCompleteRequest != null) {
            cancelablePlacesAutoCompleteRequest.cancelRequest();
        }
        PlacesAutoCompleteRequest request = new PlacesAutoCompleteRequest();
        request.setSearchTerm(searchTerm);
        cancelablePlacesAutoCompleteRequest = request.requestFullURL(getActivity(), new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                JsonParser parser = new JsonParser(PlacesAutoCompleteResponse.class, CREAUtils.getDateFormat(getActivity()));
                PlacesAutoCompleteResponse placesAutoCompleteResponse = (PlacesAutoCompleteResponse) parser.parse(response);


                // When places returns no predictions, the list keeps whatever it showed before
                // instead of becoming empty.
                if (placesAutoCompleteResponse.predictions.size() > 0) {
                    predictions.clear();
                    predictions.addAll(placesAutoCompleteResponse.predictions);
                    predictionsAdapter.notifyDataSetChanged();
                }
            }
        }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
            }
        }, null);
    }

    /**
     * Second step of the chain. A null or empty response, any exception while handling the
     * response, or a request error all fall back to searchPlaces.
     */
    private void searchSubArea(final String searchTerm) {
        if (cancelablePlacesAutoCompleteRequest != null)
            cancelablePlacesAutoCompleteRequest.cancelRequest();

        SubAreaSearchRequest request = new SubAreaSearchRequest();
        request.setSearchParameter(searchTerm, CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1);
        cancelablePlacesAutoCompleteRequest = request.request(getActivity(), new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.json(response);

                try {
                    JsonParser parser = new JsonParser(SubAreaSearchResponse.class, CREAUtils.getDateFormat(getActivity()));
                    SubAreaSearchResponse response1 = (SubAreaSearchResponse) parser.parse(response);

                    if (response1 == null || response1.SubArea == null || response1.SubArea.size() <= 0)
                        searchPlaces(searchTerm); // Searching for places if no sublcation matches
                    else {

                        // Predictions are built into a separate list and swapped in at the end, so
                        // a failure part way through leaves the displayed list untouched and goes
                        // to the fallback.
                        final ArrayList<Prediction> p = new ArrayList<>();
                        for (SubArea sa : response1.SubArea) {
                            Prediction pred = new Prediction();
                            pred.subArea = sa;
                            pred.isSubArea = true;
                            pred.terms = new ArrayList<>();
                            // The location text is split on commas into display terms with no
                            // trimming. For example, "Toronto, Ontario" gives the terms "Toronto"
                            // and " Ontario", the second with its leading space.
                            String[] s = sa.Location.split(",");
                            for (int i = 0; i < s.length; i++) {
                                Term t = new Term();
                                t.value = s[i];
                                pred.terms.add(t);
                            }
                            p.add(pred);
                        }
                        predictions.clear();
                        predictions.addAll(p);
                        predictionsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    searchPlaces(searchTerm); // Searching for places if the sub-area response cannot be used
                }

            }
        }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                searchPlaces(searchTerm); // Searching for places if no sublcation matches
            }
        }, null);
    }


    /**
     * A second network call turns a places prediction's place_id into coordinates. Its request
     * handle is not kept, so a new search does not cancel it.
     */
    private void getPlaceDetails(final Prediction prediction) {
        PlacesDetailsRequest request = new PlacesDetailsRequest();
        request.setPlaceId(prediction.place_id);
        request.requestFullURL(getActivity(), new APIResponseListener() {
            @Override
            public void onResponse(String response) {

                JsonParser parser = new JsonParser(PlacesDetailsResponse.class, CREAUtils.getDateFormat(getActivity()));
                PlacesDetailsResponse placesDetailsResponse = (PlacesDetailsResponse) parser.parse(response);

                Log.d(TAG, "Latitude: " + placesDetailsResponse.result.geometry.location.lat);
                Log.d(TAG, "Longitude: " + placesDetailsResponse.result.geometry.location.lng);

                Search recentSearch = new Search();
                // The display name combines the prediction's name and city, separated by a comma
                // and a space.
                recentSearch.searchName = prediction.getName() + ", " + prediction.getCity();
                LocationParameters locationParameters = new LocationParameters(prediction.description, Double.valueOf(placesDetailsResponse.result.geometry.location.lat), Double.valueOf(placesDetailsResponse.result.geometry.location.lng));


                // Set AutoComlete result Zoom level
                if (prediction.subArea != null)
                    locationParameters.zoomLevel = prediction.subArea.ZoomLevel;
                else
                    locationParameters.zoomLevel = locationParameters.zoomLevel == 0 ? getResources().getInteger(R.integer.home_map_zoom) : locationParameters.zoomLevel;

                recentSearch.locationParameters = locationParameters;
                if (getActivity() instanceof SearchListingsActivity) {
                    ((SearchListingsActivity) getActivity()).saveAsSearchHistory(recentSearch);
                }

                // A target fragment receives the Search as an onActivityResult call with request
                // code 1 and RESULT_OK. Without one, the listener taken from the host context in
                // onAttach is used, and it is null if the host does not implement it.
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("Search", recentSearch);
                    getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
                } else {
                    autoPredictClickedListener.onAutoPredictClicked(recentSearch);
                }
            }
        }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
            }
        }, null);
    }

    /**
     * Builds the Search directly from the sub-area's stored coordinates, with no network call, and
     * delivers it the same way as the places path.
     */
    private void getPlaceDetails(final SubArea subArea) {
        Search recentSearch = new Search();
        recentSearch.searchName = subArea.Location;
        LocationParameters locationParameters = new LocationParameters("", subArea.Latitude, subArea.Longitude);
        // The zoom from the LocationParameters constructor is kept if it is non-zero. Otherwise
        // the sub-area's own zoom level is used.
        locationParameters.zoomLevel = locationParameters.zoomLevel == 0 ? subArea.ZoomLevel : locationParameters.zoomLevel;
        recentSearch.locationParameters = locationParameters;

        if (getActivity() instanceof SearchListingsActivity) {
            ((SearchListingsActivity) getActivity()).saveAsSearchHistory(recentSearch);
        }

        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("Search", recentSearch);
            getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
        } else {
            autoPredictClickedListener.onAutoPredictClicked(recentSearch);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interfaces is tolerated, because the cast failure is
        // swallowed. Since the first cast comes first, its failure also leaves lisingClickListener
        // unset.
        try {
            autoPredictClickedListener = (AutoPredictClickedListener) context;
            // Only listing mode needs a LisingClickListener, because only listing results can open
            // several listings at once.
            if (!searchMode)
                lisingClickListener = (LisingClickListener) context;
        } catch (ClassCastException cce) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any debounced search still waiting, so no new request starts after detach.
        requestHandler.removeCallbacksAndMessages(null);
        // The host references are cleared so the fragment does not keep the detached activity
        // alive.
        autoPredictClickedListener = null;
        lisingClickListener = null;
    }
}
