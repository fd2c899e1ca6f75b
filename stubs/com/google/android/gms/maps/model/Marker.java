// Stand-in for Google Maps (com.google.android.gms.maps): see README "Stand-ins".
package com.google.android.gms.maps.model;

/**
 * A marker on a map.
 */
public final class Marker {
    private final Remover mRemover;
    private LatLng mPosition;
    private boolean mDraggable;
    private final BitmapDescriptor mIcon;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;

    /**
     * Takes a removed marker off its map.
     */
    public interface Remover {
        void remove(Marker marker);
    }

    public Marker(Remover remover, MarkerOptions options) {
        mRemover = remover;
        // The options' anchor is not kept by this stub.
        mPosition = options.mPosition;
        mDraggable = options.mDraggable;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Ignored in this stub; in Google Maps this moves the info window's anchor on the icon.
     */
    public void setInfoWindowAnchor(float u, float v) {
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mRemover.remove(this);
    }
}
