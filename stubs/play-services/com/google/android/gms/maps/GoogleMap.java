package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Play Services Maps (not served here): no tiles; it writes its markers (title
 * and position) and its camera as text into the plain view of its SupportMapFragment.
 */
public final class GoogleMap {

    private final TextView view;
    private final StringBuilder markers = new StringBuilder();
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        markers.append(options.getTitle()).append('\n').append(options.getPosition()).append('\n');
        show();
    }

    /** Removes the markers, as the map's clear does; the camera stays. */
    public void clear() {
        markers.setLength(0);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    private void show() {
        view.setText(camera == null ? markers : markers + "zoom " + camera.zoom + " @ " + camera.target);
    }
}
