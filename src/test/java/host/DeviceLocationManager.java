package host;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part (Robolectric is the app's host; set for every run in robolectric.properties): the
 * location service as a device runs it for this app, which targets SDK 28. It takes and removes
 * GpsStatus listeners, which Robolectric's LocationManager refuses past API 30 whatever the app
 * targets, and keeps them so that the GPS's start and stop can be told to them.
 */
@Implements(LocationManager.class)
public class DeviceLocationManager extends ShadowLocationManager {
    public final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
