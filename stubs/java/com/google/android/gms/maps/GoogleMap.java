// Stand-in for play-services-maps' GoogleMap (play-services-maps is not served by any registry):
// the called members only. A map without tiles: a plain surface on which each marker it is given
// stands as a pin view, placed by the Web Mercator projection around the camera's target and zoom.
// A tap on a pin goes to the marker click listener (when that returns false, the map shows the
// marker's info window, as the real map does); a tap elsewhere goes to the map click listener with
// the point tapped. Markers are kept until clear().
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    private final MapSurface surface;
    private final TextView infoWindow;
    private final Map<Marker, ImageView> pins = new LinkedHashMap<Marker, ImageView>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private float lastTouchX = -1;
    private float lastTouchY = -1;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        surface = new MapSurface(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        infoWindow = new TextView(context);
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setTextColor(Color.BLACK);
        infoWindow.setVisibility(View.GONE);
        surface.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return false;
            }
        });
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoWindow.setVisibility(View.GONE);
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(fromScreen(lastTouchX < 0 ? surface.getWidth() / 2f : lastTouchX,
                            lastTouchY < 0 ? surface.getHeight() / 2f : lastTouchY));
                }
            }
        });
    }

    View getView() {
        return surface;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        surface.requestLayout();
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView pin = new ImageView(surface.getContext());
        final Marker marker = new Marker(pin, options, this);
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerTapped(marker);
            }
        });
        pins.put(marker, pin);
        surface.addView(pin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        infoWindow.bringToFront();
        return marker;
    }

    public void clear() {
        for (ImageView pin : pins.values()) {
            surface.removeView(pin);
        }
        pins.clear();
        infoWindow.setTag(null);
        infoWindow.setVisibility(View.GONE);
    }

    /** A tap on a pin: the listener first; unless it consumed the tap, the info window opens. */
    void onMarkerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** For Marker.showInfoWindow: the marker's title and snippet above its pin, which comes to the front. */
    public void showInfoWindow(Marker marker) {
        ImageView pin = pins.get(marker);
        if (pin == null) {
            return;
        }
        pin.bringToFront();
        String snippet = marker.getSnippet();
        infoWindow.setText(snippet == null ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
        infoWindow.setTag(marker);
        infoWindow.setVisibility(View.VISIBLE);
        infoWindow.bringToFront();
        surface.requestLayout();
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom) * surface.getResources().getDisplayMetrics().density;
    }

    private double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360 * worldSize();
    }

    private double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private LatLng fromScreen(float x, float y) {
        double worldX = worldX(target) + x - surface.getWidth() / 2.0;
        double worldY = worldY(target) + y - surface.getHeight() / 2.0;
        double longitude = worldX / worldSize() * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
        return new LatLng(latitude, longitude);
    }

    /** The map's view: after each layout, each pin stands with its bottom centre on its position. */
    private class MapSurface extends FrameLayout {
        MapSurface(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            for (Map.Entry<Marker, ImageView> entry : pins.entrySet()) {
                Marker marker = entry.getKey();
                View pin = entry.getValue();
                pin.setTranslationX((float) (worldX(marker.getPosition()) - worldX(target) + getWidth() / 2.0 - pin.getWidth() / 2.0));
                pin.setTranslationY((float) (worldY(marker.getPosition()) - worldY(target) + getHeight() / 2.0 - pin.getHeight()));
            }
            Object shown = infoWindow.getTag();
            if (shown instanceof Marker && pins.containsKey(shown)) {
                View pin = pins.get(shown);
                infoWindow.setTranslationX(pin.getTranslationX() + pin.getWidth() / 2f - infoWindow.getWidth() / 2f);
                infoWindow.setTranslationY(pin.getTranslationY() - infoWindow.getHeight());
            }
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
