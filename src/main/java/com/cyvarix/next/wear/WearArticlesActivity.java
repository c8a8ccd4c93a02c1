/*
 * Runs a wearable screen that asks the paired device for articles over the Wearable Data Layer and
 * shows them in a GridViewPager, one row per article. Once the GoogleApiClient connects, the
 * activity listens for data items and puts an urgent /command item. Incoming /article items become
 * WearArticle objects, whose images are fetched asynchronously as assets, and are added to
 * ArticleActionGridPagerAdapter on the UI thread. Items on the reading-aloud paths flip a shared
 * mTTSActive flag and broadcast a package-named action, which receivers registered by each row's
 * read-aloud page use to redraw their button. List changes wait until the pager's scroll state is
 * idle, retrying every 500 ms, and the tracked row and column are restored after each add.
 */
package com.cyvarix.next.wear;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own Data Layer, connection and node listener, so every callback below works against
 * the single mGoogleApiClient field, which onActivityResult may replace with a newly built client.
 */
public class WearArticlesActivity extends FragmentActivity implements DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, NodeApi.NodeListener {

    private final static String TAG = WearArticlesActivity.class.getSimpleName();
    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a Play services error dialog is up; onStart skips connecting until the dialog is
     * cancelled or returns a result.
     */
    private boolean mResolvingError;
    private ArticleActionGridPagerAdapter mGridPagerAdapter;
    private GridViewPager mGridViewPager;
    private final int ERROR_DIALOG_REQUEST_CODE = 1001;
    /**
     * Set in onCreate and read by the data callbacks, the adapter and its button actions to send
     * broadcasts, show toasts and load strings.
     */
    private static Context mContext;
    /**
     * Row and column of the selected page, kept by the page listener so addArticle can put the
     * pager back there after the data set changes.
     */
    private int mCurrentRow = 0;
    private int mCurrentColumn = 0;
    /**
     * Last scroll state from the pager; adds and background refreshes run only when it equals
     * ViewPager.SCROLL_STATE_IDLE, otherwise they retry later.
     */
    private int mPageScrollState = 0;
    private Handler mHandler;
    /**
     * Whether the phone reports reading aloud; set by the /reading_aloud and /aloud_complete items
     * and read when read-aloud pages are built or told to redraw.
     */
    private boolean mTTSActive = false;
    /**
     * Visible until the adapter builds its first page, which hides it.
     */
    private static View mProgress;
    /**
     * Broadcast action shared by the sender and every receiver; it is prefixed with the package
     * name in onCreate.
     */
    private String mAudioStateChangedAction;
    private boolean mPeerConnected = false;
    /**
     * One receiver per row, keyed by row index; a row's receiver is swapped when its read-aloud
     * page is rebuilt, and all of them are unregistered in onDestroy.
     */
    private SparseArray<BroadcastReceiver> mAudioStateReceivers = new SparseArray<BroadcastReceiver>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = getBaseContext();
        mHandler = new Handler();
        mAudioStateChangedAction = getApplicationContext().getPackageName() + ".download.cancel.action";
        setContentView(R.layout.wear_articles_activity);

        setupUI();

        // Only built here; connecting is left to onStart, so the connection callbacks begin after
        // the activity starts.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void setupUI() {
        mProgress = findViewById(R.id.wear_articles_progress);
        mGridViewPager = (GridViewPager) findViewById(R.id.pager);
        mGridPagerAdapter = new ArticleActionGridPagerAdapter(this, getFragmentManager());
        mGridViewPager.setAdapter(mGridPagerAdapter);
        // Tracks selection and scroll state only; nothing in this listener changes the article
        // list.
        mGridViewPager.setOnPageChangeListener(new GridViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, int i2, float v, float v2, int i3, int i4) {
            }

