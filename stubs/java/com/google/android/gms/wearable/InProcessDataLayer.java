// Part of the play-services-wearable stand-in: the one data layer of this process, which is
// Wearable.DataApi, MessageApi and NodeApi. The phone side and the watch side of the app run in
// this one process and are each other's peer: every data item put by either is stored here (host
// "local") and each change, a put whose data differs from the stored item or a deletion, reaches
// every listener added with addListener (on its client's looper) and every WearableListenerService
// that the manifest declares (created here on the main thread when first needed). A new
// Application (a new process, as in each Robolectric test) starts a new, empty data layer.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class InProcessDataLayer implements DataApi, MessageApi, NodeApi {
    private static final String LOCAL_NODE = "local";
    private static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    private static final Node PEER = new Node() {};

    private Context application;
    private final Map<Uri, DataItem> items = new LinkedHashMap<Uri, DataItem>();
    private final Map<DataListener, Handler> dataListeners = new LinkedHashMap<DataListener, Handler>();
    private final Map<String, WearableListenerService> services = new HashMap<String, WearableListenerService>();

    /** Drops all that an earlier Application left. */
    private void join(GoogleApiClient client) {
        Context current = client.getContext().getApplicationContext();
        if (current != application) {
            application = current;
            items.clear();
            dataListeners.clear();
            services.clear();
        }
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        join(client);
        dataListeners.put(listener, new Handler(client.getLooper()));
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    @Override
    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        join(client);
        dataListeners.remove(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    @Override
    public synchronized PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        join(client);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    @Override
    public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        join(client);
        Uri uri = request.getUri().buildUpon().authority(LOCAL_NODE).build();
        final DataItem item = new DataItem(uri, request.dataMap.copy());
        DataItem previous = items.put(uri, item);
        if (previous == null || !previous.dataMap.equals(item.dataMap)) {
            dispatch(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        }
        return PendingResults.<DataItemResult>immediatePendingResult(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        }, client);
    }

    /**
     * Deletes the items at the URI's path (or, with FILTER_PREFIX, at paths that start with it),
     * of the URI's host or, with none, of every node.
     */
    @Override
    public synchronized PendingResult<Status> deleteDataItems(GoogleApiClient client, Uri uri, int filterType) {
        join(client);
        List<DataEvent> events = new ArrayList<DataEvent>();
        for (Iterator<DataItem> it = items.values().iterator(); it.hasNext(); ) {
            DataItem item = it.next();
            String path = item.getUri().getPath();
            if ((filterType == FILTER_PREFIX ? path.startsWith(uri.getPath()) : path.equals(uri.getPath()))
                    && (uri.getAuthority() == null || uri.getAuthority().equals(item.getUri().getAuthority()))) {
                it.remove();
                events.add(new DataEvent(DataEvent.TYPE_DELETED, item));
            }
        }
        if (!events.isEmpty()) {
            dispatch(events);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    @Override
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset) {
        return PendingResults.<GetFdForAssetResult>immediatePendingResult(new GetFdForAssetResult() {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(asset.data);
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        }, client);
    }

    /** The peer is the other side of this app, in this same process: always connected. */
    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return PendingResults.<GetConnectedNodesResult>immediatePendingResult(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return Collections.singletonList(PEER);
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        }, client);
    }

    private void dispatch(List<DataEvent> events) {
        final DataEventBuffer buffer = new DataEventBuffer(events);
        for (Map.Entry<DataListener, Handler> entry : dataListeners.entrySet()) {
            final DataListener listener = entry.getKey();
            entry.getValue().post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChanged(buffer);
                }
            });
        }
        final Context context = application;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : listenerServices(context)) {
                    service.dispatchDataChanged(buffer);
                }
            }
        });
    }

    /** The manifest's listener services, each created once for the Application. */
    private synchronized List<WearableListenerService> listenerServices(Context context) {
        List<WearableListenerService> found = new ArrayList<WearableListenerService>();
        if (context != application) {
            return found;
        }
        Intent bind = new Intent(BIND_LISTENER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(bind, 0)) {
            String name = info.serviceInfo.name;
            WearableListenerService service = services.get(name);
            if (service == null) {
                try {
                    service = (WearableListenerService) context.getClassLoader().loadClass(name).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + name, e);
                }
                service.createInProcess(context);
                services.put(name, service);
            }
            found.add(service);
        }
        return found;
    }
}
