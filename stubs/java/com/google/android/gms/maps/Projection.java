// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between LatLng and screen pixels for one camera and view size (a snapshot: the
 * renderer of android-maps-utils reads it on a worker thread). Web Mercator, with a world
 * 256 dp wide at zoom 0 that doubles each level; the camera target sits at the centre of the
 * padded part of the view and the bearing turns the map about it. Tilt is kept by the camera
 * but not drawn.
 */
public final class Projection {
    /** Latitude at which the square Mercator world ends. */
    static final double MAX_LATITUDE = 85.05112877980659;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final int paddingBottom;
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, int paddingLeft, int paddingTop,
               int paddingRight, int paddingBottom, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        worldSize = worldSize(camera.zoom, density);
        centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2.0;
        centerY = paddingTop + (height - paddingTop - paddingBottom) / 2.0;
        double radians = Math.toRadians(camera.bearing);
        cos = Math.cos(radians);
        sin = Math.sin(radians);
    }

    public Point toScreenLocation(LatLng location) {
        double[] xy = toScreen(location);
        return new Point((int) Math.round(xy[0]), (int) Math.round(xy[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    /** The corners of the padded view and the bounds holding them. */
    public VisibleRegion getVisibleRegion() {
        double left = paddingLeft;
        double right = width - paddingRight;
        double top = paddingTop;
        double bottom = height - paddingBottom;
        LatLng nearLeft = fromScreen(left, bottom);
        LatLng nearRight = fromScreen(right, bottom);
        LatLng farLeft = fromScreen(left, top);
        LatLng farRight = fromScreen(right, top);

        double[][] corners = {{left, bottom}, {right, bottom}, {left, top}, {right, top}};
        double south = 90;
        double north = -90;
        double west = Double.MAX_VALUE;
        double east = -Double.MAX_VALUE;
        for (double[] corner : corners) {
            double[] world = toWorldOffset(corner[0], corner[1]);
            double lat = latitude(mercatorY(camera.target.latitude) + world[1] / worldSize);
            // Longitudes are kept unwrapped here so that a view wider than the world shows.
            double lng = camera.target.longitude + world[0] / worldSize * 360.0;
            south = Math.min(south, lat);
            north = Math.max(north, lat);
            west = Math.min(west, lng);
            east = Math.max(east, lng);
        }
        LatLngBounds bounds;
        if (east - west >= 360.0) {
            bounds = new LatLngBounds(new LatLng(south, -180.0), new LatLng(north, 180.0 - 1e-9));
        } else {
            bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** Screen x, y of a point, taking the copy of the world nearest to the camera target. */
    double[] toScreen(LatLng location) {
        double dx = (mercatorX(location.longitude) - mercatorX(camera.target.longitude)) * worldSize;
        if (dx >= worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * worldSize;
        return new double[] {centerX + dx * cos + dy * sin, centerY - dx * sin + dy * cos};
    }

    LatLng fromScreen(double x, double y) {
        double[] world = toWorldOffset(x, y);
        double lng = camera.target.longitude + world[0] / worldSize * 360.0;
        double lat = latitude(mercatorY(camera.target.latitude) + world[1] / worldSize);
        return new LatLng(lat, lng);
    }

    /** Pixel offset from the camera target in world orientation (x east, y south). */
    private double[] toWorldOffset(double x, double y) {
        double sx = x - centerX;
        double sy = y - centerY;
        return new double[] {sx * cos - sy * sin, sx * sin + sy * cos};
    }

    double getCenterX() {
        return centerX;
    }

    double getCenterY() {
        return centerY;
    }

    /** Width of the whole world in pixels at a zoom level. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** 0 at longitude -180, 1 at 180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the northern edge of the world, 1 at the southern. */
    static double mercatorY(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sinLat = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
    }

    /** Inverse of {@link #mercatorY}, with y held inside the world. */
    static double latitude(double mercatorY) {
        double y = Math.max(0.0, Math.min(1.0, mercatorY));
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
