// The example host of the prisadex SDK (named in the README), not part of the SDK: the concrete
// AdService, which holds the shared AdManager while it runs.
package com.prisadex.advertising;

import android.content.Intent;
import android.os.IBinder;

import com.RedEye_CTA.R;

public class ExampleAdService extends AdService {
	public String getAppId() {
		return getString(R.string.prisadex_app_id);
	}

	public String getAppVersion() {
		return getString(R.string.prisadex_app_version);
	}

	public boolean useTestServers() {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
