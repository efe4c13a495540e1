// Stand-in for the Google Maps Android API (not served here), written from its callers.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made by {@code GoogleMap.addMarker}. Every change redraws the map view.
 * After {@link #remove()} (or {@code GoogleMap.clear()}) the marker is off the map and its
 * setters only keep their values.
 */
public final class Marker {
    private final MapOverlays owner;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    float anchorU;
    float anchorV;
    float infoWindowAnchorU;
    float infoWindowAnchorV;
    private float alpha;
    private float zIndex;
    private boolean visible;
    private boolean infoWindowShown;
    private Object tag;

    /**
     * Rotation, flatness and draggability in the options are not copied, so a marker from this
     * stub is never rotated, flat or draggable, unlike Google Maps, where the marker takes all
     * three from its options.
     */
    Marker(MapOverlays owner, String id, MarkerOptions options) {
        this.owner = owner;
        this.id = id;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        infoWindowAnchorU = options.getInfoWindowAnchorU();
        infoWindowAnchorV = options.getInfoWindowAnchorV();
        alpha = options.getAlpha();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        owner.changed();
    }

    BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        owner.changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        owner.changed();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        owner.changed();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        owner.changed();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        owner.changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        owner.changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
        owner.changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Shows this marker's info window (closing any other) when it has a title and is on the map. */
    public void showInfoWindow() {
        if (title != null && visible && owner.holds(this)) {
            owner.hideInfoWindows();
            infoWindowShown = true;
            owner.changed();
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            owner.changed();
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + (title != null ? ", title=" + title : "") + "}";
    }
}
