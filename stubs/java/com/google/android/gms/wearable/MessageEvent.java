// Stand-in for play-services-wearable's MessageEvent (play-services-wearable is not served by any
// registry): a message from another node. The app reads none of its members.
package com.google.android.gms.wearable;

public interface MessageEvent {
}
