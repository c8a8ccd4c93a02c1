/*
 * Connects the phone app to a paired Wear device over the Google Play services data layer and
 * reads articles aloud with text-to-speech. Articles go to the watch as "/article/..." data items,
 * each with an optional center-cropped image asset. The watch sends commands back as a "/command"
 * data item, which onDataChanged routes to the save, open, read, list or stop handlers. A read
 * loads the story, checks access through AuthManager, queues its sentences with pauses and signals
 * the watch through "/reading_aloud" and "/aloud_complete" items. handleOnCreateApiClient must run
 * before any connect or put, because it builds the static client they all use.
 */
package com.ixrovex.universalnews.wear;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.LruCache;

import com.RedEye_CTA.R;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.Volley;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.ixrovex.authentication.management.AuthListener;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.util.GlobalExecutor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One shared instance serves as the message and data listener, registered in onConnected; the node
 * and message callbacks do nothing.
 */
final public class WearManager implements NodeApi.NodeListener, MessageApi.MessageListener, DataApi.DataListener, TextToSpeech.OnInitListener {
    /**
     * Image cache budget in kilobytes, one fifth of the maximum heap: a 268435456-byte heap gives
     * 262144 KB / 5 = 52428 KB. BitmapLruCache.sizeOf also counts in KB, so the units match.
     */
    private static final int IMAGE_CACHE_SIZE_IN_KB = (int) Runtime.getRuntime().maxMemory()/1024/5;
    /**
     * Milliseconds of silence that insertPause queues after each sentence.
     */
    private static final int PAUSE_TIME = 1000;
    /**
     * Request code for the ACTION_CHECK_TTS_DATA activity that checkTTSPromptInstall starts; the
     * activity's result handler must match on it.
     */
    public static final int TTS_CHECK_CODE = 2020;
    /**
     * Set to true only in onConnected.
     */
    public  boolean isConnected = false;
    public static final boolean ENABLE_WEARABLE = true;

    private final Context mContext;

    private static final String TAG = "WearManager";

    /**
     * DataMap keys for an article item; the watch side must read the same keys.
     */
    private static final String WEARABLE_TITLE_KEY = "wearable_title_key";
    private static final String WEARABLE_BRIEF_KEY = "wearable_brief_key";
    private static final String WEARABLE_IMAGE_KEY = "wearable_image_key";
    private static final String WEARABLE_P2PID_KEY = "wearable_p2pid_key";
    private static final String WEARABLE_PREMIUM_KEY = "wearable_premium_key";
    private static final String WEARABLE_DATE_KEY = "wearable_date_key";
    /**
     * Utterance ID passed with every speak call.
     */
    public static final String MESSAGE_ID = "messageID";
    /**
     * Saved-state key that handleOnCreateApiClient and setRetryActivity read to restore
     * mResolvingError.
     */
    public static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * Request code for startResolutionForResult; handleGoogleApiClientActivityResult acts on this
     * code only.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1;

    /**
     * Static so that the static put methods can reach it; it stays null until
     * wearableConnectionSetup builds it.
     */
    private static GoogleApiClient mGoogleApiClient;
    private TextToSpeech mTextToSpeech;
    /**
     * Static, but assigned in the constructor, which runs once through getInstance.
     */
    private static ImageLoader mImageLoader;
    /**
     * True only after onInit reports SUCCESS; playText, insertPause and stopTextPlayback do
     * nothing while it is false.
     */
    private boolean mTTSReady = false;

    /**
     * Story ID waiting for the speech engine to start; empty means none. onInit replays it and
     * handleReadCommand clears it.
     */
    private String mPendingReadP2pId = "";
    /**
     * Debounce state shared by the save, open, read and stop handlers, so a command of any kind
     * restarts the two-second window for all of them.
     */
    String lastReceivedP2pId = "";
    long lastTime = -1;
    long TWO_SECONDS = 2000;

    /**
     * Host activity for the connection-resolution UI, set by setRetryActivity; onConnectionFailed
     * passes it to startResolutionForResult.
     */
    private static Activity mActivity = null;

    /**
     * True while a resolution is underway, or after a failure that cannot be resolved; while true,
     * handleOnStartApiClient does not connect.
     */
    private boolean mResolvingError;

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
    public boolean isResolvingError() { return mResolvingError; }

