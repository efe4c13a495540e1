/*
 * Shows a dialog where the user types an address, lists matching place suggestions while they
 * type, and hands the chosen place back to the fragment that opened it. Each edit of two or more
 * characters starts an autocomplete request and cancels the one still pending. A response replaces
 * the shared predictions list in place and then notifies the adapter. Tapping a suggestion
 * requests that place's details by its place id, builds a Search from the suggestion text and the
 * returned coordinates, and delivers it through the target fragment's onActivityResult before
 * closing the dialog.
 */
package ca.solredor.realtor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ca.solredor.creaservice.core.model.database.LocationParameters;
import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.placesapi.Prediction;
import ca.solredor.creaservice.core.requests.placesapi.PlacesAutoCompleteRequest;
import ca.solredor.creaservice.core.requests.placesapi.PlacesDetailsRequest;
import ca.solredor.creaservice.core.responses.placesapi.PlacesAutoCompleteResponse;
import ca.solredor.creaservice.core.responses.placesapi.PlacesDetailsResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.PlacesPredictionAdapter;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.DividerItemDecoration;
import ca.solredor.realtor.views.WrappingLayoutManager;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.api.CancelableAPIRequest;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class PlacesAutoCompleteFragment extends DialogFragment {
    private static final String TAG = PlacesAutoCompleteFragment.class.getSimpleName();
    private EditText addressEdit;
    /**
     * Read only in onCreateDialog, so setStartingAddress must be called before the dialog is
     * created to have any effect.
     */
    private String startingAddress;
    private RecyclerView predictionRecyclerView;
    private RecyclerView.Adapter predictionsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Handle to the most recent autocomplete request, kept so the next search can cancel it before
     * starting another.
     */
    private CancelableAPIRequest cancelablePlacesAutoCompleteRequest;

    /**
     * Cleared and refilled in place but never reassigned, so the list given to the adapter in
     * onCreateDialog stays the one being updated.
     */
    private ArrayList<Prediction> predictions = new ArrayList<>();

    public PlacesAutoCompleteFragment() {
        // Required empty public constructor
    }

    public void setStartingAddress(String address) {
        startingAddress = address;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the view is placed into the dialog later through setView.
        View view = inflater.inflate(R.layout.fragment_auto_complete_full, null);

        addressEdit = (EditText) view.findViewById(R.id.preference_property_tour_address);
        predictionRecyclerView = (RecyclerView) view.findViewById(R.id.search_predictions);
        predictionRecyclerView.setHasFixedSize(true); //(improves performance.)
        mLayoutManager = new WrappingLayoutManager(getActivity());
        predictionRecyclerView.setLayoutManager(mLayoutManager);
        predictionRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        // A picked place is resolved to its position; this dialog shows no past searches.
        predictionsAdapter = new PlacesPredictionAdapter(predictions, new PlacesPredictionAdapter.onItemClick() {
            @Override
            public void onItemClick(Prediction p) {
                getPlaceDetails(p);
            }

            @Override
            public void onItemClick(Search s) {
            }
        }, new ArrayList<Search>());
        predictionRecyclerView.setAdapter(predictionsAdapter);

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One character clears the list, while two or more start a search; for example "a"
                // empties the suggestions and "ab" sends a request. Every further keystroke sends
                // another request.
                if (s.toString().length() >= 2) {
                    searchPlaces(s.toString());
                } else {
                    // Clearing here removes suggestions left over from a longer query once the
                    // text drops below two characters.
                    predictions.clear();
                    predictionsAdapter.notifyDataSetChanged();
                }
            }
        });
        // Prefill the address field shortly after the dialog is created
        if (!TextUtils.isEmpty(startingAddress)) {
            // Setting the text fires afterTextChanged, so a prefilled address of two or more
            // characters starts a search about 100 ms after the dialog is built, with no typing
            // needed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addressEdit.setText(startingAddress);
                }
            }, 100);
        }

        // The dialog has no buttons, so a picked place's dismiss() or the user's own cancel are
        // the ways it closes.
        return new AlertDialog.Builder(getActivity())
                .setView(view)

                .setTitle("Default Starting Address")
                .create();
    }

    private void searchPlaces(String searchTerm) {
        // An older request is cancelled first so it cannot be left pending alongside the new one.
        if (cancelablePlacesAutoCompleteRequest != null) {
            cancelablePlacesAutoCompleteRequest.cancelRequest();
        }

        PlacesAutoCompleteRequest placesAutoCompleteRequest = new PlacesAutoCompleteRequest();
        placesAutoCompleteRequest.setSearchTerm(searchTerm);

        cancelablePlacesAutoCompleteRequest = placesAutoCompleteRequest.requestFullURL(getActivity(), new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                PlacesAutoCompleteResponse realtorResponse = (PlacesAutoCompleteResponse) new JsonParser(PlacesAutoCompleteResponse.class, CREAUtils.getDateFormat(getActivity())).parse(response);

                // A response with no predictions leaves the earlier list on screen, so if "abc"
                // had matches and "abcx" has none, the "abc" suggestions remain.
                if (realtorResponse.predictions.size() > 0) {
                    predictions.clear();
                    predictions.addAll(realtorResponse.predictions);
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
     * Unlike searches, details requests are not tracked or cancelled, so tapping two suggestions
     * quickly sends two requests.
     */
    private void getPlaceDetails(final Prediction prediction) {
        PlacesDetailsRequest placesDetailsRequest = new PlacesDetailsRequest();
        placesDetailsRequest.setPlaceId(prediction.place_id);
        placesDetailsRequest.requestFullURL(getActivity(), new APIResponseListener() {
            @Override
            public void onResponse(String response) { // Follow the response in the log
                PlacesDetailsResponse realtorResponse = (PlacesDetailsResponse) new JsonParser(PlacesDetailsResponse.class, CREAUtils.getDateFormat(getActivity())).parse(response);
                Log.d(TAG, "Latitude: " + realtorResponse.result.geometry.location.lat);
                Log.d(TAG, "Longitude: " + realtorResponse.result.geometry.location.lng);
                Search newSearch = new Search();
                // The display name joins the suggestion's name and city with a comma; if getName()
                // gives "A" and getCity() gives "B", the name is "A, B".
                newSearch.searchName = prediction.getName() + ", " + prediction.getCity();
                newSearch.locationParameters = new LocationParameters(prediction.description,
                        Double.valueOf(realtorResponse.result.geometry.location.lat),
                        Double.valueOf(realtorResponse.result.geometry.location.lng));
                // Here we must send the result back.
                Intent intent = new Intent();
                intent.putExtra("Search", newSearch);
                // The Search goes straight to the target fragment set by the caller, with request
                // code 1 and result code -1, the value of Activity.RESULT_OK.
                getTargetFragment().onActivityResult(1, -1, intent);
                // The keyboard is hidden before dismiss() while the edit field is still attached
                // to the window.
                Utils.hideKeyboad(getActivity(), addressEdit);
                // closing
                dismiss();
            }
        }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                // The response can arrive after the fragment has left its activity, so the toast
                // is shown only while an activity is attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not load the selected place. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }

}
