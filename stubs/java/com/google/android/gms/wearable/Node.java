// Stand-in for play-services-wearable's Node (play-services-wearable is not served by any
// registry): a device of the data layer. The app reads none of its members.
package com.google.android.gms.wearable;

public interface Node {
}
