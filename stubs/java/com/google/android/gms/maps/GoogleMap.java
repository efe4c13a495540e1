// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapOverlays;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * The map of a {@link SupportMapFragment}: it keeps the camera, the markers and polylines, the
 * settings and the listeners, and draws a flat map-coloured area with the polylines, markers,
 * the open info window and the my-location dot.
 *
 * <p>Camera moves take effect at once (getCameraPosition and getProjection see them on
 * return). As a real map reports asynchronously, the rest is posted on the main looper: an
 * animateCamera callback's onFinish, then the camera-idle listener, once for a burst of moves.
 * A move made while an animation's onFinish is still pending cancels it (onCancel, at once).
 *
 * <p>The view size is the fragment view's size once laid out, the display size before that.
 * Main thread only, except {@link #getProjection()}'s snapshot, which any thread may read.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final int FALLBACK_WIDTH = 1080;
    private static final int FALLBACK_HEIGHT = 1920;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final MapOverlays overlays = new MapOverlays(new Runnable() {
        @Override
        public void run() {
            redraw();
        }
    });
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;

    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private CancelableCallback pendingCallback;

    private final Runnable reportIdle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    private final Runnable finishAnimation = new Runnable() {
        @Override
        public void run() {
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onFinish();
            }
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = resolve(update);
        cancelAnimation();
        camera = next;
        cameraMoved();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = resolve(update);
        cancelAnimation();
        camera = next;
        if (callback != null) {
            pendingCallback = callback;
            handler.post(finishAnimation);
        }
        cameraMoved();
    }

    /** A snapshot of the current camera over the current view size and padding. */
    public Projection getProjection() {
        return projectionFor(camera);
    }

    /** Room kept free at the edges: the camera target sits at the centre of the rest. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        redraw();
    }

    // Content

    public Marker addMarker(MarkerOptions options) {
        return overlays.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return overlays.addPolyline(options);
    }

    /** Removes every marker and polyline. */
    public void clear() {
        overlays.clear();
    }

    // Settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        if (view != null) {
            view.setBackgroundColor(backgroundColor());
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    /**
     * With the my-location layer on, the newest last known location of the device's location
     * providers (null without location permission or fix); null with the layer off.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for this provider: it has no location to give.
            }
        }
        return newest;
    }

    // Listeners

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** True when the click is handled; false lets the map centre the marker and open its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    // The view and its gestures (MapFrame calls these on the main thread)

    void attachView(View view) {
        this.view = view;
        if (view != null) {
            view.setBackgroundColor(backgroundColor());
        }
    }

    /** A tap: the top-most marker under it is clicked, or else the map. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker marker = overlays.markerAt(projection, x, y, density());
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        overlays.hideInfoWindows();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** A drag step: the map follows the finger; the camera-idle report waits for the end. */
    void onDrag(float dx, float dy) {
        cancelAnimation();
        camera = resolve(CameraUpdateFactory.scrollBy(-dx, -dy));
        redraw();
    }

    void onDragEnd() {
        cameraMoved();
    }

    void onDoubleTap(float x, float y) {
        animateCamera(CameraUpdateFactory.zoomBy(1f, new Point(Math.round(x), Math.round(y))));
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        float density = density();
        overlays.draw(canvas, projection, density);
        Location location = myLocationEnabled ? getMyLocation() : null;
        if (location != null) {
            Point p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9f * density, paint);
            paint.setColor(0xff4285f4);
            canvas.drawCircle(p.x, p.y, 7f * density, paint);
        }
    }

    // Helpers for CameraUpdateFactory and Projection

    Projection projectionFor(CameraPosition position) {
        return new Projection(position, viewWidth(), viewHeight(), paddingLeft, paddingTop,
                paddingRight, paddingBottom, density());
    }

    int viewWidth() {
        if (view != null && view.getWidth() > 0) {
            return view.getWidth();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels > 0 ? metrics.widthPixels : FALLBACK_WIDTH;
    }

    int viewHeight() {
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels > 0 ? metrics.heightPixels : FALLBACK_HEIGHT;
    }

    float density() {
        float density = context.getResources().getDisplayMetrics().density;
        return density > 0 ? density : 1f;
    }

    float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private CameraPosition resolve(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera, this);
        return new CameraPosition(next.target, clampZoom(next.zoom), next.tilt, next.bearing);
    }

    private void cancelAnimation() {
        CancelableCallback callback = pendingCallback;
        if (callback != null) {
            pendingCallback = null;
            handler.removeCallbacks(finishAnimation);
            callback.onCancel();
        }
    }

    /** Redraws, and reports the camera idle once the moves posted so far have been handled. */
    private void cameraMoved() {
        redraw();
        handler.removeCallbacks(reportIdle);
        handler.post(reportIdle);
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    private int backgroundColor() {
        switch (mapType) {
            case MAP_TYPE_SATELLITE:
            case MAP_TYPE_HYBRID:
                return 0xff3d4a3c;
            case MAP_TYPE_TERRAIN:
                return 0xffdfe6d3;
            case MAP_TYPE_NONE:
                return 0xfff2f2f2;
            default:
                return 0xffebe6dc;
        }
    }
}
