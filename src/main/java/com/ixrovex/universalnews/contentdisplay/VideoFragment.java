/*
 * Shows a video's preview image with a play button inside a pager page and, on a tap, launches a
 * player activity for the item. onCreate unpacks the content item, front-page item and parent
 * thumbnail URL from the arguments Bundle. onCreateView then fetches the image loader, inflates
 * the layout, loads a preview and wires the button to the static playVideo. playVideo chooses
 * between a web view activity for embedded video and a Brightcove player activity for other
 * sources. The context and image loader are static, so all instances share whichever were set
 * last.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.RedEye_CTA.R;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.universalnews.util.VolleySingleton;

public class VideoFragment extends Fragment {

	String TAG = VideoFragment.class.getSimpleName();
	/**
	 * Application context, written by each onCreate and read by setupImageLoadingTools and the
	 * play click. It must be set before onCreateView runs, which the fragment lifecycle ensures.
	 */
	private static Context mContext;
	private static ImageLoader mImageLoader;
	private ContentItem mContentItem;
	private FrontPageItem mFrontPageItem;
	private String mParentAltThumbUrl; // video may include a thumb
	private ImageButton mPlayButton;
	private View mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		mContentItem = getArguments().getParcelable("k_content_item");
		mFrontPageItem = getArguments().getParcelable(
				"k_front_page_item");
		mParentAltThumbUrl = getArguments().getString(
				"k_parent_alt_thumb");
		Ensighten.processView(this, "onCreate");
	}

	private static void setupImageLoadingTools() {
		Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.contentdisplay.VideoFragment",
				"setupImageLoadingTools", null);

		// image loading init
		mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
	}

	private void loadPreviewImage(String previewImageUrl) {
		Ensighten.evaluateEvent(this, "loadPreviewImage", new Object[]{previewImageUrl});

		NetworkImageView previewImage = (NetworkImageView) mRootView
				.findViewById(R.id.preview_image);
		previewImage.setImageUrl(previewImageUrl, mImageLoader,
				new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError msg) {
						Ensighten.evaluateEvent(this, "onErrorResponse", new Object[]{msg});
					}

					// The play button is made visible only in this callback. When onCreateView
					// finds no preview URL, loadPreviewImage is not called and nothing in this
					// class changes the button's visibility.
					@Override
					public boolean onResponse(ImageLoader.ImageContainer container,
							boolean isCached) {
						Ensighten.evaluateEvent(this, "onResponse", new Object[]{container, isCached});
						// now the button can appear
						mPlayButton.setVisibility(View.VISIBLE);
						return false;
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView",
				new Object[]{inflater, container, savedInstanceState});
		setupImageLoadingTools();

		// gather imageviews from layout
		mRootView = inflater.inflate(R.layout.fragment_video, container, false);

		mPlayButton = (ImageButton) mRootView.findViewById(R.id.bPlayVideo);

		// The item's own alternate thumbnail wins. The parent's thumbnail is used only when that
		// one is null or empty, and with neither, no preview is loaded.
		String previewImageUrl = mContentItem != null ? mContentItem.getAlternate_thumbnail_url() : null;

		if (mContentItem != null && previewImageUrl != null
				&& previewImageUrl.length() > 0) {
			loadPreviewImage(previewImageUrl);

		} else if (mParentAltThumbUrl != null && mParentAltThumbUrl.length() > 0) {
			// fall back to parent's alt thumb
			loadPreviewImage(mParentAltThumbUrl);

		}

		// The click is ignored when no content item was passed in, because playVideo reads the
		// item's fields without a null check.
		mPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
				if (mContentItem != null) {
					VideoFragment.playVideo(mContext, mContentItem, mFrontPageItem);
				}
			}
		});

		return mRootView;
	}

	/**
	 * Picks the player by source type, matched case-insensitively. A source type containing
	 * embeddedvideo goes to the web view activity; anything else, including a null source type,
	 * goes to the Brightcove activity. contentItem must not be null.
	 */
	public static void playVideo(Context context, ContentItem contentItem,
			FrontPageItem frontPageItem) {
		Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.contentdisplay.VideoFragment", "playVideo",
				new Object[]{context, contentItem, frontPageItem});

		if (contentItem.getSource_type() != null
				&& contentItem.getSource_type().toLowerCase()
						.contains("embeddedvideo")) {
			// Use web view intent for embedded video content
			Intent webIntentAct = new Intent(context,
					VideoWebIntentViewActivity.class);

			String mMediaUrl = contentItem.get_url();
			// A URL that is null or shorter than five characters, such as an empty string, is
			// replaced by the item's web URL.
			if (mMediaUrl == null || mMediaUrl.length() < 5) {
				// ok try to find alternate URL
				mMediaUrl = contentItem.getWeb_url();
			}
			webIntentAct.putExtra("destURL", mMediaUrl);
			webIntentAct.putExtra("closeOnBack", true);
			// FLAG_ACTIVITY_NEW_TASK is needed because the context passed from the click handler
			// is the application context, not an activity.
			webIntentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(webIntentAct);
		} else {
			// Hand off to Brightcove player - normal sources
			Intent intent = new Intent(context,
					BrightcoveVideoViewActivity.class);
			// When the content id contains p2p-, the reference id is the part after its first
			// hyphen, so p2p-4711 gives 4711. An id without that marker sends an empty string.
			intent.putExtra(
					"reference_id",
					contentItem.get_content_id().contains("p2p-") ? contentItem
							.get_content_id().substring(
									contentItem.get_content_id().indexOf("-") + 1) : "");
			// The ad zone extra is left out when there is no front-page item.
			if (frontPageItem != null)
				intent.putExtra("ad_zone_id", frontPageItem.getAdZone());

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * These lifecycle overrides report each callback to EnsightenActivityHandler before calling
	 * the parent class. Several then pass the fragment to Ensighten.processView, and none adds
	 * other behavior.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{savedInstanceState});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
				new Object[]{requestCode, resultCode, data});
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDetach", null);
		super.onDetach();
	}

	@Override
	public void onPause() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
		super.onPause();
		Ensighten.processView(this, "onPause");
	}

	@Override
	public void onResume() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
		super.onResume();
		Ensighten.processView(this, "onResume");
	}

	@Override
	public void onStart() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
		super.onStart();
		Ensighten.processView(this, "onStart");
	}

	@Override
	public void onStop() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
		super.onStop();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{savedInstanceState});
		super.onViewStateRestored(savedInstanceState);
		Ensighten.processView(this, "onViewStateRestored");
	}
}