            @Override
            public void onPageSelected(int row, int col) {
                mCurrentRow = row;
                mCurrentColumn = col;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPageScrollState = state;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while an error dialog is resolving, so a failed connection is not retried
        // underneath the dialog.
        if (!mResolvingError) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Listener removal and disconnect happen only on a connected client; onConnected adds the
        // listener again on the next start.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters each receiver registered by read-aloud pages; clearing afterwards leaves no
        // entries that could be unregistered a second time.
        for (int i = 0; i < mAudioStateReceivers.size(); i++) {
            mActivity.unregisterReceiver(mAudioStateReceivers.valueAt(i));
        }
        mAudioStateReceivers.clear();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mResolvingError = false;
        // Listening starts before the request is put, so article items sent in reply reach
        // onDataChanged.
        Wearable.DataApi.addListener(mGoogleApiClient, this);

        PutDataMapRequest dataMap = PutDataMapRequest.create("/command");
        dataMap.setUrgent();
        // The millisecond clock is appended to get_articles, so the item's content differs on
        // every connect instead of matching the previous request.
        dataMap.getDataMap().putString("command", "get_articles" + Long.toString(System.currentTimeMillis()));
        PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();
        PendingResult<DataApi.DataItemResult> pResult = Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        pResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                // A failed put only shows a toast; no retry is made until the next connect.
                if (!result.getStatus().isSuccess()) {
                    Toast.makeText(mContext, "Not Connected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        // Only these three codes get a dialog; any other failure is ignored and leaves
        // mResolvingError false, so the next onStart tries again.
        if (errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || errorCode == ConnectionResult.SERVICE_DISABLED) {
            mResolvingError = true;
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                    mActivity, ERROR_DIALOG_REQUEST_CODE);
            // A cancelled dialog resolves nothing, so the next start connects again.
            errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mResolvingError = false;
                }
            });
            errorDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the dialog's request code ends resolving; only RESULT_OK builds a fresh
        // client and connects at once, otherwise connecting waits for the next onStart.
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(Wearable.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                mGoogleApiClient.connect();
            }
        }

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Only TYPE_CHANGED events are handled, so deleted items fall through the switch. Paths
        // are matched with contains in this order, so a path holding /article is treated as an
        // article even if it also holds one of the other segments.
        Iterator<DataEvent> dataIter = dataEvents.iterator();
        while (dataIter.hasNext()) {
            DataEvent dataEvent = dataIter.next();
            switch (dataEvent.getType()) {
                case DataEvent.TYPE_CHANGED:
                    if (dataEvent.getDataItem().getUri().getPath().contains("/article")) {
                        handleStateChanged(dataEvent.getDataItem());
                    } else if (dataEvent.getDataItem().getUri().getPath().contains("/aloud_complete")) {
                        handleAloudComplete();
                    } else if (dataEvent.getDataItem().getUri().getPath().contains("/reading_aloud")) {
                        handleReadingAloud();
                    }
                    break;
            }
        }
    }


    private void handleAloudComplete() {
        mTTSActive = false;
        updateReadItToMeButtons();
    }

    private void handleReadingAloud() {
        mTTSActive = true;
        updateReadItToMeButtons();
    }

    /**
     * Sends the action without extras; each receiver reads mTTSActive itself, so the flag must be
     * set before this is called, as both handlers do.
     */
    private void updateReadItToMeButtons() {
        Intent i = new Intent();
        i.setAction(mAudioStateChangedAction);
        mContext.sendBroadcast(i);
    }

    /**
     * Keys are read from the DataMap; a missing string key yields null and a missing premium key
     * yields false.
     */
    private void handleStateChanged(DataItem dataItem) {
        dataItem.getUri().getPathSegments();
        final DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
        final String title = dataMap.getString("wearable_title_key");
        final String p2pId = dataMap.getString("wearable_p2pid_key");
        final String date = dataMap.getString("wearable_date_key");
        final String brief = dataMap.getString("wearable_brief_key");
        final boolean isPremium = dataMap.getBoolean("wearable_premium_key");
        final Asset asset = dataMap.getAsset("wearable_image_key");
        // Without an image asset the article is added straight away with a null image; with one,
        // nothing happens until the asset's file descriptor result arrives.
        if (asset == null) {
            WearArticle article = new WearArticle(title, brief, null, p2pId, date, isPremium);

            replaceOrAddArcticle(article);
        } else {
            Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).setResultCallback(new ResultCallback<DataApi.GetFdForAssetResult>() {
                @Override
                public void onResult(DataApi.GetFdForAssetResult getFdForAssetResult) {
                    // If the fetch fails or there is no stream, the article is dropped rather than
                    // added without an image.
                    if (getFdForAssetResult.getStatus().isSuccess()) {
                        // decode the stream
                        InputStream assetInputStream = getFdForAssetResult.getInputStream();
                        if (assetInputStream != null) {
                            // decodeStream returns null for data it cannot decode, in which case
                            // the article is still added with no image.
                            Bitmap image = BitmapFactory.decodeStream(assetInputStream);
                            try {
                                assetInputStream.close();
                                // Built only after close succeeds; if close throws IOException the
                                // article is never added.
                                final WearArticle article = new WearArticle(title, brief, image, p2pId, date, isPremium);
                                replaceOrAddArcticle(article);
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Has two outcomes: an existing row gains an image it lacked, or a new p2pId is added. An
     * existing row whose image is already set, or an update that has no image, changes nothing, so
     * the title, brief, date and premium flag of a known article are never refreshed.
     */
    private void replaceOrAddArcticle(final WearArticle article) {
        final int exisitngIndex = existingArticleIndex(article.p2pId);
        if (exisitngIndex >= 0 && article.image != null && mGridPagerAdapter.getArticle(exisitngIndex).image == null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBackground(exisitngIndex, article);
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Looked up again inside the posted task, since other posted adds may have
                    // inserted this p2pId after the first lookup.
                    int existingIndex = existingArticleIndex(article.p2pId);
                    if (existingIndex < 0) {
                        addArticle(article);
                    }
                }
            });
        }
    }

    private void addArticle(final WearArticle article) {
        // While the user swipes, the add is retried every 500 ms until the scroll state is idle,
        // with no limit on the number of retries.
        if (mPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
            // A deferred add for a p2pId that was added in the meantime is dropped.
            if (existingArticleIndex(article.p2pId) >= 0) {
                return;
            }
            mGridPagerAdapter.addArticle(article);
            mGridPagerAdapter.notifyDataSetChanged();
            // Puts the pager back on the tracked page after the data set change.
            mGridViewPager.setCurrentItem(mCurrentRow, mCurrentColumn);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addArticle(article);
                }
            }, 500);
        }
    }

    /**
     * Stores the image on the row, then asks for a redraw only if the current row is the refreshed
     * one or next to it. For example, when viewing row 4, a refresh of row 5 redraws because 4
     * lies in 4..6, while a refresh of row 7 does not because 4 is outside 6..8. Retries every 500
     * ms while scrolling, like addArticle.
     */
    private void refreshBackground(final int index, final WearArticle article) {
        if (mPageScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mGridPagerAdapter.setArticleImage(index, article.image);
            // getCurrentItem gives the column in x and the row in y, so y is compared with the row
            // index.
            Point currentPoint = mGridViewPager.getCurrentItem();
            final int positon = currentPoint.y;
            if (positon <= index + 1 && positon >= index - 1) {
                mGridPagerAdapter.notifyRowBackgroundChanged(index);
            }
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshBackground(index, article);
                }
            }, 500);

        }
    }

    /**
     * Linear scan over the rows comparing p2pId with equals; returns the first matching row or -1.
     * The argument must not be null, while a stored article whose p2pId is null simply fails to
     * match.
     */
    private int existingArticleIndex(String p2pId) {
        for (int i = 0; i < mGridPagerAdapter.getRowCount(); i++) {
            WearArticle exhistingArticle = mGridPagerAdapter.getArticle(i);
            if (p2pId.equals(exhistingArticle.p2pId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds one article; image may be null until its asset is fetched, and is then set in place by
     * setArticleImage. The constructor boxes the boolean premium argument, so isPremium starts
     * non-null.
     */
    private class WearArticle {
        public String title;
        public String brief;
        public Bitmap image;
        public String p2pId;
        public String date;
        public Boolean isPremium;

        public WearArticle(String theTitle, String theBrief, Bitmap theImage, String theP2PId, String theDate, boolean premium) {
            title = theTitle;
            brief = theBrief;
            image = theImage;
            p2pId = theP2PId;
            date = theDate;
            isPremium = premium;
        }
    }

    @Override
    public void onPeerConnected(Node node) {
        mPeerConnected = true;
    }

    @Override
    public void onPeerDisconnected(Node node) {
        mPeerConnected = false;
    }

    /**
     * Backs the grid: a row index equals the article's position in mArticles, and every row has
     * four columns. Rows are only appended in this code, never removed, so an index found by
     * existingArticleIndex stays valid.
     */
    public class ArticleActionGridPagerAdapter extends FragmentGridPagerAdapter {

        private ArrayList<WearArticle> mArticles = new ArrayList<WearArticle>();

        public ArticleActionGridPagerAdapter(Context ctx, FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getRowCount() {
            return mArticles.size();
        }

        @Override
        public int getColumnCount(int i) {
            return 4;
        }

        public void addArticle(WearArticle article) {
            mArticles.add(article);
        }

        public void setArticle(int index, WearArticle article) {
            mArticles.set(index, article);
        }

        public void setArticleImage(int index, Bitmap image) {
            WearArticle foundArticle = mArticles.get(index);
            foundArticle.image = image;
        }

        public WearArticle getArticle(int index) {
            return mArticles.get(index);
        }

        public ArrayList<WearArticle> getArticles() {
            return mArticles;
        }

        @Override
        public Fragment getFragment(final int row, int col) {
            // Hides the loading indicator as soon as any page is built, which needs at least one
            // article to exist.
            mProgress.setVisibility(View.GONE);
            Fragment fragment = null;
            if (col == 1) {
                final ActionFragment actionFragment = new ActionFragment();
                actionFragment.setAction(new GenericCallback() {
                    @Override
                    public void run() {
                        ListenerService.putControlData(mContext, "save", mArticles.get(row).p2pId);
                    }
                });
                actionFragment.updateImageAndName(mContext.getResources().getString(R.string.save_to_phone), R.drawable.ic_unsaved, R.drawable.ic_saved);
                fragment = actionFragment;
            } else if (col == 2) {
                final ActionFragment actionFragment = new ActionFragment();
                actionFragment.setAction(new GenericCallback() {
                    @Override
                    public void run() {
                        if (mTTSActive) {
                            ListenerService.putControlData(mContext, "stop_reading_it", mArticles.get(row).p2pId);
                        } else {
                            ListenerService.putControlData(mContext, "read_article", mArticles.get(row).p2pId);
                        }
                    }
                });
                actionFragment.setPreventInvert(true);
                // The initial icon follows mTTSActive at build time; the receiver below keeps it
                // in step afterwards.
                if (mTTSActive) {
                    actionFragment.updateImageAndName(mContext.getResources().getString(R.string.read_it_to_me_stop), R.drawable.white_stop, R.drawable.blue_stop);
                } else {
                    actionFragment.updateImageAndName(mContext.getResources().getString(R.string.read_it_to_me), R.drawable.ic_read_it_to_me, R.drawable.ic_read_it_to_me_active);
                }
                IntentFilter stopReceiverFilter = new IntentFilter();
                stopReceiverFilter.addAction(mAudioStateChangedAction);
                BroadcastReceiver audioStateChangedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equalsIgnoreCase(mAudioStateChangedAction)) {
                            if (mTTSActive) {
                                actionFragment.updateImageAndName(mContext.getResources().getString(R.string.read_it_to_me_stop), R.drawable.white_stop, R.drawable.blue_stop);
                            } else {
                                actionFragment.updateImageAndName(mContext.getResources().getString(R.string.read_it_to_me), R.drawable.ic_read_it_to_me, R.drawable.ic_read_it_to_me_active);
                            }
                        }
                    }
                };
                // A rebuilt read-aloud page for the same row replaces that row's receiver, so each
                // row keeps at most one registered receiver.
                BroadcastReceiver oldReceiver = mAudioStateReceivers.get(row);
                if (oldReceiver != null) {
                    mActivity.unregisterReceiver(oldReceiver);
                }
                mActivity.registerReceiver(audioStateChangedReceiver, stopReceiverFilter);
                mAudioStateReceivers.put(row, audioStateChangedReceiver);
                fragment = actionFragment;
            } else if (col == 3) {
                final ActionFragment actionFragment = new ActionFragment();
                actionFragment.setAction(new GenericCallback() {
                    @Override
                    public void run() {
                        ListenerService.putControlData(mContext, "open", mArticles.get(row).p2pId);
                    }
                });
                actionFragment.updateImageAndName(mContext.getResources().getString(R.string.open_on_phone), R.drawable.ic_send_to_phone, R.drawable.ic_send_to_phone_active);
                fragment = actionFragment;
            } else {
                String date = mArticles.get(row).date;
                String title = mArticles.get(row).title;
                int cardIcon = R.drawable.card_icon;
                // isPremium is unboxed here, and the premium icon is used only when it is true.
                if (mArticles.get(row).isPremium) {
                    cardIcon = R.drawable.card_icon_premium;
                }
                CardFragment cardFragment = CardFragment.create(date, title, cardIcon);
                fragment = cardFragment;
            }
            return fragment;
        }

        @Override
        public Drawable getBackgroundForRow(int row) {
            // Rows stay transparent until their image arrives; the bitmap is then wrapped as the
            // row background.
            Drawable background = new ColorDrawable(Color.TRANSPARENT);
            Bitmap theImage = mArticles.get(row).image;
            if (theImage != null) {
                background = new BitmapDrawable(getResources(), theImage);
            }
            return background;
        }
    }
}
