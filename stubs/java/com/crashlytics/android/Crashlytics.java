// Stand-in for the Crashlytics kit (not served by any registry): the app only creates it and hands it
// to Fabric.with; no crash is reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
