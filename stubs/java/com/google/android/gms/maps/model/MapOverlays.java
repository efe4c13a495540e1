// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in internals, not part of the Maps API: the markers and polylines of one map, which
 * draws them on its view (polylines under markers, each kind by z-index then by age) and finds
 * the marker under a tap. The map passes a Runnable that redraws its view after any change.
 */
public final class MapOverlays {
    private static final float DEFAULT_PIN_WIDTH_DP = 24f;
    private static final float DEFAULT_PIN_HEIGHT_DP = 38f;

    private final Runnable onChange;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int nextId;

    public MapOverlays(Runnable onChange) {
        this.onChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker position must be set: MarkerOptions.position(LatLng)");
        }
        Marker marker = new Marker(this, "m" + nextId++, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, "pl" + nextId++, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    /** Takes every marker and polyline off the map. */
    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
        polylines.clear();
        changed();
    }

    public void hideInfoWindows() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
    }

    /** The top-most visible marker whose icon covers the screen point, or null. */
    public Marker markerAt(Projection projection, float x, float y, float density) {
        List<Marker> drawOrder = sortedMarkers();
        for (int i = drawOrder.size() - 1; i >= 0; i--) {
            Marker marker = drawOrder.get(i);
            if (marker.isVisible() && iconRect(marker, projection, density).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    public void draw(Canvas canvas, Projection projection, float density) {
        List<Polyline> lines = new ArrayList<>(polylines);
        Collections.sort(lines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline a, Polyline b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        for (Polyline line : lines) {
            if (line.isVisible()) {
                drawPolyline(canvas, projection, line);
            }
        }
        Marker withInfoWindow = null;
        for (Marker marker : sortedMarkers()) {
            if (marker.isVisible()) {
                drawMarker(canvas, projection, density, marker);
                if (marker.isInfoWindowShown()) {
                    withInfoWindow = marker;
                }
            }
        }
        if (withInfoWindow != null) {
            drawInfoWindow(canvas, projection, density, withInfoWindow);
        }
    }

    void changed() {
        onChange.run();
    }

    boolean holds(Marker marker) {
        return markers.contains(marker);
    }

    void remove(Object overlay) {
        if (markers.remove(overlay) | polylines.remove(overlay)) {
            changed();
        }
    }

    private List<Marker> sortedMarkers() {
        List<Marker> sorted = new ArrayList<>(markers);
        Collections.sort(sorted, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return sorted;
    }

    private RectF iconRect(Marker marker, Projection projection, float density) {
        Point p = projection.toScreenLocation(marker.getPosition());
        BitmapDescriptor icon = marker.getIcon();
        float w;
        float h;
        if (icon != null && icon.bitmap != null) {
            w = icon.bitmap.getWidth();
            h = icon.bitmap.getHeight();
        } else {
            w = DEFAULT_PIN_WIDTH_DP * density;
            h = DEFAULT_PIN_HEIGHT_DP * density;
        }
        float left = p.x - marker.anchorU * w;
        float top = p.y - marker.anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    private void drawPolyline(Canvas canvas, Projection projection, Polyline line) {
        List<LatLng> points = line.getPoints();
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Polylines are always drawn here with round joins and caps, whereas the Maps API draws
        // butt caps and mitred joins unless others are set.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(line.getWidth());
        paint.setColor(line.getColor());
        canvas.drawPath(path, paint);
    }

    private void drawMarker(Canvas canvas, Projection projection, float density, Marker marker) {
        RectF rect = iconRect(marker, projection, density);
        int alpha = Math.round(Math.max(0f, Math.min(1f, marker.getAlpha())) * 255);
        BitmapDescriptor icon = marker.getIcon();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        if (icon != null && icon.bitmap != null) {
            Bitmap bitmap = icon.bitmap;
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, rect.left, rect.top, paint);
            }
            return;
        }
        // The default pin: a round head over a point, in the descriptor's hue.
        float hue = icon != null ? icon.hue : 0f;
        float radius = rect.width() / 2f;
        float cx = rect.centerX();
        float cy = rect.top + radius;
        Path point = new Path();
        point.moveTo(cx - radius * 0.7f, cy + radius * 0.7f);
        point.lineTo(cx, rect.bottom);
        point.lineTo(cx + radius * 0.7f, cy + radius * 0.7f);
        point.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(alpha, new float[] {hue, 0.85f, 0.9f}));
        canvas.drawPath(point, paint);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.HSVToColor(alpha, new float[] {hue, 0.9f, 0.45f}));
        canvas.drawCircle(cx, cy, radius * 0.35f, paint);
    }

    private void drawInfoWindow(Canvas canvas, Projection projection, float density, Marker marker) {
        RectF icon = iconRect(marker, projection, density);
        float anchorX = icon.left + marker.infoWindowAnchorU * icon.width();
        float anchorY = icon.top + marker.infoWindowAnchorV * icon.height();
        float pad = 8f * density;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(14f * density);
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        float lineHeight = paint.getFontSpacing();
        float textWidth = paint.measureText(title);
        if (snippet != null) {
            textWidth = Math.max(textWidth, paint.measureText(snippet));
        }
        float boxWidth = textWidth + 2 * pad;
        float boxHeight = lineHeight * (snippet != null ? 2 : 1) + 2 * pad;
        float arrow = 6f * density;
        RectF box = new RectF(anchorX - boxWidth / 2f, anchorY - arrow - boxHeight,
                anchorX + boxWidth / 2f, anchorY - arrow);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 2f * density, 2f * density, paint);
        Path tip = new Path();
        tip.moveTo(anchorX - arrow, box.bottom);
        tip.lineTo(anchorX, anchorY);
        tip.lineTo(anchorX + arrow, box.bottom);
        tip.close();
        canvas.drawPath(tip, paint);
        paint.setColor(Color.BLACK);
        float baseline = box.top + pad - paint.ascent();
        canvas.drawText(title, box.left + pad, baseline, paint);
        if (snippet != null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(snippet, box.left + pad, baseline + lineHeight, paint);
        }
    }
}
