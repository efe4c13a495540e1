/*
 * Builds the contact page: three rows for sending feedback, opening the association's website and
 * opening a page about how realtors help, plus a map that marks a fixed office location. The click
 * listeners are attached in onViewCreated, once the layout exists. The map fragment is found or
 * created inside this fragment's child manager, and this class receives the map asynchronously
 * through onMapReady, where the camera and marker are placed from constants.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class PreferenceContactUsFragment extends Fragment implements OnMapReadyCallback {
    /**
     * The three rows act as buttons and are looked up once in onViewCreated.
     */
    private RelativeLayout prefContactEmail;
    private RelativeLayout prefContactVisitCrea;
    private RelativeLayout prefContactVisitHow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.fragment_preference_contact_us, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefContactEmail = (RelativeLayout) view.findViewById(R.id.pref_contact_email);
        prefContactVisitCrea = (RelativeLayout) view.findViewById(R.id.pref_contact_visitCrea);
        prefContactVisitHow = (RelativeLayout) view.findViewById(R.id.pref_contact_visitHow);

        prefContactEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the feedback action goes through the leaving-the-app dialog, which receives
                // sendFeedback as a Runnable. The two website rows open directly.
                CREAUtils.showDialogLeavingApp(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        CREAUtils.sendFeedback(getActivity());
                    }
                });
            }
        });

        prefContactVisitCrea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CREAUtils.startCreaWebsite(getActivity());
            }
        });

        prefContactVisitHow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CREAUtils.startHowRealtorsHelpWebsite(getActivity());

            }
        });

        // Location Map
        FragmentManager fm = getChildFragmentManager();
        // An existing map fragment is reused when the view is re-created, so no second map is
        // added to the container.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.home_map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.home_map, mapFragment).commit();
        }

        // Returns at once; the map arrives later in onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Configure the map Settings;
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        // The device's location layer and its button are both off, so the map shows only the fixed
        // office marker.
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        //move map camera to location
        double lat = CreaConstants.creaHomeLat;
        double lon = CreaConstants.creaHomeLng;
        // Centres the camera on the constant home coordinates at the constant zoom level, so the
        // marker added below is in view.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), CreaConstants.creaHomeZoom));
        // Adding a Marker
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lon));
        googleMap.addMarker(markerOptions);
        // marker click listener
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the Maps default of centring on the marker
                // and opening an info window does not happen.
                return true;
            }
        });

    }
}
