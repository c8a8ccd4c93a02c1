// Part of the play-services-wearable stand-in: the connection that GoogleApiClient makes for
// Wearable.API (and for the app-indexing stand-in's AppIndex.API). What it connects to is in this
// process, so it needs no Play services app and connects at once: it reports the binding, then,
// asked for the service, that it is connected, each on the client's own looper as GoogleApiClient
// requires.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * The connected flag turns true as soon as connect is called, before the posted binding report
 * runs, and disconnect only clears it without posting any callback. isConnecting is always false,
 * and nothing here needs Play services, sign-in or an account. The sign-in intent, broker binder,
 * endpoint package and disconnect message are null, and both feature lists are empty.
 * onUserSignOut reports completion on the calling thread rather than on the looper.
 */
public final class InProcessClient implements Api.Client {
    private final Looper looper;
    private final ConnectionCallbacks connectionCallbacks;
    private volatile boolean connected;

    private InProcessClient(Looper looper, ConnectionCallbacks connectionCallbacks) {
        this.looper = looper;
        this.connectionCallbacks = connectionCallbacks;
    }

    /** The Api named name, whose clients are of this kind. */
    public static Api<Api.ApiOptions.NoOptions> api(String name) {
        return new Api<Api.ApiOptions.NoOptions>(name, new Api.AbstractClientBuilder<InProcessClient, Api.ApiOptions.NoOptions>() {
            @Override
            public InProcessClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                               ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
                return new InProcessClient(looper, callbacks);
            }
        }, new Api.ClientKey<InProcessClient>());
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        connected = true;
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return null;
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }
}
