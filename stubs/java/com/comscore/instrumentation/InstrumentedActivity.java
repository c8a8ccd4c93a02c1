// Stand-in for the comScore SDK's InstrumentedActivity (not served by any registry): an Activity the
// app's activities extend; it adds nothing, as it measures nothing.
package com.comscore.instrumentation;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
