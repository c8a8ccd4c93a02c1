/*
 * Plays one Brightcove video, found by the reference id in the launching intent, with a Google IMA
 * pre-roll ad in front of it. onCreate reads the extras, and setupBrightcoveVideoPlayer registers
 * event listeners and wires the IMA component before asking the Catalog for the video. Once the
 * player's source is set, one pre-roll cue point carrying the ad URL is emitted and a 15-second
 * AdTimeout starts; the IMA listener turns each cue point into an AdsRequest. The mShouldPlay and
 * didStartAd flags, written by callbacks, decide whether resume plays and whether the timeout
 * closes the screen.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.cyvarix.next.util.NetworkUtilities;
import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.ima.GoogleIMAVideoAdPlayer;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.ixrovex.universalnews.customviews.AdMobDFP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoViewActivity extends BrightcovePlayer {
	/**
	 * Intent extra keys read in onCreate; callers must put the reference id under REFERENCE_ID or
	 * the screen closes at once.
	 */
	protected static final String AD_ZONE = "ad_zone_id";
    protected static final String REFERENCE_ID = "reference_id";

    private final String TAG = this.getClass().getSimpleName();

    private final String CUE_POINT_TYPE = "ad";
    /**
     * Property key that links setupCuePoints, which stores the ad URL under it, to the
     * ADS_REQUEST_FOR_VIDEO listener, which reads it back.
     */
    private final String CUE_POINT_AD_URL = "ad_url";

    private String BC_URL_ACCESS_TOKEN = null;

    private Catalog catalog;
    private String mReferenceId;
	private String mAdZone;
	private MediaController mMediaController;

    private EventEmitter mEventEmitter;
    private GoogleIMAComponent mGoogleIMAComponent;
    private GoogleIMAVideoAdPlayer mVideoAdPlayer;

    /**
     * True once the Catalog has delivered the video and false after a lookup error; it gates play
     * on resume and the timeout's close.
     */
    private boolean mShouldPlay;
    /**
     * Set only by the didStartAd event and read by AdTimeout.onFinish.
     */
    private boolean didStartAd = false;
    private AdTimeout mAdTimeout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bc_videoview);
        // The inherited view field is filled before super.onCreate, so it is already set when the
        // base class's onCreate runs.
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        super.onCreate(savedInstanceState);

        // read video id from intent
        Intent intent = getIntent();

        if (intent != null &&
        		getIntent().getExtras() != null) {

            mReferenceId = getIntent().getExtras().getString(REFERENCE_ID, null);
            mAdZone = getIntent().getExtras().getString(AD_ZONE, null);
        }
        // A missing or empty reference id leaves nothing to look up, so the offline toast is shown
        // and the activity finishes without building the player.
        if (TextUtils.isEmpty(mReferenceId)) {
            showErrorMessage();
            return;
        }

        setupBrightcoveVideoPlayer();
    }

    private void showErrorMessage() {
        // The offline toast is used for every failure here, not only network ones.
        NetworkUtilities.showOfflineToast(this);
        finish();
    }

    private void setupBrightcoveVideoPlayer() {
    	BC_URL_ACCESS_TOKEN = getResources().getString(R.string.bc_url_access_token);

        mMediaController = new MediaController(this);

        brightcoveVideoView.setMediaController(mMediaController);

        mEventEmitter = brightcoveVideoView.getEventEmitter();
        // Listeners and the IMA component must exist before the Catalog lookup starts, because
        // adding the video fires DID_SET_SOURCE and the ad events.
        setupEventListeners();

        catalog = new Catalog(BC_URL_ACCESS_TOKEN);
        catalog.findVideoByReferenceID(mReferenceId, new VideoListener() {

            @Override
            public void onVideo(Video video) {
                // add video to the player and start playback
                brightcoveVideoView.add(video);
                brightcoveVideoView.start();

                // Set after start(), so onResume only re-emits PLAY once a video is actually
                // loaded.
                mShouldPlay = true;
            }

            @Override
            public void onError(String error) {
            	Log.e(TAG, error);

                // The offline toast is shown and the screen finishes, since there is nothing to
                // play.
                mShouldPlay = false;
                NetworkUtilities.showOfflineToast(BrightcoveVideoViewActivity.this);
                finish();
            }
        });

    }

    private void setupCuePoints() {
    	String cuePointType = CUE_POINT_TYPE;

        List<CuePoint> cuePointList = new ArrayList<CuePoint>();
        Map<String, Object> cuePointProperties = new HashMap<>();
        String adUrl = buildAdUrl();

        cuePointProperties.put(CUE_POINT_AD_URL, adUrl);
        // A single BEFORE cue point makes the ad a pre-roll; its ad_url property is what the
        // ADS_REQUEST_FOR_VIDEO listener hands to IMA.
        CuePoint sampleCuePoint = new CuePoint(CuePoint.PositionType.BEFORE,
                cuePointType, cuePointProperties);
        cuePointList.add(sampleCuePoint);

        Map<String, Object> eventProperties = new HashMap<String, Object>();
        eventProperties.put("cue_points", cuePointList);

        mEventEmitter.emit(EventType.SET_CUE_POINTS, eventProperties);
    }

    private void setupEventListeners() {
        mEventEmitter.on(EventType.DID_SET_SOURCE, new EventListener() {
            @Override
            public void processEvent(Event event) {
                // give the pre-roll ad 15 seconds to start before giving up
                mAdTimeout = new AdTimeout(15*1000, 1*1000);
                mAdTimeout.start();

                setupCuePoints();
            }
        });

        mEventEmitter.on(EventType.COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                // The activity closes as soon as the video finishes playing.
                finish();
            }
        });

        mEventEmitter.on(EventType.DID_PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }
        });


        mEventEmitter.on(EventType.SET_CUE_POINTS, new EventListener() {
            @Override
            public void processEvent(Event event) {
            }
        });

        // Respond to adsRequestForVideo event.
        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        mEventEmitter.on(EventType.ADS_REQUEST_FOR_VIDEO, new EventListener() {

            @Override
            public void processEvent(Event event) {

                Log.d(TAG, event.getType());

                // The cue point list is sent back to the IMA component through the event; with no
                // list the event gets no response.
                List<CuePoint> cuePointList =
                        (List<CuePoint>) event.properties.get(Event.CUE_POINTS);

                if (cuePointList != null) {
                    // One AdsRequest per cue point, each with its own AdDisplayContainer bound to
                    // the IMA ad player and drawn over the video view.
                    ArrayList<AdsRequest> adsRequests = new ArrayList<AdsRequest>(cuePointList.size());
                    for (CuePoint cuePoint : cuePointList) {
                        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
                        // mVideoAdPlayer is read when the event fires, not when the listener is
                        // registered, so its assignment below is in place by then.
                        adDisplayContainer.setPlayer(mVideoAdPlayer);
                        adDisplayContainer.setAdContainer(brightcoveVideoView);

                        AdsRequest request = sdkFactory.createAdsRequest();
                        request.setAdTagUrl(cuePoint.getStringProperty(CUE_POINT_AD_URL));
                        request.setAdWillAutoPlay(true);
                        request.setAdDisplayContainer(adDisplayContainer);

                        adsRequests.add(request);
                    }
                    // The built requests go back to the IMA component under the "adsRequests" key
                    // when respond is called.
                    event.properties.put("adsRequests", adsRequests);
                    mEventEmitter.respond(event);
                }
            }

        });

        mEventEmitter.on("didStartAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                String eventType = event.getType();
                Log.v(TAG, eventType);
                didStartAd = true;
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }
        });
        mEventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                String eventType = event.getType();
                Log.v(TAG, eventType);
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }
        });
        mEventEmitter.on("didCompleteAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                String eventType = event.getType();
                Log.v(TAG, eventType);
                // The spinner returns after the ad ends while the main video loads; DID_PLAY hides
                // it again.
                findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            }
        });
        // Created after all listeners are registered, and it supplies the ad player used by the
        // ADS_REQUEST_FOR_VIDEO listener and the lifecycle methods.
        mGoogleIMAComponent = new GoogleIMAComponent(brightcoveVideoView, mEventEmitter);
        mVideoAdPlayer = mGoogleIMAComponent.getVideoAdPlayer();
    }

    private String buildAdUrl() {
        String adUrl;
        // Joins the pre-roll base URL, the ad unit id for mAdZone and fixed query parameters,
        // ending with the clip id; a reference id of "abc" makes the URL end in "&clip=abc".
        adUrl = getString(R.string.preroll_ad_url)
				+ AdMobDFP.Ad.INSTANCE.getAdUnitId(mAdZone, AdMobDFP.AdType.STANDARD)
				+ "&&sz=3x3&cust_params=pos%3Dpre&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&clip="
				+ mReferenceId;

        Log.d(TAG, "Pre-roll ad url: " + adUrl);

        return adUrl;
    }

    @Override
    protected void onResume() {
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Config.collectLifecycleData();

        // mVideoAdPlayer is set before the Catalog lookup, so it exists whenever mShouldPlay is
        // true.
        if (mShouldPlay) {
        	mVideoAdPlayer.resumeAd();
        	mEventEmitter.emit(EventType.PLAY);
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
    	// The player is not stepped back through; back always closes the screen.
    	finish();
    }

    @Override
    protected void onPause() {
        // The ad player is null when onCreate returned early without building the player.
        if (mVideoAdPlayer != null) {
        	mVideoAdPlayer.pauseAd();
        }
        if (brightcoveVideoView.isPlaying()) {
            mEventEmitter.emit(EventType.PAUSE);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mEventEmitter != null) {
            // Removes every listener so no callback touches the activity after it is destroyed.
            mEventEmitter.off();
        }
        if(mAdTimeout != null){
        	// Stops a pending timeout so onFinish cannot close an activity that is already gone.
        	mAdTimeout.cancel();
        }
        super.onDestroy();
    }

    private class AdTimeout extends CountDownTimer {

		public AdTimeout(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Checked once a second; if playback starts at, say, 4 s, the timer is cancelled at
			// the next tick and onFinish never runs.
			if(brightcoveVideoView.isPlaying()) {
				cancel();
			}
		}

		@Override
		public void onFinish() {
			Log.d(TAG, "Time out!");
			// The screen closes only if neither an ad started nor the Catalog delivered the video
			// within the 15 seconds.
			if (!didStartAd && !mShouldPlay) {
				showErrorMessage();
				finish();
			}
		}
    }
}
