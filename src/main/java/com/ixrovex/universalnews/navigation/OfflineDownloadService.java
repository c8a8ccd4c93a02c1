/*
 * Downloads the section and taxonomy front pages for offline reading one at a time on a background
 * task queue, and saves progress in shared preferences so an interrupted run resumes where it
 * stopped. An ACTION_DOWNLOAD_OFFLINE intent, or saved progress found in onCreate, loads the front
 * page list and passes it to downloadAllSectionsInBackground, which posts one task for each
 * remaining section. Each finished section calls notifyUpdateStatus, which stores the count,
 * broadcasts it and refreshes a foreground progress notification through updateStatus. A failed
 * section clears the queue and waits for connectivity before it resumes. Every queued task checks
 * the static in-progress flag, so cancelOfflineDownload stops the remaining work by clearing it.
 */
package com.ixrovex.universalnews.navigation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.universalnews.util.TaskQueue;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.util.ConnectivityChangeRetryManager;
import com.ixrovex.universalnews.util.Constants;

import java.util.ArrayList;

public class OfflineDownloadService extends Service
{
    private static final String ACTION_DOWNLOAD_OFFLINE = "com.ixrovex.universalnews.navigation.action.DOWNLOAD_OFFLINE";
    private static final String ACTION_DOWNLOAD_CANCEL = "com.ixrovex.universalnews.navigation.action.DOWNLOAD_CANCEL";

    /**
     * Shared by the background thread, the queued tasks and the connectivity retry callback; it is
     * replaced on each pass through downloadAllSectionsInBackground.
     */
    private static TaskQueue mTaskQueue;
    private static SharedPreferences mSharedPreferences;
    private static Context mContext;
    /**
     * Set when a run starts and cleared on completion, on a failed front page load or on cancel;
     * queued tasks and downloadSingleSection check it, so clearing it stops the sections not yet
     * fetched.
     */
    private static boolean mDownloadInProgress;
    /**
     * Built in onCreate from the package name, so updateStatus can only broadcast after onCreate
     * has run.
     */
    private static String downloadUpdateAction;

    private UniversalNewsApplication App;
    private NotificationManager mNotifyManager;

    public OfflineDownloadService()
    {
    }

