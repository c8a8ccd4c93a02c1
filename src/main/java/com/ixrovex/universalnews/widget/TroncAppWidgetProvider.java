/*
 * Drives the home-screen story widget. It binds each widget's list to TroncAppWidgetService and
 * sends taps and refreshes back to itself as UPDATE_LIST broadcasts. A load first initialises
 * AuthManager. On completion it fetches the sections, picks a fixed section and pulls that
 * section's content on a worker thread. The result replaces the factory's static list, and every
 * widget of this provider is told to redraw its list. The last context seen by onUpdate or
 * onReceive is kept statically so the static loader can use it.
 */
package com.ixrovex.universalnews.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.ensighten.Ensighten;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.util.ContentUtilities;

import java.util.ArrayList;

public class TroncAppWidgetProvider extends AppWidgetProvider {

    public static final String EXTRA_ID = "extra_id";

    public static String UPDATE_LIST = "UPDATE_LIST";
    public static String OPEN_STORY = "OPEN_STORY";
    /**
     * Null until onUpdate or onReceive has run in this process, and loadArticlesForWidget does
     * nothing while it is null.
     */
    private static Context mContext;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Ensighten.evaluateEvent(this, "onUpdate", new Object[]{context, appWidgetManager, appWidgetIds});

        mContext = context;
        final int count = appWidgetIds.length;

        for (int i = 0; i < count; i++) {
            int widgetId = appWidgetIds[i];

            Intent intent = new Intent(context,	TroncAppWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Intents that differ only in their extras compare as equal. The intent's own URI is
            // therefore set as its data, which gives each widget id a distinct adapter intent and
            // its own factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_provider_layout);
            rv.setRemoteAdapter(R.id.stories, intent);

            Intent lIntent = new Intent(context,
                    TroncAppWidgetProvider.class);
            lIntent.setAction(UPDATE_LIST);
            lIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            // With request code 0 and FLAG_UPDATE_CURRENT, every widget in the loop gets the same
            // PendingIntent, and its extras are replaced by those of the latest widget id.
            PendingIntent lPendingIntent = PendingIntent.getBroadcast(context, 0, lIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The template serves row taps, which add EXTRA_ID through their fill-in intent. The
            // refresh button sends it unchanged, without EXTRA_ID.
            rv.setPendingIntentTemplate(R.id.stories, lPendingIntent);
            rv.setOnClickPendingIntent(R.id.update_list, lPendingIntent);
            
            appWidgetManager.updateAppWidget(widgetId, rv);

            // Called inside the loop, so an update for three widgets starts three loads.
            updateWidget(context);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Ensighten.evaluateEvent(this, "onReceive", new Object[]{context, intent});
        // Calling super first lets the base class dispatch the standard widget broadcasts, such as
        // onUpdate, before the custom action is checked.
        super.onReceive(context, intent);
        mContext = context;
        
        if (intent.getAction().equalsIgnoreCase(UPDATE_LIST)) {
            if(intent.hasExtra(EXTRA_ID)) {
                Intent lIntent = new Intent(context, MainActivity.class);
                // A new task is needed because the activity is started from a receiver's context,
                // not from an activity.
                lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lIntent.putExtra("p2pid-key", intent.getStringExtra(EXTRA_ID));
                lIntent.putExtra("source-key", "src-widget");
                context.startActivity(lIntent);
            } else {
                updateWidget(context);
            }
        }
    }

    private void updateWidget(Context context) {
        Ensighten.evaluateEvent(this, "updateWidget", new Object[]{context});
        loadArticlesForWidget();
    }

    public static void loadArticlesForWidget() {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.widget.TroncAppWidgetProvider",
                "loadArticlesForWidget", null);
        if(mContext != null && mContext.getApplicationContext() != null) {
            // The paywall exclusions and the content load run only once AuthManager calls back on
            // completion.
            AuthManager.Instance.init(mContext.getApplicationContext(), new AuthManager.CompletionListener() {
                @Override
                public void onCompletion(AuthManager.AuthResponse responseCode, String msg) {
                    Ensighten.evaluateEvent(this, "onCompletion", new Object[]{responseCode, msg});
                    AuthManager.Instance.addPaywallExclusion("photogallery");
                    AuthManager.Instance.addPaywallExclusion("embeddedvideo");
                    AuthManager.Instance.addPaywallExclusion("premiumvideo");
                    AuthManager.Instance.addPaywallExclusion("premiumvideoplaylist");

                    new LoadSectionItems().execute();
                }
            });
        }
    }

    private static class LoadSectionItems extends AsyncTask<Void,Void,ArrayList<ContentItem>> {
        @Override
        protected ArrayList<ContentItem> doInBackground(Void... arg0) {
            Ensighten.evaluateEvent(this, "doInBackground", new Object[]{arg0});
            final String includedTypes = "Article,BlogPost,Column";
            // Runs off the main thread. Sections are fetched first because the section to show is
            // chosen from them.
            ArrayList<SectionItem> sectionItems = DSWebCacheInterface.PullSectionsAndCache(mContext);

            int pFixedSectionId = ContentUtilities.getFixedSectionId(mContext, sectionItems);

            // Only the Article, BlogPost and Column types from includedTypes are requested, with
            // the widget's 20-article limit.
            final ArrayList<ContentItem> contentItems = DSWebCacheInterface.PullContentSection(mContext, String.valueOf(pFixedSectionId),
                    0, TroncAppWidgetFactory.NUMBER_OF_WIDGET_ARTICLES, "full", includedTypes, false, null,
                    false);

            return contentItems;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> contentItems) {
            Ensighten.evaluateEvent(this, "onPostExecute", new Object[]{contentItems});
            // A null or empty result leaves the previous list, and what the widgets show,
            // unchanged.
            if(contentItems != null && contentItems.size() > 0) {
                TroncAppWidgetFactory.getmTroncAppWidgetFactory();
                TroncAppWidgetFactory.setContentItems(contentItems);

                AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
                int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(mContext, TroncAppWidgetProvider.class));

                // Each host then calls the factory's onDataSetChanged and re-reads getCount and
                // getViewAt, which now see the new static list.
                widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.stories);
            }
        }

    }


}
