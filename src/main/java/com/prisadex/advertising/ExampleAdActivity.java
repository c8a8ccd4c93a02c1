// The example host of the prisadex SDK (named in the README), not part of the SDK: a screen with one
// banner, which shows an ad that the SDK polled from the ad server (the stand-in program here).
package com.prisadex.advertising;

import android.os.Bundle;

import com.RedEye_CTA.R;

public class ExampleAdActivity extends AdActivity {
	BannerAdView banner;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		banner = new BannerAdView(this);
		banner.width = 320;
		banner.height = 50;
		banner.slotName = "example";
		setContentView(banner);
		getAdManager().prepare(banner);
	}
}