    @Override
    public void onCreate()
    {
        Ensighten.evaluateEvent(this, "onCreate", null);
        super.onCreate();
        mContext = this;
        App = (UniversalNewsApplication) getApplication();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        downloadUpdateAction = mContext.getPackageName() + ".download.update.action";
        // The default and reset value -1 gives startIndex 0, so nothing resumes; any saved
        // progress of 0 or more, such as 3, gives 4 and restarts the interrupted download when the
        // service is created again.
        int startIndex = Math.round(mSharedPreferences.getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1));
        startIndex = startIndex + 1;
        if (startIndex > 0)
            downloadOfflineContentWithProgressNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Ensighten.evaluateEvent(this, "onStartCommand", new Object[]{intent, new Integer(flags), new Integer(startId)});
        // START_STICKY lets the system restart the service with a null intent, which does nothing
        // here apart from the resume check in onCreate.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_OFFLINE.equals(action)) {
                downloadOfflineContentWithProgressNotification();
            } else if (ACTION_DOWNLOAD_CANCEL.equals(action)) {
                cancelOfflineDownload();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Ensighten.evaluateEvent(this, "onBind", new Object[]{intent});
        return null;
    }

    /**
     * Starts this service to perform action Download Offline content.
     */
    public static void startActionDownloadOffline(Context context)
    {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.navigation.OfflineDownloadService", "startActionDownloadOffline", new Object[]{context});
        Intent intent = new Intent(context, OfflineDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD_OFFLINE);
        context.startService(intent);
    }

    /**
     * Starts this service to cancel download offline content.
     */
    public static void startActionDownloadCancel(Context context)
    {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.navigation.OfflineDownloadService", "startActionDownloadCancel", new Object[]{context});
        Intent intent = new Intent(context, OfflineDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD_CANCEL);
        context.startService(intent);
    }

    private void cancelOfflineDownload()
    {
        Ensighten.evaluateEvent(this, "cancelOfflineDownload", null);
        mDownloadInProgress = false;

        if (mTaskQueue != null)
            mTaskQueue.clear();

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id that updateStatus posts and promotes to the foreground.
        nm.cancel(13001);

        SharedPreferences.Editor dspEditor = mSharedPreferences.edit();
        // Resetting both values to -1 keeps onCreate from resuming the cancelled run.
        dspEditor.putFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1);
        dspEditor.putInt(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF, -1);
        dspEditor.commit();
        stopSelf();
    }

    private void downloadOfflineContentWithProgressNotification()
    {
        Ensighten.evaluateEvent(this, "downloadOfflineContentWithProgressNotification", null);
        // Prevents a second concurrent run, for example when onCreate has already resumed and an
        // ACTION_DOWNLOAD_OFFLINE intent arrives next.
        if (!mDownloadInProgress) {
            mDownloadInProgress = true;

            App.getDataManager().getFrontPageItems(true, new CompletionListener() {
                public void onCompletion(boolean successful, Object param) {
                    Ensighten.evaluateEvent(this, "onCompletion", new Object[]{new Boolean(successful), param});
                    if (successful) {
                        ArrayList<FrontPageItem> frontPages = (ArrayList<FrontPageItem>) param;
                        downloadAllSectionsInBackground(frontPages);
                    } else {
                        // Clearing the flag on a failed load lets a later request start a new run.
                        mDownloadInProgress = false;
                        stopSelf();
                    }
                }
            });
        }
    }

    private void downloadAllSectionsInBackground(final ArrayList<FrontPageItem> frontPages)
    {
        Ensighten.evaluateEvent(this, "downloadAllSectionsInBackground", new Object[]{frontPages});
        Thread downloadThread = new Thread(new Runnable() {
            public void run() {
                Ensighten.evaluateEvent(this, "run", null);

                final ArrayList<FrontPageItem> frontPagesToDownload = new ArrayList<FrontPageItem>();

                // Keeps only SECTION and TAXONOMY pages, the two types downloadSingleSection can
                // fetch; the retry path passes the filtered list back in, so the repeated filter
                // changes nothing.
                for (FrontPageItem frontPage : frontPages) {
                    if (frontPage.getPageType() == FrontPageItem.PageType.SECTION || frontPage.getPageType() == FrontPageItem.PageType.TAXONOMY) {
                        frontPagesToDownload.add(frontPage);
                    }
                }

                // A fresh queue replaces any earlier one, which the retry path stops before it
                // re-enters here.
                mTaskQueue = new TaskQueue();
                mTaskQueue.clear();
                mTaskQueue.start();

                // The saved progress counts finished sections, so it is the index to resume at. A
                // value outside the filtered list restarts from the first section.
                int startIndex = Math.round(mSharedPreferences.getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1));
                // With 10 sections and saved progress 4, sections 4 to 9 are queued; a saved 12
                // after the list shrank to 10 starts again at 0.
                if (startIndex < 0 || startIndex >= frontPagesToDownload.size())
                    startIndex = 0;
                final int finStartIndex = startIndex;
                // Posted first, so the notification appears before any section downloads; with an
                // empty list it reports 0 of 0, which notifyUpdateStatus treats as finished.
                mTaskQueue.post(new Runnable() {
                    public void run() {
                        Ensighten.evaluateEvent(this, "run", null);
                        if (mDownloadInProgress) {
                            // display section number being downloaded
                            notifyUpdateStatus(finStartIndex, frontPagesToDownload.size());
                        }
                    }
                });
                for (int i = startIndex; i<frontPagesToDownload.size(); i++) {
                    final int finI = i;
                    // Sections are posted in index order, each carrying its own index in finI.
                    mTaskQueue.post(new Runnable() {
                        public void run() {
                            Ensighten.evaluateEvent(this, "run", null);
                            if (mDownloadInProgress) {
                                // A section counts as failed when the device is offline, when its
                                // fetch throws, or when it yields no items; in the last case its
                                // progress has already been saved as done.
                                if (!NetworkUtilities.isOnline(mContext) || !downloadSingleSection(frontPagesToDownload, finI)) {
                                    // connectivity error, pause downloads until connection is available:
                                    // the later sections are dropped and queued again after the retry
                                    mTaskQueue.clear();
                                    // The callback runs later, when the retry manager reports
                                    // connectivity; it retries only the failed section and then
                                    // rebuilds the queue from the saved progress.
                                    ConnectivityChangeRetryManager.getInstance(mContext, new ConnectivityChangeRetryManager.ConnectivityChangeCallback() {
                                        public void doCallback() {
                                            Ensighten.evaluateEvent(this, "doCallback", null);
                                            if (mTaskQueue == null) {
                                                mTaskQueue = new TaskQueue();
                                            }
                                            // restart task queue
                                            mTaskQueue.start();
                                            mTaskQueue.post(new Runnable() {
                                                public void run() {
                                                    Ensighten.evaluateEvent(this, "run", null);
                                                    if (mDownloadInProgress) {
                                                        notifyUpdateStatus(finI, frontPagesToDownload.size());
                                                        // The download then resumes at the saved progress,
                                                        // which a second failure leaves at this section.
                                                        downloadSingleSection(frontPagesToDownload, finI);
                                                        // The queue is stopped before the recursive call,
                                                        // which creates and starts a new one.
                                                        mTaskQueue.stop();
                                                        if (mDownloadInProgress)
                                                            downloadAllSectionsInBackground(frontPagesToDownload);
                                                    }
                                                }
                                            });
                                        }
                                    }, false);
                                }
                            }
                        }
                    });
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Saves progress as the number of finished sections until it reaches sectionCnt, then resets
     * both values to -1 and ends the run; for example notifyUpdateStatus(10, 10) after the last of
     * ten sections clears the preferences, so onCreate will not resume.
     */
    private void notifyUpdateStatus(float progress, int sectionCnt)
    {
        Ensighten.evaluateEvent(this, "notifyUpdateStatus", new Object[]{new Float(progress), new Integer(sectionCnt)});
        SharedPreferences.Editor dspEditor = mSharedPreferences.edit();
        if (progress < sectionCnt) {
            dspEditor.putFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, progress);
            dspEditor.putInt(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF, sectionCnt);
            dspEditor.commit();
        }
        else {
            dspEditor.putFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, -1);
            dspEditor.putInt(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF, -1);
            dspEditor.commit();
        }
        if (progress >= sectionCnt)
            mDownloadInProgress = false;
        updateStatus(progress, sectionCnt);
    }

    private void updateStatus(float progress, int sectionCnt)
    {
        Ensighten.evaluateEvent(this, "updateStatus", new Object[]{new Float(progress), new Integer(sectionCnt)});
        Intent downloadProgressIntent = new Intent();
        // Listeners registered for downloadUpdateAction receive the float progress and the section
        // count.
        downloadProgressIntent.setAction(downloadUpdateAction);
        downloadProgressIntent.putExtra(Constants.DOWNLOAD_UPDATE_ACTION_PROGRESS_EXTRA, progress);
        downloadProgressIntent.putExtra(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_EXTRA, sectionCnt);
        mContext.sendBroadcast(downloadProgressIntent);
        // The notification's cancel button sends this broadcast; the drawer hands it on as
        // ACTION_DOWNLOAD_CANCEL to this service.
        Intent cancelBroadcastIntent = new Intent(mContext.getPackageName() +
                ".download.cancel.action");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                mContext, 0, cancelBroadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action actionCancel = new NotificationCompat.Action.Builder(R.drawable.ic_media_stop,
                "Cancel Download", cancelPendingIntent).build();

        // Created on first use and reused for each later update.
        if (mNotifyManager == null) {
            mNotifyManager = ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle("Downloading Content")
                .setContentText("0%")
                .setSmallIcon(R.drawable.notification_icon);

        // The bar shows finished sections out of sectionCnt, with the float progress truncated to
        // an int.
        mBuilder.setProgress(sectionCnt, (int)progress, false);

        boolean isOngoing = false;
        if (progress < sectionCnt) {
            mBuilder.addAction(actionCancel);
            isOngoing = true;
            // The percentage is truncated: 3 of 12 sections gives 25, and 2 of 3 gives 66.
            String progressValue = String.valueOf((int) ((progress / (float) sectionCnt) * 100));
            mBuilder.setContentText(mContext.getResources().getString(R.string.progress_notification_message, progressValue));
        }
        else {
            // A finished run shows the complete message while online and the offline message
            // otherwise; both remove the progress bar.
            if (NetworkUtilities.isOnline(mContext)) {
                mBuilder.setContentText(mContext.getResources().getString(R.string.progress_notification_complete)).setProgress(0,0,false);
            }
            else {
                mBuilder.setContentText(mContext.getResources().getString(R.string.progress_notification_offline)).setProgress(0,0,false);
            }
        }

        Notification notification = mBuilder.build();
        if (isOngoing)
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        else {
            // The final notification is posted outside the foreground, so it stays after the
            // service stops.
            stopForeground(true);
            stopSelf();
        }
        mNotifyManager.notify(13001, notification);
        if (isOngoing)
            startForeground(13001, notification);
    }

    private boolean downloadSingleSection(ArrayList<FrontPageItem> frontPagesToDownload, int index)
    {
        Ensighten.evaluateEvent(this, "downloadSingleSection", new Object[]{frontPagesToDownload, new Integer(index)});
        // Stays empty unless a fetch returns items, so an unmatched page type or an empty section
        // both end in false.
        ArrayList<ContentItem> items = new ArrayList<ContentItem>();
        try {
            FrontPageItem frontPageItem = frontPagesToDownload.get(index);
            if (frontPageItem.getPageType() == FrontPageItem.PageType.SECTION) {
                items = DSWebCacheInterface.PullContentSectionAndCache(
                        mContext, String.valueOf(frontPageItem.getId()), 0, 100,
                        "full", "Article,BlogPost,Columnist,Column", false, "&tax_include=true", true);
            } else if (frontPageItem.getPageType() == FrontPageItem.PageType.TAXONOMY) {
                items = DSWebCacheInterface.PullFollowingSectionAndCache(
                        mContext, String.valueOf(frontPageItem.getId()), 100, true);
            }
            // A cancel during the fetch returns true, so the caller does not start the
            // connectivity retry, and it skips saving progress that the cancel has just reset.
            if (!mDownloadInProgress)
                return true;
            // Records index + 1 finished sections before the item count is checked.
            notifyUpdateStatus(index + 1, frontPagesToDownload.size());
        }
        catch (Exception e) {
            // Any exception from the list access or the fetch is reported as failure, which sends
            // the caller into the connectivity retry.
            return false;
        }
        return (items.size()>0);
    }
}
