// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves. Zoom levels outside the map's range are clamped when the move is applied.
 * The bounds moves keep the bounds' centre (in Mercator) at the camera target and pick the
 * largest zoom at which the bounds fit, with bearing and tilt 0.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, map) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, map) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, map) -> cameraPosition);
    }

    /** Fits the bounds into the map view, inside the map's padding and padding pixels more. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, map) -> fit(bounds,
                map.viewWidth() - map.paddingLeft - map.paddingRight,
                map.viewHeight() - map.paddingTop - map.paddingBottom, padding, map.density()));
    }

    /** Fits the bounds into a width x height box (for a map not laid out yet). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return new CameraUpdate((current, map) -> fit(bounds, width, height, padding, map.density()));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, map) ->
                new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((current, map) ->
                new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing));
    }

    /** Zooms by amount while the map point under focus (screen pixels) stays where it is. */
    public static CameraUpdate zoomBy(final float amount, final Point focus) {
        return new CameraUpdate((current, map) -> {
            LatLng focused = map.projectionFor(current).fromScreenLocation(focus);
            CameraPosition zoomed = new CameraPosition(current.target,
                    map.clampZoom(current.zoom + amount), current.tilt, current.bearing);
            Projection after = map.projectionFor(zoomed);
            double[] moved = after.toScreen(focused);
            LatLng target = after.fromScreen(after.getCenterX() + moved[0] - focus.x,
                    after.getCenterY() + moved[1] - focus.y);
            return new CameraPosition(target, zoomed.zoom, current.tilt, current.bearing);
        });
    }

    /** Moves the camera by pixels: positive x looks further right, positive y further down. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate((current, map) -> {
            Projection projection = map.projectionFor(current);
            LatLng target = projection.fromScreen(projection.getCenterX() + xPixel,
                    projection.getCenterY() + yPixel);
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        });
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding,
                                      float density) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            east += 360.0;
        }
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double zoom = GoogleMap.MAX_ZOOM;
        double spanX = (east - west) / 360.0;
        double spanY = south - north;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(availableWidth / Projection.worldSize(0f, density) / spanX));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(availableHeight / Projection.worldSize(0f, density) / spanY));
        }
        LatLng center = new LatLng(Projection.latitude((north + south) / 2.0), west + (east - west) / 2.0);
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
