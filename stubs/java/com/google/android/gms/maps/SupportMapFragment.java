// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A support-library fragment showing a {@link GoogleMap}. Its view is a plain FrameLayout
 * (drawn by the map) whose size is the map's view size. The map is made with the first view and
 * kept, camera and content included, for the fragment's life.
 *
 * <p>{@link #getMapAsync} may be called at any time, even before the fragment is added: each
 * callback is posted on the main looper once the view exists, in the order given.
 */
public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private MapFrame mapView;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (map == null || mapView == null) {
                return;
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        }
    };

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (map == null) {
            Context application = context.getApplicationContext();
            map = new GoogleMap(application != null ? application : context);
        }
        mapView = new MapFrame(context, map);
        map.attachView(mapView);
        if (!pending.isEmpty()) {
            scheduleDelivery();
        }
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(deliver);
        if (map != null) {
            map.attachView(null);
        }
        mapView = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        pending.add(callback);
        if (mapView != null) {
            scheduleDelivery();
        }
    }

    private void scheduleDelivery() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }
}
