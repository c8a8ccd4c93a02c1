/*
 * Handles broadcasts fired from notification actions, choosing a branch by comparing the intent
 * action with string resources. A save action with a non-empty "p2pId" extra starts a background
 * task that fetches the article and hands it to the application's save manager, then reports the
 * outcome by toast and broadcast. The read and stop actions go to the wear manager. The context
 * from onReceive is kept in a field so the task's callbacks can use it after onReceive returns.
 */
package com.ixrovex.universalnews.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.ensighten.Ensighten;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.wear.WearManager;

public class NotificationBroadCastReceiver extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Ensighten.evaluateEvent(this, "onReceive", new Object[]{context, intent});

        mContext = context;
        // "p2pId" is the extra name that UAUtils.CustomNotificationFactory puts on its save
        // broadcast, so the two names must stay the same.
        String p2pId = intent.getStringExtra("p2pId");
        String action = intent.getAction();

        // A null or empty action matches no branch and the broadcast is ignored.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(mContext.getString(R.string.deep_link_save_article_action))) {
                if (!TextUtils.isEmpty(p2pId)) {
                    // Both params go in as strings: index 0 is the article id and index 1 the
                    // section id, which doInBackground reads in that order.
                    new LoadOrphanContentItem().execute(p2pId, String.valueOf(1000001));
                }

            } else if (action.equals(mContext.getString(R.string.delete_notification_action))) {
                // nothing to do for a deleted notification
            } else if (action.equals(mContext.getString(R.string.deep_link_read_article_action))) {
                if (!TextUtils.isEmpty(p2pId)) {
                    WearManager.getInstance(mContext).readArticle(p2pId);
                }
            } else if (action.equals(mContext.getString(R.string.deep_link_stop_article_action))) {
                // Unlike the read branch, stopping needs no article id, so it runs even when
                // "p2pId" is missing.
                WearManager.getInstance(mContext).stopTextPlayback();
            }
        }
    }


    private class LoadOrphanContentItem extends AsyncTask<String, Void, ContentItem> {

        String contentId;
        String sectionId;

        @Override
        protected ContentItem doInBackground(String... params) {
            Ensighten.evaluateEvent(this, "doInBackground", new Object[]{params});

            contentId = params[0];
            sectionId = params[1];
            // Removes every "-story" occurrence before the lookup, so "p2p-abc-story" becomes
            // "p2p-abc".
            contentId = contentId.replace("-story", "");

            // A null result here is reported as a failed download in onPostExecute.
            ContentItem contentItem = DSWebCacheInterface.PullSingleContentItem(mContext, contentId, sectionId, 0, 0, "full", "Article,BlogPost,Columnist,Column", true, "&tax_include=true&include_related=false", true);

            return contentItem;
        }

        @Override
        protected void onPostExecute(ContentItem contentItem) {
            Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{contentItem});

            if(contentItem != null) {
                UniversalNewsApplication app = (UniversalNewsApplication) mContext.getApplicationContext();
                boolean saved = app.getSaveManager().save(contentItem);
                if(saved) {
                    // The save action is broadcast again with "saved" set to true, so other
                    // receivers of that action can tell a finished save from a request.
                    Intent i = new Intent(mContext.getResources().getString(R.string.deep_link_save_article_action)).putExtra("saved", true);
                    mContext.sendBroadcast(i);
                    Toast.makeText(mContext, "Article saved", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(mContext, "Unable to save article", Toast.LENGTH_LONG).show();
                }
                // The refresh intent goes out whether or not the save succeeded, but not when the
                // download failed.
                UIUtilities.sendSavedRefreshIntent(mContext);
            }else {
                Toast.makeText(mContext, "Unable to download article", Toast.LENGTH_LONG).show();
            }
        }
    }
}
