/*
 * Supplies the rows of the widget's story list from a static list of content items, which
 * TroncAppWidgetProvider fills after a background load. The list, the context and the last created
 * factory are all static, so every factory instance reads the same items. A provider refresh shows
 * up when the host next asks for the count and the rows. Each row shows an item's title and
 * carries the item's content id for the click handler.
 */
package com.ixrovex.universalnews.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.ensighten.Ensighten;

import java.util.ArrayList;

public class TroncAppWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * The provider also passes this value as the article limit of its content request.
     */
    public static final int NUMBER_OF_WIDGET_ARTICLES = 20;

    private static TroncAppWidgetFactory mTroncAppWidgetFactory;
    private static Context mContext;
    private int mWidgetId;
    private static ArrayList< ContentItem> mContentItems = new ArrayList<ContentItem>();

    public TroncAppWidgetFactory(Context ctx, Intent pIntent) {
        mContext = ctx;
        mWidgetId = pIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        Ensighten.evaluateEvent(this, "onCreate", null);
        // Set here, not in the constructor, so getmTroncAppWidgetFactory returns null until the
        // host has created a factory.
        mTroncAppWidgetFactory = this;
    }

    public static TroncAppWidgetFactory getmTroncAppWidgetFactory() {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.widget.TroncAppWidgetFactory",
                "getmTroncAppWidgetFactory", null);
        return mTroncAppWidgetFactory;
    }

    public static ArrayList<ContentItem> getContentItems() {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.widget.TroncAppWidgetFactory", "getContentItems", null);
        return mContentItems;
    }

    public static void setContentItems(ArrayList<ContentItem> pContentItems) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.widget.TroncAppWidgetFactory", "setContentItems",
                new Object[]{pContentItems});
        mContentItems = pContentItems;
    }

    @Override
    public void onDataSetChanged() {
        Ensighten.evaluateEvent(this, "onDataSetChanged", null);
    }

    @Override
    public void onDestroy() {
        Ensighten.evaluateEvent(this, "onDestroy", null);
    }

    @Override
    public int getCount() {
        Ensighten.evaluateEvent(this, "getCount", null);
        // An empty list, as before the first successful load, gives a widget with no rows.
        return mContentItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Ensighten.evaluateEvent(this, "getViewAt", new Object[]{Integer.valueOf(position)});
        RemoteViews lRemoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.appwidget_row);
        // The host asks only for positions below getCount, which reads the same list.
        lRemoteViews.setTextViewText(R.id.title_text, mContentItems.get(position).get_title());

        Intent lIntent = new Intent();
        lIntent.setAction(TroncAppWidgetProvider.OPEN_STORY);
        Bundle lBundle = new Bundle();
        lBundle.putString(TroncAppWidgetProvider.EXTRA_ID, mContentItems.get(position).get_content_id());
        lIntent.putExtras(lBundle);

        // This fills in the provider's pending intent template. The template already sets the
        // UPDATE_LIST action, so the provider tells a row tap from the refresh button by the
        // EXTRA_ID extra, not by OPEN_STORY.
        lRemoteViews.setOnClickFillInIntent(R.id.title_text, lIntent);

        return lRemoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        Ensighten.evaluateEvent(this, "getLoadingView", null);
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        Ensighten.evaluateEvent(this, "getViewTypeCount", null);
        return 1;
    }

    @Override
    public long getItemId(int position) {
        Ensighten.evaluateEvent(this, "getItemId", new Object[]{Integer.valueOf(position)});
        // Ids are list positions, which shift when the list is replaced, so hasStableIds returns
        // false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        Ensighten.evaluateEvent(this, "hasStableIds", null);
        return false;
    }

}
