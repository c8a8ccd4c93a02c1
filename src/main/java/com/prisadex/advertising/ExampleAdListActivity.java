// The example host of the prisadex SDK (named in the README), not part of the SDK: lists the stored
// ads that a 320x50 banner may show now (in their run, impressions left, creative unpacked).
package com.prisadex.advertising;

import android.widget.ArrayAdapter;

import com.RedEye_CTA.R;

import java.util.ArrayList;
import java.util.List;

public class ExampleAdListActivity extends AdListActivity {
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
	public void onResume() {
		super.onResume();
		List<String> rows = new ArrayList<String>();
		for (Object ad : getAdManager().getDataStore().getAdsRange(320, 50))
			rows.add(((AdCreative) ad).adID);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
