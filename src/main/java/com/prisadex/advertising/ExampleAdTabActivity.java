// The example host of the prisadex SDK (named in the README), not part of the SDK: tabs holding the
// banner screen and the stored-ads screen; it keeps the example's AdService running meanwhile.
package com.prisadex.advertising;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.RedEye_CTA.R;

public class ExampleAdTabActivity extends AdTabActivity {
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
		startService(new Intent(this, ExampleAdService.class));
		TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec("banner").setIndicator(getString(R.string.prisadex_tab_banner))
				.setContent(new Intent(this, ExampleAdActivity.class)));
		tabs.addTab(tabs.newTabSpec("ads").setIndicator(getString(R.string.prisadex_tab_ads))
				.setContent(new Intent(this, ExampleAdListActivity.class)));
	}

	@Override
	public void onDestroy() {
		stopService(new Intent(this, ExampleAdService.class));
		super.onDestroy();
	}
}
