// Stand-in for Fabric's Kit (Fabric is not served by any registry): the type of what Fabric.with
// takes, here Crashlytics and Answers.
package io.fabric.sdk.android;

public abstract class Kit {
}
