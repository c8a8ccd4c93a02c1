/*
 * Runs on the watch as a Wearable data listener and turns changed "/article" data items into one
 * notification with their title and an optional image decoded from an asset. The notification's
 * "Open on phone" action sends an "open" intent back to this same service. onStartCommand then
 * hands the article id to putControlData, which publishes it to the phone as an urgent "/command"
 * data item. "See more" opens WearArticlesActivity. Every Google API client here is built,
 * connected, used and disconnected within one operation.
 */
package com.cyvarix.next.wear;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ListenerService extends WearableListenerService {
    private final static String TAG = ListenerService.class.getSimpleName();
    /**
     * Upper limit in milliseconds for the blocking connect in loadBitmapFromAsset.
     */
    private static final long TIMEOUT_MS = 10000;
    /**
     * Holds the last client built by putControlData; the put itself uses the local array, and
     * loadBitmapFromAsset declares its own local client with the same name.
     */
    private static GoogleApiClient mGoogleApiClient;

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if(event.getType() == DataEvent.TYPE_DELETED){}
            // Only changed article items ("/article/<time>/<index>") are handled. Other paths and
            // deletions are ignored.
            if(event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().getUri().getPath().startsWith("/article"))
            {
                Log.d(TAG, "Article data changed uri: " + event.getDataItem().getUri());
                // In a Data API item URI the host is the id of the node that wrote the item, so
                // this identifies the sending device.
                String p2pId = event.getDataItem().getUri().getHost();

                final DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                final String title = dataMapItem.getDataMap().getString("wearable_title_key");
                final Asset asset = dataMapItem.getDataMap().getAsset("wearable_image_key");
                // Article id; it comes back later as the "p2p_id" extra of the "open" intent.
                final String id = dataMapItem.getDataMap().getString("wearable_p2pid_key");

                postNotification(title, asset, id, p2pId);

            }
        }
    }

    private void postNotification(String title, Asset asset, String id, String p2pId)
    {
        // Targets this service itself, so tapping "Open on phone" comes back through
        // onStartCommand.
        final Intent intent = new Intent(this, this.getClass()).setAction("open");
        intent.putExtra("p2p_id", id);
        intent.putExtra("node_id", p2pId);
        // Fixed request code 101 with FLAG_UPDATE_CURRENT means each new article replaces the
        // extras of the same PendingIntent.
        final PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentTitle("Sample Gazette")
                .setContentText(title)
                .setSmallIcon(R.drawable.ic_launcher);
        if (asset != null) {
            // loadBitmapFromAsset blocks while it connects and reads the asset, and it returns
            // null when either step fails.
            builder.setLargeIcon(loadBitmapFromAsset(asset));
        }
        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender();
        wearableExtender.addAction(new NotificationCompat.Action(R.drawable.go_to_phone,
                "Open on phone", pendingIntent));

        Intent intentToList = new Intent(this, WearArticlesActivity.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 102 and creates
        // a new one.
        PendingIntent pendingIntentToList = PendingIntent.getActivity(getApplicationContext(), 102, intentToList, PendingIntent.FLAG_CANCEL_CURRENT);

        wearableExtender.addAction(new NotificationCompat.Action(R.drawable.more, "See more", pendingIntentToList));

        builder.extend(wearableExtender);
        // The notification id is fixed at 2, so each new article replaces the previous
        // notification rather than adding another.
        notificationManager.notify(2, builder.build());
        Log.d(TAG, "wear notification sent");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null)
            Log.e(TAG, "onStartCommand: action = " + intent.getAction());
        // Only the "open" action is forwarded; the "node_id" extra is not sent to the phone.
        if(intent != null && "open".equals(intent.getAction()))
        {
            putControlData(this, "open", intent.getStringExtra("p2p_id"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Publishes a command and an article id to the "/command" path of the Data API, without
     * blocking the caller.
     */
    public static void putControlData(Context ctx, String command, String p2pId) {
        Log.d(TAG, "Data sent to phone: " + command+ "   " + p2pId);

        final PutDataMapRequest dataMap = PutDataMapRequest.create("/command");
        dataMap.setUrgent();
        // The Data API reports an item only when its contents change, so the current time in
        // milliseconds is appended; "open" becomes "open" followed by a number such as 12345, and
        // repeating the same command still produces a change.
        dataMap.getDataMap().putString("command", command + Long.toString(new Date().getTime()));
        dataMap.getDataMap().putString("p2p_id", p2pId);
        final PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();
        // Builds a new client on every call and overwrites the static field. The put is issued
        // only after this client connects, and the client is disconnected once the put completes.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        mGoogleApiClient = client[0] = new GoogleApiClient.Builder(ctx)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.e(TAG, "API Client connection suspended");
                    }

                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.d(TAG, "API Client connected");
                        PendingResult<DataApi.DataItemResult> pendingResult =
                                Wearable.DataApi.putDataItem(client[0], request);
                        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                            @Override
                            public void onResult(DataApi.DataItemResult result) {
                                if (result.getStatus().isSuccess()) {
                                    Log.d(TAG, "Command set to data API: " + result.getDataItem().getUri());
                                }
                                // Disconnects whether or not the put succeeded; a failed put is
                                // not logged.
                                client[0].disconnect();
                            }
                        });
                    }
                })
                .addApi(Wearable.API)
                .build();

        // connect returns immediately; the put runs later in onConnected.
        client[0].connect();
    }

    /**
     * Blocks the calling thread for up to TIMEOUT_MS while it connects, then waits with no time
     * limit for the asset descriptor; returns null if the connection fails or the asset is
     * unknown.
     */
    private Bitmap loadBitmapFromAsset(Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        ConnectionResult result =
                mGoogleApiClient.blockingConnect(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            return null;
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await().getInputStream();
        // The client is no longer needed once the input stream has been obtained, so it is
        // disconnected before decoding.
        mGoogleApiClient.disconnect();

        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            return null;
        }
        // decode the stream into a bitmap
        try {
            // decodeStream returns null when the data cannot be decoded as an image.
            return BitmapFactory.decodeStream(assetInputStream);
        } finally {
            // Closing in finally releases the stream even if decoding throws.
            try {
                assetInputStream.close();
            } catch (IOException e) {
                Log.w(TAG, "Could not close asset stream", e);
            }
        }
    }
}