    private static volatile WearManager sInstance;
    /**
     * Double-checked locking on the volatile sInstance creates exactly one instance. Only the
     * application context is kept, so the caller's activity is not held.
     */
    public static WearManager getInstance(final Context ctx) {

        if(sInstance == null)
        {
            synchronized (WearManager.class) {
                if(sInstance == null)
                    sInstance = new WearManager(ctx.getApplicationContext());
            }
        }
        return sInstance;
    }

    private WearManager(final Context context) {
        mContext = context.getApplicationContext();
        // Volley fetches images through a queue backed by BitmapLruCache, which is sized in KB.
        mImageLoader = new ImageLoader(Volley.newRequestQueue(mContext), new BitmapLruCache(IMAGE_CACHE_SIZE_IN_KB));
    }

    public void initTextToSpeech() {

        // The engine starts asynchronously and reports through onInit. Each call builds a new
        // engine and replaces the field.
        mTextToSpeech = new TextToSpeech(mContext.getApplicationContext(), this);
    }


    @Override
    public void onInit(int status) {

        if(status == TextToSpeech.SUCCESS)
        {
            // An unsupported locale throws IllegalArgumentException, which is ignored; the engine
            // is still marked ready with its default language.
            try {
                mTextToSpeech.setLanguage(Locale.US);
            }catch(IllegalArgumentException ex) { }
            mTTSReady = true;

            // Replays a read that arrived before the engine was ready. handleReadCommand empties
            // mPendingReadP2pId first, so the story is replayed only once.
            if(mPendingReadP2pId.length() > 0){
                handleReadCommand(mPendingReadP2pId);
            }
        }
        else mTTSReady = false;
    }

    /**
     * Prompts the TTS data check only when at least one node is connected. Counting nodes uses a
     * blocking await, so it runs on the shared executor, and the result reaches the activity on
     * the main thread.
     */
    public void checkTTSPromptInstall(final Activity activity)
    {
        AsyncTask task = new AsyncTask<Void, Void, Integer>(){

            @Override
            protected Integer doInBackground(Void... voids) {

                // await() blocks until Play services answers, so this must stay off the main
                // thread.
                NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                List<Node> nodes = result.getNodes();

                return nodes.size();
            }
            @Override
            protected void onPostExecute(Integer nodes) {
                // Text-to-speech reads for a watch, so its data is checked only with one connected.
                if (nodes > 0) {
                    Intent check = new Intent();
                    check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    activity.startActivityForResult(check, TTS_CHECK_CODE);
                }
            }
        };

        task.executeOnExecutor(GlobalExecutor.getInstance(mContext).getExecutor(), new Void[]{});
    }

    /**
     * When the engine is ready, the ID goes to the article loader after AuthManager init
     * completes. Otherwise the engine is started and the ID is parked until onInit replays it
     * through handleReadCommand, which calls this method again.
     */
    public void readArticle(final String p2pId)
    {
        if(mTTSReady)
        {
            // Verify story is not premium
            AuthManager.Instance.init(mContext.getApplicationContext(), new AuthManager.CompletionListener() {
                @Override
                public void onCompletion(final AuthManager.AuthResponse responseCode, String message) {
                    // These exclusions are registered on every read, before the access check runs.
                    AuthManager.Instance.addPaywallExclusion("photogallery");
                    AuthManager.Instance.addPaywallExclusion("embeddedvideo");
                    AuthManager.Instance.addPaywallExclusion("premiumvideo");
                    AuthManager.Instance.addPaywallExclusion("premiumvideoplaylist");

                    if(!TextUtils.isEmpty(p2pId)) {
                        LoadAndReadArticleTask task = new LoadAndReadArticleTask();
                        // The "-story" suffix is stripped before loading, so "abc-story" becomes
                        // "abc"; replace removes every occurrence, not just a trailing one.
                        task.execute(new String[]{p2pId.replace("-story","")});
                    }
                }
            });
        }
        else {
            initTextToSpeech();
            mPendingReadP2pId = p2pId;
        }
    }

    /**
     * Loads one article and speaks it: the body if access is granted, a fixed premium notice if
     * not.
     */
    private class LoadAndReadArticleTask extends AsyncTask<String, Void, ContentItem> {

        /**
         * Written by the auth callback and read in onPostExecute on the main thread.
         */
        boolean authorized = false;

