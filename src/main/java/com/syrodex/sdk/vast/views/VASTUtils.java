package com.syrodex.sdk.vast.views;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.vast.elements.MediaFile;

import java.util.List;

/**
 * @hide
 */
public class VASTUtils {

    /**
     * Shared by all activities. It is set when this class hid an action bar and cleared when it
     * showed one.
     */
    private static boolean actionBarHidden = false;

    /**
     * Get media file uri with most match compare to width and height
     * 
     * @param vastadContents video ad which includes all vast information
     * @param desiredWidth desired width of the media file
     * @param desiredHeight desired height of media file
     */
    public static Uri getBestMatchedMediaFileUri(InLine vastadContents, int desiredWidth,
            int desiredHeight) {
        // Stays null when the list is null or has no mp4 or webm file.
        Uri mediaUrl = null;
        MediaFile bestMediaFile = null;
        List<MediaFile> mediaFiles = vastadContents.getCreatives().getLinearCreative().getLinear()
                .getMediaFiles().getMediaFileList();
        if (mediaFiles != null) {
            for (MediaFile mediaFile : mediaFiles) {
                String type = mediaFile.getType();
                // Only these two MIME types are candidates, and the first one becomes the starting
                // best.
                if (type.equals("video/mp4") || type.equals("video/webm")) {
                    // currently choose the bestmatched media file only based on
                    // the aspect ratio of the applicationview
                    if (bestMediaFile == null) {
                        bestMediaFile = mediaFile;
                    } else {
                        // The closest aspect ratio wins. For 1080x1920 (0.5625), a 360x640 file
                        // (0.5625) beats a 640x360 one (1.78). Ties keep the earlier file.
                        float screenRatio = desiredWidth / (float) desiredHeight;
                        float bestRatio = bestMediaFile.getWidth() / (float) bestMediaFile.getHeight();
                        float temp = mediaFile.getWidth() / (float) mediaFile.getHeight();

                        if (Math.abs(temp - screenRatio) < Math.abs(bestRatio - screenRatio)) {
                            bestMediaFile = mediaFile;
                        }

                    }
                }
            }
        }
        if (bestMediaFile != null) {
            mediaUrl = Uri.parse(bestMediaFile.getVideoUrl());
        }
        return mediaUrl;
    }

    /**
     * Return the current status of actionbar
     * 
     * @return true of actionbar hidden otherwise returns false
     */
    public static boolean isActionBarHidden() {
        return actionBarHidden;
    }

    /**
     * Check the current visibility status of actionbar
     * 
     * @param activity the activity which contains the actionbar
     * @return true actionbar is visible otherwise false
     */
    public static boolean isActivityActionBarShowing(Activity activity) {
        boolean visible = false;
        // check the native action bar
        if (Build.VERSION.SDK_INT >= 11) {
            android.app.ActionBar ab = activity.getActionBar();
            if (ab != null && ab.isShowing()) {
                visible = true;
            }
        }

        // check the support library action bar, if the activity has one
        try {
            // Looked up by reflection so no support library is needed at compile time. A missing
            // method, a null bar or any other failure counts as no support bar.
            Object sab = activity.getClass()
                    .getMethod("getSupportActionBar")
                    .invoke(activity);

            if ((Boolean) sab.getClass()
                    .getMethod("isShowing")
                    .invoke(sab)) {
                visible = true;
            }
        } catch (Exception ex) {
            // no support action bar available
        }
        return visible;
    }

    /**
     * Hides activity action Bar
     * 
     * @param activity context to operate with actionbar
     */
    public static void hideActivityActionBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 11) {
            ActionBar appActionBar = activity.getActionBar();
            if (appActionBar != null) {
                appActionBar.hide();
                actionBarHidden = true;
            }
        }

        // hide the support library action bar, if the activity has one
        try {
            Object sab = activity.getClass()
                    .getMethod("getSupportActionBar")
                    .invoke(activity);

            sab.getClass()
                    .getMethod("hide")
                    .invoke(sab);

            // The flag is set only if the hide call succeeded.
            actionBarHidden = true;
        } catch (Exception ex) {
            // no support action bar available
        }
    }

    /**
     * Shows activity action Bar
     * 
     * @param activity context to operate with actionbar
     */
    public static void showActivityActionBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 11) {
            ActionBar appActionBar = activity.getActionBar();
            if (appActionBar != null) {
                appActionBar.show();
                actionBarHidden = false;
            }
        }

        // show the support library action bar, if the activity has one
        try {
            Object sab = activity.getClass()
                    .getMethod("getSupportActionBar")
                    .invoke(activity);

            sab.getClass()
                    .getMethod("show")
                    .invoke(sab);

            actionBarHidden = false;
        } catch (Exception ex) {
            // no support action bar available
        }
    }

}
