package host;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Host part (Robolectric is the app's host; set for every run in robolectric.properties, which
 * also has the client's package instrumented): the device's advertising-id service, which the
 * served play-services-ads-identifier client asks and which a host without the Play services app
 * lacks. A plain stand-in: each install (application) gets an id made once, ad tracking not
 * limited.
 */
@Implements(value = AdvertisingIdClient.class, isInAndroidSdk = false)
public class DeviceAdvertisingIdClient {
    private static final Map<Context, String> IDS = new WeakHashMap<>();

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        synchronized (IDS) {
            String id = IDS.computeIfAbsent(context.getApplicationContext(), install -> UUID.randomUUID().toString());
            return new AdvertisingIdClient.Info(id, false);
        }
    }
}