        @Override
        protected ContentItem doInBackground(String... p2pId) {
            final ContentItem contentItem = DSWebCacheInterface.PullSingleContentItem(mContext, p2pId[0], String.valueOf(1000001), 0, 0, "full", "Article,BlogPost,Columnist,Column", true, "&tax_include=true&include_related=false", true);
            // A null item or an empty body means nothing is spoken; the item (possibly null) is
            // still returned.
            if(contentItem != null && contentItem.get_body() != null && contentItem.get_body().length() > 0) {

                // On success the body is spoken and the watch is told reading has started. On
                // failure only the premium notice is spoken, with no notification and no watch
                // signal.
                AuthManager.Instance.isAuthorized(mContext, contentItem.get_content_id(), contentItem.getWeb_url(), contentItem.getSubscription_type(), contentItem.getSource_type(), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {

                        authorized = true;

                        readText(contentItem.get_body());

                        putNotifyReadingAloud();
                    }
                    @Override
                    public void onAuthFailure(AuthManager.AuthType authType, Fragment dialogFragment) {
                        readText("This is a premium story, you are not subscribed.");
                    }
                    @Override
                    public void onAuthDismiss() { }
                });
            }
            return contentItem;
        }

        @Override
        protected  void onPostExecute(ContentItem content){
            // The stop notification appears only if onAuthSuccess has already set authorized when
            // this runs.
            if(authorized) {
                showStopPlaybackNotification(content.get_title());
            }
        }
    }


    public static String html2text(String html) {

        // Turns HTML into plain text, so tags are dropped before speaking.
        return Html.fromHtml(html).toString();
    }


    /**
     * QUEUE_ADD puts each sentence after the ones already queued, so they play in order. On API 21
     * and above the Bundle overload is used with null params. Older versions pass a map that
     * routes audio to the notification stream and sets the utterance ID.
     */
    private void playText(String data) {

        String text = html2text(data);
        if(mTTSReady){
            if(Build.VERSION.SDK_INT > 20){
                // The completion listener is installed again before every utterance.
                setDismisOnFinishListener();
                mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, MESSAGE_ID);
            } else {
                HashMap<String, String> hash = new HashMap<String,String>();
                hash.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
                hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, MESSAGE_ID);
                setDismisOnFinishListener();
                mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, hash);
            }
        }
    }

    // Removes the playback notification and tells the wearable once speech has finished
    private void setDismisOnFinishListener(){

        // On API 15 and above, UtteranceProgressListener is used; older versions fall back to the
        // completed-utterance listener.
        if(Build.VERSION.SDK_INT >= 15){
            mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }
                @Override
                public void onDone(String utteranceId) {
                    // onDone fires for each sentence. The thread waits one second, matching
                    // PAUSE_TIME, then checks isSpeaking, so the notification is cleared and the
                    // watch told only when no further queued text is playing.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(1000);

                                if(mTextToSpeech.isSpeaking() == false){
                                    ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(13002);
                                    putReadAloudComplete();
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                }
                @Override
                public void onError(String utteranceId) {
                }
            });
        } else {
            // This callback runs after every utterance, so on these versions the notification is
            // cleared after the first sentence.
            mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(13002);

                    putReadAloudComplete();
                }
            });
        }
    }

    /**
     * stop() drops everything queued. Only a SUCCESS result clears notification 13002 and sends
     * "/aloud_complete".
     */
    public void stopTextPlayback(){

        if(mTTSReady){
            if(mTextToSpeech != null){
                int response = mTextToSpeech.stop();
                if(response == TextToSpeech.SUCCESS){
                    ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(13002);

                    putReadAloudComplete();
                }
            }
        }
    }

    private void readText(String input) {
        // Each match is one sentence. It starts with a character that is neither whitespace nor a
        // terminator. It may contain '.', '!' or '?' when not followed by whitespace or end, and
        // it ends at an optional terminator and quote before whitespace or end. "Hi there. It
        // costs 3.5 dollars!" gives "Hi there." and "It costs 3.5 dollars!".
        Pattern re = Pattern.compile(
                "[^.!?\\s]"
                        + "[^.!?]*(?:[.!?](?!['\"]?\\s|$)[^.!?]*)*[.!?]?['\"]?(?=\\s|$)"
                , Pattern.MULTILINE | Pattern.COMMENTS);
        Matcher reMatcher = re.matcher(input);

        // Every sentence is queued with a silence after it. The loop returns at once while speech
        // continues in the engine.
        while (reMatcher.find()) {
            playText(reMatcher.group());
            insertPause();
        }
    }

    /**
     * Shows ongoing notification 13002, the same ID the cancel calls use. Its one action
     * broadcasts the stop-article action string.
     */
    private void showStopPlaybackNotification(String storyTitle){

        // Create actions
        Intent i = new Intent(mContext.getString(R.string.deep_link_stop_article_action));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every story.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Action actionSave = new android.support.v4.app.NotificationCompat.Action.Builder(R.drawable.ic_media_stop, "Stop Reading It to Me", pi).build();

        String title = mContext.getResources().getString(R.string.app_name);
        String contentText = "Reading " + storyTitle;


        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(mContext)
                        .setContentText(contentText)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.notification_icon)
                        .addAction(actionSave);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = mBuilder.build();
        // Assigning rather than OR-ing replaces the builder's flags, leaving only ongoing, so the
        // user cannot swipe the notification away.
        n.flags = Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(13002, n);

    }

    public void insertPause() {

        if(mTTSReady){
            // The silence goes behind the sentence just queued, giving PAUSE_TIME between
            // sentences.
            mTextToSpeech.playSilence(PAUSE_TIME, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Restores the resolving flag from saved state, then builds a new static client, replacing any
     * earlier one; call this before handleOnStartApiClient.
     */
    public void handleOnCreateApiClient(Bundle savedInstanceState) {
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        wearableConnectionSetup();
    }

    public void setRetryActivity(Activity ctx, Bundle savedInstanceState)
    {
        // This activity is where Play services shows its resolution dialog.
        mActivity = ctx;

        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
    }

    public void handleOnStartApiClient() {
        if(!mResolvingError) {
            mGoogleApiClient.connect();
        }
    }

    public void handleOnDestroyApiClient() {
    }

    /**
     * Any result for REQUEST_RESOLVE_ERROR ends the resolution. The client reconnects only on
     * RESULT_OK, and only if it is not already connected or connecting.
     */
    public void handleGoogleApiClientActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }


    private void wearableConnectionSetup() {

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        isConnected = true;

                        // The singleton is registered here, so its onDataChanged receives the
                        // watch's "/command" items.
                        Wearable.MessageApi.addListener(mGoogleApiClient, sInstance);
                        Wearable.DataApi.addListener(mGoogleApiClient, sInstance);

                        MainActivity.checkTTSPromptInstall();
                    }
                    @Override
                    public void onConnectionSuspended(int cause) { }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // The flag is set before the resolution starts, so repeated failures do
                        // not launch a second dialog. An unresolvable failure also sets it, which
                        // stops handleOnStartApiClient from connecting until an activity result
                        // clears it.
                        if (!mResolvingError) {
                            if (result.hasResolution()) {
                                try {
                                    mResolvingError = true;
                                    result.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                                } catch (IntentSender.SendIntentException e) {
                                    // There was an error with the resolution intent. Try again.
                                    mGoogleApiClient.connect();
                                }
                            } else {
                                mResolvingError = true;
                            }
                        }
                    }
                })
                .addApi(Wearable.API)  // used for data layer API
                .build();
    }

    public List<android.support.v4.app.NotificationCompat.Action> getWearableActions(String title, String p2pId) {

        Intent i = new Intent(mContext.getString(R.string.deep_link_read_article_action));
        i.putExtra("p2pId", p2pId);
        // Extras do not make PendingIntents distinct. The read and save actions differ by action
        // string, and the article's request code keeps each notification's p2pId.
        PendingIntent piRead = PendingIntent.getBroadcast(mContext, String.valueOf(p2pId).hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Action actionRead = new android.support.v4.app.NotificationCompat.Action.Builder(R.drawable.ic_read_it_to_me, mContext.getString(R.string.deep_link_read_title), piRead).build();

        i = new Intent(mContext.getString(R.string.deep_link_save_article_action));
        i.putExtra("p2pId", p2pId);
        PendingIntent piSave = PendingIntent.getBroadcast(mContext, String.valueOf(p2pId).hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Action actionSave = new android.support.v4.app.NotificationCompat.Action.Builder(R.drawable.ic_unsaved, mContext.getString(R.string.deep_link_save_title), piSave).build();

        List<android.support.v4.app.NotificationCompat.Action> actions = new ArrayList<android.support.v4.app.NotificationCompat.Action>();

        // Save action first, then read action
        actions.add(actionSave);
        actions.add(actionRead);
        return actions;
    }


    /**
     * Sends an article with no image.
     */
    public void sendIndexedArticleToWearable(final String mTitle, final String mBrief, final String mP2pId, final String mDate, final int articleNum, final boolean mPremium){
        putIndexedArticleData(mTitle, mBrief, null, mP2pId, mDate, articleNum, mPremium);
    }

    /**
     * A null or empty URL sends nothing at all. If the image load fails or returns no bitmap, the
     * article is sent without an image.
     */
    public void sendIndexedArticleWithImageToWearable(final String mTitle, final String mBrief, final String mImageUrl, final String mP2pId, final String mDate, final int articleNum, final boolean mPremium){
        if(!TextUtils.isEmpty(mImageUrl)){
            mImageLoader.get(mImageUrl, new ImageLoader.ImageListener (){
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    putIndexedArticleData(mTitle, mBrief, null, mP2pId, mDate, articleNum, mPremium);
                }
                @Override
                public boolean onResponse(ImageLoader.ImageContainer response, boolean b) {
                    if(response.getBitmap() == null){
                        putIndexedArticleData(mTitle, mBrief, null, mP2pId, mDate, articleNum, mPremium);
                    } else {
                        putIndexedArticleData(mTitle, mBrief, response.getBitmap(), mP2pId, mDate, articleNum, mPremium);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Each article is written under "/article/<current millis>/<articleNum>". A new path every
     * time means each put creates a fresh item rather than updating one.
     */
    private static void putIndexedArticleData(final String mTitle, final String mBrief, final Bitmap mBitmap, final String mP2pId, final String mDate , final int articleNum, final boolean mPremium){
        // The timestamp in the path keeps each data item unique
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/article/" + Long.toString(new Date().getTime()) + "/" + articleNum);

        dataMapRequest.setUrgent();
        dataMapRequest.getDataMap().putString(WEARABLE_TITLE_KEY, mTitle);
        dataMapRequest.getDataMap().putString(WEARABLE_BRIEF_KEY, mBrief);
        if(mBitmap != null){
            // The bitmap is cropped to a centered square, then encoded as a PNG asset.
            Asset asset = createAssetFromBitmap(getCroppedCenter(mBitmap));
            dataMapRequest.getDataMap().putAsset(WEARABLE_IMAGE_KEY, asset);
        }
        dataMapRequest.getDataMap().putString(WEARABLE_P2PID_KEY, mP2pId);
        dataMapRequest.getDataMap().putString(WEARABLE_DATE_KEY, mDate);
        dataMapRequest.getDataMap().putBoolean(WEARABLE_PREMIUM_KEY, mPremium);

        PutDataRequest request = dataMapRequest.asPutDataRequest();
        request.setUrgent();
        // Removes the articles stored by earlier puts (each path is new, so the newest stays).
        Wearable.DataApi.deleteDataItems(mGoogleApiClient, Uri.parse("wear:/article"), DataApi.FILTER_PREFIX);
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                if (dataItemResult.getStatus().isSuccess()) {
                }
            }
        });
    }

    private static void putReadAloudComplete() {
        // The timestamp gives every completion signal its own path. A put with unchanged data does
        // not fire a change event, so this makes the watch receive each signal.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/aloud_complete/" + Long.toString(new Date().getTime()));

        PutDataRequest request = dataMapRequest.asPutDataRequest();
        request.setUrgent();
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                if (dataItemResult.getStatus().isSuccess()) {
                }
            }
        });
    }

    private static void putNotifyReadingAloud() {
        // Uses the same timestamped-path scheme, so every start of reading reaches the watch as a
        // new item.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/reading_aloud/" + Long.toString(new Date().getTime()));

        PutDataRequest request = dataMapRequest.asPutDataRequest();
        request.setUrgent();
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                if (dataItemResult.getStatus().isSuccess()) {
                }
            }
        });
    }



    /**
     * Volley's image cache. Entries are weighed in KB, so maxSize is a KB budget.
     */
    private class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
    {
        public BitmapLruCache(int maxSize) { super(maxSize); }

        @Override
        public Bitmap getBitmap(String key) {
            return get(key);
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) { put(key, bitmap); }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // A 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39 KB after integer
            // division.
            return value.getByteCount()/1024;
        }
    };

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality argument of 100 has no
     * effect.
     */
    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        Asset asset = null;
        if(bitmap != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            asset = Asset.createFromBytes(byteStream.toByteArray());
        }
        return asset;
    }

    @Override
    public void onPeerConnected(Node node) {

    }

    @Override
    public void onPeerDisconnected(Node node) {

    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Only TYPE_CHANGED events on the exact path "/command" are handled. Commands match by
        // prefix, so "save_x" counts as save, and prefixes are tried in the order shown.
        for (DataEvent event : dataEvents) {
            switch (event.getType()) {
                case DataEvent.TYPE_CHANGED:
                    if(event.getDataItem().getUri().getPath().equals("/command")){
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        String command = dataMapItem.getDataMap().getString("command");
                        String p2pId = dataMapItem.getDataMap().getString("p2p_id");

                        if(command.startsWith("save")) {

                            handleSaveCommand(p2pId);
                        }
                        else if(command.startsWith("open")) {

                            handleOpenCommand(p2pId);
                        }
                        else if(command.startsWith("read_article")) {

                            handleReadCommand(p2pId);
                        }
                        else if (command.startsWith("get_articles")) {

                            // "get_articles" is delegated to the application, which resends the
                            // article list.
                            UniversalNewsApplication.sendArticlesToWearable();
                        }
                        else if (command.startsWith("stop_reading_it")) {

                            handleStopCommand();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Ignores a stop arriving within two seconds of the last handled command of any kind, since
     * lastTime is shared.
     */
    private void handleStopCommand() {
        long currentTime = new Date().getTime();

        if((currentTime - lastTime) >= TWO_SECONDS) {
            lastTime = currentTime;

            stopTextPlayback();
        }
    }

    private void handleSaveCommand(String p2pId) {
        long currentTime = new Date().getTime();

        // A story ID that differs from the last one (ignoring case) is handled at once; a repeat
        // needs two seconds. With the same ID at t=0 and t=1500 ms, the second is dropped; at
        // t=2000 ms it is accepted.
        if(!p2pId.equalsIgnoreCase(lastReceivedP2pId) || ((currentTime -  lastTime) >= TWO_SECONDS)) {
            lastReceivedP2pId = p2pId;
            lastTime = currentTime;

            Intent i = new Intent(mContext.getString(R.string.deep_link_save_article_action));
            i.putExtra("p2pId", p2pId);
            mContext.sendBroadcast(i);
        }
    }

    private void handleOpenCommand(String p2pId) {
        long currentTime = new Date().getTime();

        if(!p2pId.equalsIgnoreCase(lastReceivedP2pId) || ((currentTime -  lastTime) >= TWO_SECONDS)) {
            lastReceivedP2pId = p2pId;
            lastTime = currentTime;

            Intent openIntent = new Intent(mContext, MainActivity.class);
            openIntent.putExtra("p2pid-key", p2pId);
            openIntent.putExtra("source-key", "src-wearable");
            // NEW_TASK is required because the activity is started from the application context.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(openIntent);
        }
    }

    /**
     * The pending ID is cleared first, so a replay from onInit is not replayed again.
     */
    private void handleReadCommand(String p2pId) {
        mPendingReadP2pId = "";
        long currentTime = new Date().getTime();

        if(!p2pId.equalsIgnoreCase(lastReceivedP2pId) || ((currentTime -  lastTime) >= TWO_SECONDS)) {

            // The debounce is recorded only when the engine is ready. Otherwise the replay from
            // onInit, which comes within two seconds with the same ID, would be dropped.
            if(mTTSReady) {
                lastReceivedP2pId = p2pId;
                lastTime = currentTime;
            }

            readArticle(p2pId);
        }
    }

    /**
     * Crops the largest centered square. For 800x600, x = 400 - 300 = 100, giving a 600x600 square
     * from (100, 0); a portrait image is cropped vertically instead.
     */
    private static Bitmap getCroppedCenter(Bitmap srcBmp){
        Bitmap dstBmp;
        if (srcBmp.getWidth() >= srcBmp.getHeight()){

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        }else{

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }
        return dstBmp;
    }
}
