package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.realtor.views.MapWrapperLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose view is wrapped in a {@link MapWrapperLayout}, so that taps and the end of
 * drags, flings and zooms on the map reach the fragment that holds it. That parent fragment (the
 * one whose layout declares this map) must implement
 * {@link MapWrapperLayout.UpdateMapAfterUserInteraction}.
 */
public class DraggableMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        MapWrapperLayout wrapper = new MapWrapperLayout(inflater.getContext(), getParentFragment());
        wrapper.addView(mapView);
        return wrapper;
    }
}
