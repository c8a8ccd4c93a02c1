// Stand-in for play-services-maps' Marker (play-services-maps is not served by any registry): the
// called members only. A marker that GoogleMap.addMarker made: it keeps its position, title,
// snippet and icon, and shows them through its pin view on that map.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final ImageView pin;
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker, which lays the pin out on the map. */
    public Marker(ImageView pin, MarkerOptions options, GoogleMap map) {
        this.pin = pin;
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        if (options.icon != null) {
            options.icon.showIn(pin);
        } else {
            // The default pin: a small red dot.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            int size = Math.round(16 * pin.getResources().getDisplayMetrics().density);
            dot.setSize(size, size);
            pin.setImageDrawable(dot);
        }
        pin.setContentDescription(title);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pin.requestLayout();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        icon.showIn(pin);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
